package com.lanlaria.helper;

import android.content.Context;
import android.content.Intent;

import com.lanlaria.R;

public class InviteHelper {

    /**
     * Lets the user send the invitation text through an app of their choice (messages, mail, ...).
     */
    public static void inviteFriends(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_friends_text));
        sendIntent.setType("text/plain");

        Intent chooser = Intent.createChooser(sendIntent, context.getText(R.string.send_to));
        // The context may not be an activity
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
