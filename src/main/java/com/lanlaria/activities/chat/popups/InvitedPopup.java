package com.lanlaria.activities.chat.popups;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.contacts.ContactActivity;
import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.Event;

/**
 * Popup with the event's participant counts: accepted, maybe, absent and all invited. Each count
 * opens the event's details on that list of members. Invite opens the contact picker, whose result
 * ChatActivity sends as invitations (request 100); the link button shows the event's public link.
 */
public class InvitedPopup extends BasePopup {

    TextView textPartecipants;
    TextView textMaybe;
    TextView textAbsent;
    TextView textInvited;
    Button inviteBtn;
    Button inviteLinkBtn;

    private final ChatActivity activity;

    public InvitedPopup(ChatActivity context, Event event) {
        super(context, event);

        this.activity = context;

        inflater.inflate(R.layout.popup_invited, this.contentView);
        new InvitedPopup_ViewBinding(this, this.contentView);

        // Only an admin can invite more people or hand out the link.
        boolean admin = event.isAdminByMe();
        inviteBtn.setVisibility(admin || event.isAllcanwrite() ? android.view.View.VISIBLE : android.view.View.GONE);
        inviteLinkBtn.setVisibility(admin && event.isPublic() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void setCounts(int accepted, int maybe, int refused, int total) {
        textPartecipants.setText(context.getString(R.string.count_partecipanti, accepted));
        textMaybe.setText(context.getString(R.string.count_forse, maybe));
        textAbsent.setText(context.getString(R.string.count_assenti, refused));
        textInvited.setText(context.getString(R.string.count_invitati, total));
    }

    private void openUsers(Constants.EventUserStatus status) {
        Intent intent = new Intent(context, EventDetailsActivity.class);

        intent.putExtra("event_id", event.getId());
        intent.putExtra("USER_STATUS", status.ordinal());

        context.startActivity(intent);

        dismiss();
    }

    void partecipantsClick() {
        openUsers(Constants.EventUserStatus.Accepted);
    }

    void maybeClick() {
        openUsers(Constants.EventUserStatus.Maybe);
    }

    void absentClick() {
        openUsers(Constants.EventUserStatus.Declined);
    }

    void invitedClick() {
        openUsers(Constants.EventUserStatus.Invited);
    }

    void inviteClick() {
        Intent intent = new Intent(context, ContactActivity.class);

        intent.putExtra("REQUEST_CODE", 100);
        intent.putExtra("MULTIPLE_SELECT", true);
        intent.putExtra("ONLY_USE_APP", true);

        activity.startActivityForResult(intent, 100);

        dismiss();
    }

    void inviteLinkClick() {
        dismiss();

        LinkPopup linkPopup = new LinkPopup(context, event);

        linkPopup.setAnimationStyle(R.style.popupAnimation);
        linkPopup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
    }
}
