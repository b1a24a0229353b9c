/*
 * Binds LinkPopup's link text and revoke button to its fields and sends clicks on them, and on the
 * share button, to LinkPopup's methods. unbind undoes this once: it nulls the fields, detaches all
 * three listeners and throws on a second call. A missing view or a wrong type makes the
 * constructor throw.
 */
package com.lanlaria.activities.chat.popups;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class LinkPopup_ViewBinding implements Unbinder {
    private LinkPopup target;

    /**
     * Kept only so unbind can detach the listeners.
     */
    private View linkTextView;

    private View revokeBtnView;

    private View shareBtnView;

    public LinkPopup_ViewBinding(final LinkPopup target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.link_text, "field 'linkText' and method 'linkClick'");
        target.linkText = Utils.castView(view, R.id.link_text, "field 'linkText'", TextView.class);
        linkTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.linkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.revoke_link_btn, "field 'revokeBtn' and method 'revokeBtnClick'");
        target.revokeBtn = Utils.castView(view, R.id.revoke_link_btn, "field 'revokeBtn'", Button.class);
        revokeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.revokeBtnClick();
            }
        });
        // The share button has no field, so it is found but not cast.
        view = Utils.findRequiredView(source, R.id.share_link_btn, "method 'shareBtnClick'");
        shareBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        LinkPopup target = this.target;
        // Reached on a second unbind, after the first cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.linkText = null;
        target.revokeBtn = null;

        // Detaching drops the listeners, which hold the popup.
        linkTextView.setOnClickListener(null);
        linkTextView = null;
        revokeBtnView.setOnClickListener(null);
        revokeBtnView = null;
        shareBtnView.setOnClickListener(null);
        shareBtnView = null;
    }
}
