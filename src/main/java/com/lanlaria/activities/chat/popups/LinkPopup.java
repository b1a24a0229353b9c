/*
 * Shows an event's direct link and lets the user copy it, share it, and revoke or create it. The
 * constructor binds views through ButterKnife, then sets the link text, its visibility and the
 * button's label from the event's directlink and the user's admin status. revokeBtnClick posts the
 * event id to the server; on success, RevokeCallback stores the returned link on the event inside
 * a Realm transaction, rewrites the first chat message if it is a system message, and refreshes
 * the same views the constructor set. The context must be an Activity, because error dialogs cast
 * it to one.
 */
package com.lanlaria.activities.chat.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.common.EventName;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Event;
import com.lanlaria.service.AppServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkPopup extends PopupWindow {

    /**
     * Assigned by ButterKnife.bind in the constructor.
     */
    @BindView(R.id.link_text)
    TextView linkText;
    @BindView(R.id.revoke_link_btn)
    Button revokeBtn;

    private Context context;
    private Event event;

    public LinkPopup(Context context, Event event) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_link, null);
        // Binding happens before updateLinkText, which writes to linkText.
        ButterKnife.bind(this, view);

        this.context = context;
        // The event must be set before updateLinkText reads it.
        this.event = event;

        setOutsideTouchable(true);
        // A colour value of 0 is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));

        updateLinkText();

        // A null or empty link hides the text and labels the button "create" instead of "revoke";
        // both labels trigger revokeBtnClick.
        linkText.setVisibility(event.getDirectlink() != null && !event.getDirectlink().isEmpty() ? View.VISIBLE : View.GONE);
        revokeBtn.setText(event.getDirectlink() != null && !event.getDirectlink().isEmpty() ? R.string.revoke_link : R.string.create_link);
        // Only admins of the event see the button.
        revokeBtn.setVisibility(!event.isAdminByMe() ? View.GONE : View.VISIBLE);

        setContentView(view);
    }

    @SuppressLint("SetTextI18n")
    private void updateLinkText() {
        // A null link would be appended as the text "null", but linkText is hidden in that case.
        linkText.setText("https://event.app.example/" + event.getDirectlink());
    }

    @OnClick
    void linkClick() {
        // Below API 11 the older text clipboard takes a plain string; from 11 on, a labelled
        // ClipData is set as the primary clip.
        if (Build.VERSION.SDK_INT < 11) {
            @SuppressWarnings("deprecation") ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("https://event.app.example/" + event.getDirectlink());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Event link", "https://event.app.example/" + event.getDirectlink());
            clipboard.setPrimaryClip(clip);
        }

        // The toast is shown after either branch.
        Toast.makeText(context, R.string.link_copied, Toast.LENGTH_LONG).show();
    }

    @OnClick
    void shareBtnClick() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // share_event_text is formatted with the event's subject and the full link, in that order.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_event_text, event.getSubject(), "https://event.app.example/" + event
                .getDirectlink()));
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to)));

        // Logged right after the chooser starts, whether or not the user picks a target.
        FirebaseAnalytics.getInstance(context).logEvent(EventName.PING_LINK_SHARE.getEventName(), null);
    }

    @OnClick
    void revokeBtnClick() {
        Map<String, String> params = new HashMap<>();
        params.put("idevent", String.valueOf(event.getId()));
        // The response is delivered to RevokeCallback.
        NetworkManager.getInstance().request("https://api.app.example/public/api/event/invalidatelink", 1, params, true, new RevokeCallback(), context);
    }

    private class RevokeCallback extends RestErrorListener<JSONObject> {

        @Override
        public void onResponse(JSONObject result) {
            try {
                // A missing "success" key throws JSONException, which the catch below turns into
                // the same error dialog.
                if (result.getBoolean("success")) {
                    JSONObject data = result.getJSONObject("data");
                    // The event and message changes are made inside one write transaction,
                    // committed after both.
                    RealmManager.getDb().beginTransaction();
                    event.setDirectlink(data.getString("directlink"));

                    // update system message
                    if (event.getGroupChat_2().getMessages().size() > 0) {
                        ChatMessages message = event.getGroupChat_2().getMessages().get(0);
                        // Message types are stored as the ordinal's string, so the comparison
                        // converts the System ordinal with String.valueOf.
                        if (message.getMessageType().equals(String.valueOf(Constants.MessageType.System.ordinal()))) {
                            message.setMessage(context.getString(R.string.event_link, "https://event.app.example/" + event.getDirectlink()));

                            // The notifier receives a copy detached from Realm, taken while the
                            // transaction is still open.
                            AppServices.getInstance().getNotifier().onMessageRemoved(RealmManager.getDb().copyFromRealm(message));
                        }
                    }

                    RealmManager.getDb().commitTransaction();
                    // The views are refreshed only after the commit, using the same rules as the
                    // constructor.
                    updateLinkText();
                    linkText.setVisibility(event.getDirectlink() != null && !event.getDirectlink().isEmpty() ? View.VISIBLE : View.GONE);
                    revokeBtn.setText(event.getDirectlink() != null && !event.getDirectlink().isEmpty() ? R.string.revoke_link : R.string.create_link);
                } else {
                    // Requires the popup's context to be an Activity.
                    AlertDialogHelper.showError((Activity) context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialogHelper.showError((Activity) context);
            }
        }
    }
}
