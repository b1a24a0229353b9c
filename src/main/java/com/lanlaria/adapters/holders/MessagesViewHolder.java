/*
 * Binds a chat message row. It shows a date header when the day differs from the previous message,
 * aligns the user's own messages to the end with a delivery icon, and shows the author of other
 * messages at group boundaries, along with the time and the selection tint. bind passes no
 * neighbours, so a message bound that way always gets a header. Clicks and long clicks on the
 * message bubble go to the ItemListener, while touches on other views go to its onItemTouch.
 * onChanged reapplies the selection tint.
 */
package com.lanlaria.adapters.holders;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatMessages;

import java.util.Calendar;

public class MessagesViewHolder extends BaseViewHolder<ChatMessages> implements SelectionListener {

    @BindView(R.id.message_layout)
    View messageLayout;

    @BindView(R.id.message_row_layout)
    LinearLayout messageRowLayout;

    @BindView(R.id.reply_status)
    ImageView replyStatus;

    @BindView(R.id.message_date_head)
    TextView dateHead;

    @BindView(R.id.message_author)
    TextView messageAuthor;

    @BindView(R.id.message_time_text)
    TextView messageTime;

    protected final Selectable<ChatMessages> selectionHelper;
    /**
     * These Calendar objects are created once, on first need, and reused on every later bind of
     * this holder.
     */
    private Calendar messageDate = null;
    private Calendar previousDate = null;

    @Override
    @SuppressLint("MissingSuperCall")
    public void bind(ChatMessages item) {
        bindSingleMessage(item);
    }

