/*
 * Binds PollsPopup's poll list and create button and sends the button's clicks to createBtnClick.
 * unbind may run once: it nulls both fields, detaches the listener and throws if called again.
 */
package com.lanlaria.activities.chat.popups;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollsPopup_ViewBinding implements Unbinder {
    private PollsPopup target;

    private View createPollView;

    public PollsPopup_ViewBinding(final PollsPopup target, View source) {
        this.target = target;

        // The list gets no click listener, so it is found and cast in one step.
        target.listPoll = Utils.findRequiredViewAsType(source, R.id.poll_list, "field 'listPoll'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.create_poll, "field 'btnCreate' and method 'createBtnClick'");
        target.btnCreate = Utils.castView(view, R.id.create_poll, "field 'btnCreate'", Button.class);
        createPollView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        PollsPopup target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listPoll = null;
        target.btnCreate = null;

        createPollView.setOnClickListener(null);
        createPollView = null;
    }
}
