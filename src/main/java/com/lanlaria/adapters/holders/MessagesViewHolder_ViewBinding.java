/*
 * Connects a MessagesViewHolder to its row layout: the constructor looks up six required child
 * views in the source view, stores them in the holder's fields, and routes clicks and long clicks
 * on the message layout to the holder's onClick and onLongClick. unbind reverses this once by
 * clearing the fields and both listeners. The binding keeps its own reference to the clickable
 * view, so the listeners can still be removed after the holder's fields are nulled.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class MessagesViewHolder_ViewBinding implements Unbinder {
    private MessagesViewHolder target;
    private View messageLayoutView;

    public MessagesViewHolder_ViewBinding(final MessagesViewHolder target, View source) {
        this.target = target;

        View view;
        target.messageRowLayout = Utils.findRequiredViewAsType(source, R.id.message_row_layout, "field 'messageRowLayout'", LinearLayout.class);
        // One lookup serves the field and both listeners, so the description names all three in
        // the error raised when the view is absent from the layout.
        view = Utils.findRequiredView(source, R.id.message_layout, "field 'messageLayout', method 'onClick', and method 'onLongClick'");
        target.messageLayout = view;
        messageLayoutView = view;
        // The debouncing listener collapses rapid repeated taps into one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The holder's boolean is returned unchanged, so the holder decides whether the long press
        // is consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onLongClick(v);
            }
        });
        target.messageAuthor = Utils.findRequiredViewAsType(source, R.id.message_author, "field 'messageAuthor'", TextView.class);
        target.replyStatus = Utils.findRequiredViewAsType(source, R.id.reply_status, "field 'replyStatus'", ImageView.class);
        target.messageTime = Utils.findRequiredViewAsType(source, R.id.message_time_text, "field 'messageTime'", TextView.class);
        target.dateHead = Utils.findRequiredViewAsType(source, R.id.message_date_head, "field 'dateHead'", TextView.class);
    }

    @Override
    public void unbind() {
        MessagesViewHolder target = this.target;
        // target is nulled before the fields are cleared, so a second unbind reaches this throw
        // instead of touching the holder again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageRowLayout = null;
        target.messageLayout = null;
        target.messageAuthor = null;
        target.replyStatus = null;
        target.messageTime = null;
        target.dateHead = null;

        messageLayoutView.setOnClickListener(null);
        messageLayoutView.setOnLongClickListener(null);
        messageLayoutView = null;
    }
}
