/*
 * Binds six views of the invited popup to InvitedPopup fields and sends each view's clicks to a
 * matching InvitedPopup method. The constructor looks up each view in source by id, casts it to
 * TextView or Button, stores it in the target and keeps its own reference so that unbind can later
 * remove the listener. unbind may run only once: it nulls the target's fields, detaches every
 * listener and throws if called again. Clicks go through ButterKnife's debouncing listener rather
 * than a plain one.
 */
package com.lanlaria.activities.chat.popups;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class InvitedPopup_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, which is how a repeated unbind is detected.
     */
    private InvitedPopup target;

    /**
     * These view references exist only so unbind can detach the listeners after the target's
     * fields are cleared.
     */
    private View partecipantsView;

    private View maybeView;

    private View absentView;

    private View invitedView;

    private View inviteBtnView;

    private View inviteLinkBtnView;

    public InvitedPopup_ViewBinding(final InvitedPopup target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, using the description string to name the
        // field and method involved.
        view = Utils.findRequiredView(source, R.id.partecipants_text, "field 'textPartecipants' and method 'partecipantsClick'");
        // castView throws if the found view is not a TextView.
        target.textPartecipants = Utils.castView(view, R.id.partecipants_text, "field 'textPartecipants'", TextView.class);
        partecipantsView = view;
        // The listener captures the constructor's target parameter, so it keeps calling
        // InvitedPopup until unbind removes it, even after this.target is cleared.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.partecipantsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.maybe_text, "field 'textMaybe' and method 'maybeClick'");
        target.textMaybe = Utils.castView(view, R.id.maybe_text, "field 'textMaybe'", TextView.class);
        maybeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.maybeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.absent_text, "field 'textAbsent' and method 'absentClick'");
        target.textAbsent = Utils.castView(view, R.id.absent_text, "field 'textAbsent'", TextView.class);
        absentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.absentClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.invited_text, "field 'textInvited' and method 'invitedClick'");
        target.textInvited = Utils.castView(view, R.id.invited_text, "field 'textInvited'", TextView.class);
        invitedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.invitedClick();
            }
        });
        // Both buttons are cast to Button, unlike the four TextView rows above.
        view = Utils.findRequiredView(source, R.id.invite_btn, "field 'inviteBtn' and method 'inviteClick'");
        target.inviteBtn = Utils.castView(view, R.id.invite_btn, "field 'inviteBtn'", Button.class);
        inviteBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.invite_link_btn, "field 'inviteLinkBtn' and method 'inviteLinkClick'");
        target.inviteLinkBtn = Utils.castView(view, R.id.invite_link_btn, "field 'inviteLinkBtn'", Button.class);
        inviteLinkBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteLinkClick();
            }
        });
    }

    @Override
    public void unbind() {
        InvitedPopup target = this.target;
        // A second unbind fails here, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the popup's references to the views.
        target.textPartecipants = null;
        target.textMaybe = null;
        target.textAbsent = null;
        target.textInvited = null;
        target.inviteBtn = null;
        target.inviteLinkBtn = null;

        // Removing each listener drops the anonymous listener, which is what still holds the
        // target.
        partecipantsView.setOnClickListener(null);
        partecipantsView = null;
        maybeView.setOnClickListener(null);
        maybeView = null;
        absentView.setOnClickListener(null);
        absentView = null;
        invitedView.setOnClickListener(null);
        invitedView = null;
        inviteBtnView.setOnClickListener(null);
        inviteBtnView = null;
        inviteLinkBtnView.setOnClickListener(null);
        inviteLinkBtnView = null;
    }
}