    MessagesViewHolder(View v, ItemListener<ChatMessages> listener, Selectable<ChatMessages> selectable) {
        super(v, listener);
        selectionHelper = selectable;
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindFirst() {
        RecyclerView.LayoutParams margins = (RecyclerView.LayoutParams) messageRowLayout.getLayoutParams();
        // The first row gets 5 dp above and below. The layout params are changed in place, without
        // setting them again.
        margins.setMargins(0, Math.round(AppResources.dpToPx(5, context)), 0, Math.round(AppResources.dpToPx(5, context)));
    }


    @Override
    public void bindMiddle() {
        RecyclerView.LayoutParams margins = (RecyclerView.LayoutParams) messageRowLayout.getLayoutParams();
        // Middle rows get only the 5 dp bottom margin, so consecutive bubbles sit closer together.
        margins.setMargins(0, 0, 0, Math.round(AppResources.dpToPx(5, context)));
    }

    public void bindMessage(ChatMessages msg, ChatMessages before, ChatMessages next) {
        super.bind(msg);
        messageRowLayout.setTag(msg.getMessageID());

        if (messageDate == null) {
            messageDate = Calendar.getInstance();
        }

        // These zeros stay in place when a time is missing. If msg has a time but before does not,
        // the previous day and year stay 0, differ from the current ones, and so force the author
        // name to show.
        int currentDateDays = 0;
        int currentMessageYear = 0;
        int previousDateDays = 0;
        int previousDateYear = 0;
        dateHead.setVisibility(View.GONE);

        // With no message time, the header stays hidden and messageTime keeps the text it had
        // before.
        if (msg.getTime() != null) {

            messageDate.setTime(msg.getTime());
            currentDateDays = messageDate.get(Calendar.DAY_OF_YEAR);
            currentMessageYear = messageDate.get(Calendar.YEAR);

            // A null before means there is no previous message, so a header is always shown.
            if (before != null) {
                if (previousDate == null) {
                    previousDate = Calendar.getInstance();
                }

                if (before.getTime() != null) {
                    previousDate.setTime(before.getTime());
                    previousDateDays = previousDate.get(Calendar.DAY_OF_YEAR);
                    previousDateYear = previousDate.get(Calendar.YEAR);

                    // Both values are compared because 1 January of one year and 1 January of the
                    // next share DAY_OF_YEAR 1 but differ in YEAR.
                    if (currentDateDays != previousDateDays
                            || currentMessageYear != previousDateYear) {
                        dateHead.setAlpha(0.8f);
                        dateHead.setText(DateHelper.formatRelativeDate(messageDate, context));
                        dateHead.setVisibility(View.VISIBLE);
                    } else {
                        dateHead.setVisibility(View.GONE);
                    }
                }
            } else {
                dateHead.setAlpha(0.8f);
                dateHead.setText(DateHelper.formatRelativeDate(messageDate, context));
                dateHead.setVisibility(View.VISIBLE);
            }
        }

        // An outgoing message is one whose sender matches the user's own JID, ignoring case.
        if (msg.getSender() != null
                && msg.getSender().equalsIgnoreCase(
                AppPreferences.getInstance().getXmppJid())) {

            messageRowLayout.setGravity(Gravity.END);

            // messageStatus holds a decimal index string, so a non-numeric value throws
            // NumberFormatException.
            final Constants.MessageStatus status = Constants.MessageStatus
                    .fromIndex(Integer.parseInt(msg.getMessageStatus()));
            final int bullet;
            // The checks run in order: waiting, failed, read, delivered, and otherwise a single
            // check mark.
            if (status == Constants.MessageStatus.Wait) {
                bullet = R.drawable.clock;
            } else if (status == Constants.MessageStatus.Fail) {
                bullet = R.drawable.error_icon;
            } else if (msg.isReadByDest()) {
                bullet = R.drawable.double_check_blue;
            } else if (msg.isDeliver()) {
                bullet = R.drawable.double_check;
            } else {
                bullet = R.drawable.check;
            }

            replyStatus.setImageDrawable(ContextCompat.getDrawable(context, bullet));
            replyStatus.setVisibility(View.VISIBLE);
            messageAuthor.setVisibility(View.GONE);

        } else {
            messageRowLayout.setGravity(Gravity.START);
            replyStatus.setVisibility(View.GONE);

            // Because && binds tighter than ||, the null check on messageType guards only the
            // Status comparison. The author is shown when there is no previous message, when the
            // previous one is a status message, when the author changes, or when the day or year
            // changes.
            if (msg.getAuthor() != null && (before == null
                    || before.getMessageType() != null
                    && before.getMessageType().equals(String.valueOf(Constants.MessageType.Status.ordinal()))
                    || !msg.getAuthor().equals(before.getAuthor())
                    || currentDateDays != previousDateDays
                    || currentMessageYear != previousDateYear)) {

                // The linked contact's username takes precedence over the author's own username.
                String name = msg.getAuthor().getContact() != null ? msg.getAuthor().getContact().getUsername()
                        : msg.getAuthor().getUsername();

                messageAuthor.setText(name);
                messageAuthor.setTextColor(msg.getAuthor().getColor());
                messageAuthor.setVisibility(View.VISIBLE);
            } else {
                messageAuthor.setVisibility(View.GONE);
            }
        }

        if (msg.getTime() != null) {
            messageTime.setText(DateHelper.formatTime(msg.getTime()));
        }

        updateSelection();
    }

    @SuppressLint("MissingSuperCall")
    public final void bindSingleMessage(ChatMessages msg) {
        // With both neighbours null, the date header is always shown and the author name shows
        // whenever an author is set.
        bindMessage(msg, null, null);
    }

    @Override
    @OnClick
    public void onClick(View view) {
        if (view.getId() == R.id.message_layout && listener != null) {
            listener.onItemClick(item, view);
        }
    }

    @Override
    @OnLongClick
    public boolean onLongClick(View view) {
        // The event counts as consumed only when it hits the bubble and the listener reports it
        // handled.
        return view.getId() == R.id.message_layout && listener != null && listener.onItemLongClick(item, view);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // This test is the reverse of the click handlers: touches on the bubble are not forwarded,
        // only touches on other views are.
        return view.getId() != R.id.message_layout && listener != null && listener.onItemTouch(item, motionEvent, view);
    }

    protected void updateSelection() {
        if (selectionHelper.isSelected(item)) {
            // This overload of getColorStateList, which takes a Theme, exists only from API level
            // 23.
            messageLayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.select_color, null));
        } else {
            messageLayout.setBackgroundTintList(null);
        }
    }

    @Override
    public void onChanged() {
        // Rows whose Realm object is no longer valid are skipped, since reading them would throw.
        if (item.isValid()) {
            updateSelection();
            messageRowLayout.invalidate();
        }
    }
}
