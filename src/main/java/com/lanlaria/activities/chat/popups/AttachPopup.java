/*
 * Inflates popup_attach into a focusable popup with a transparent background. Each of its four
 * entries dismisses the popup, then starts a picker through the activity's startActivityForResult.
 * The results therefore arrive in ChatActivity, never here, and the request codes must match what
 * the activity checks.
 */
package com.lanlaria.activities.chat.popups;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.gallery.GalleryActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;

/**
 * Attachment chooser of the chat's menu. Each entry starts a picker for ChatActivity, which
 * handles the results: photos (104, PHOTOS paths), a contact card (105, the contact's data Uri),
 * a video (106, VIDEOS path) and a place (102, PlacePicker).
 */
public class AttachPopup extends PopupWindow {

    private final ChatActivity activity;

    public AttachPopup(ChatActivity activity) {
        super(activity);

        this.activity = activity;

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_attach, null);

        setContentView(view);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable is set, even a transparent one, so that outside touches dismiss
        // the popup on older platforms as well.
        setBackgroundDrawable(new ColorDrawable(0));

        view.findViewById(R.id.attachPhoto).setOnClickListener(v -> pickPhotos());
        view.findViewById(R.id.attachVideo).setOnClickListener(v -> pickVideo());
        view.findViewById(R.id.attachContact).setOnClickListener(v -> pickContact());
        view.findViewById(R.id.attachLocation).setOnClickListener(v -> pickLocation());
    }

    private void pickPhotos() {
        // Dismissing first keeps the popup from being left over the picker, or showing again when
        // the activity returns.
        dismiss();

        // Allows up to 10 photos, with request code 104.
        GalleryActivity.start(activity, null, false, 10, GalleryActivity.TYPE_PHOTO, 104);
    }

    private void pickVideo() {
        dismiss();

        // Limited to a single video, with request code 106.
        GalleryActivity.start(activity, null, false, 1, GalleryActivity.TYPE_VIDEO, 106);
    }

    private void pickContact() {
        dismiss();

        // Phone rows carry the raw contact id that ContactUtils.readContact reads from the Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        // 105 must match the contact branch of ChatActivity's result handling.
        activity.startActivityForResult(intent, 105);
    }

    private void pickLocation() {
        dismiss();

        // If Play services are missing or need repair, the exception is only printed. The user
        // then sees the popup close and nothing open.
        try {
            activity.startActivityForResult(new PlacePicker.IntentBuilder().build(activity), 102);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
