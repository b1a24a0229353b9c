/*
 * Shows a status line in a chat, with a date heading above it when a new day starts.
 * bindWithPrevious writes the text at reduced opacity, then compares the calendar day of this
 * message with that of the previous one to decide whether the heading shows. bind and bindMessage
 * pass no previous message, so that path always shows the heading. bindFirst and bindMiddle set
 * the row's vertical margins by position.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatMessages;

import java.util.Calendar;

public class StatusViewHolder extends BaseViewHolder {
    @BindView(R.id.message_row_layout)
    LinearLayout messageRowLayout;
    @BindView(R.id.status_text)
    TextView statusText;
    @BindView(R.id.message_date_head)
    TextView dateHead;

    /**
     * Both calendars are created on first use and reused on later binds of this holder, and each
     * is reset from a message's time.
     */
    private Calendar calendar = null;
    private Calendar previousCalendar = null;

    @Override
    public void bind(Object item) {
        bindMessage((ChatMessages)item);
    }

    public StatusViewHolder(View v, ItemListener l) {
        super(v, l);

        ButterKnife.bind(this, v);
     }

    /**
     * The first row gets 5 dp above and below. Middle rows get only the 5 dp below, so stacked
     * rows stay 5 dp apart.
     */
    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams)messageRowLayout.getLayoutParams()).setMargins(
          0,
                Math.round(AppResources.dpToPx(5, context)),
                0,
                Math.round(AppResources.dpToPx(5, context)));
    }

    @Override
    public void bindMiddle() {
        ((RecyclerView.LayoutParams)messageRowLayout.getLayoutParams()).setMargins(
          0,
          0,
          0,
          Math.round(AppResources.dpToPx(5, context)));
    }

    public void bindWithPrevious(ChatMessages thisMessage, ChatMessages previousMessage) {

        super.bind(thisMessage);

        statusText.setText(thisMessage.getMessage());
        // The text, and any date heading that is shown, are drawn at 80% opacity.
        statusText.setAlpha(0.8f);

        // Check previous message date
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.setTime(thisMessage.getTime());

        // A previous message with no time hides the heading, while no previous message at all
        // shows it.
        if (previousMessage != null) {
            if (((ChatMessages)previousMessage).getTime() != null) {
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);

                if (previousCalendar == null)
                    previousCalendar = Calendar.getInstance();
                previousCalendar.setTime(((ChatMessages)previousMessage).getTime());

                int pDay = previousCalendar.get(Calendar.DAY_OF_YEAR);
                int pYear = previousCalendar.get(Calendar.YEAR);

                // Both day-of-year and year must match. Two times with the same day-of-year in
                // different years still get a heading.
                if (day == pDay && year == pYear) {
                    dateHead.setVisibility(View.GONE);
                }
                else {
                    dateHead.setAlpha(0.8f);
                    // The heading text is built from this message's calendar, not from the
                    // previous message's.
                    dateHead.setText(DateHelper.formatRelativeDate(calendar, context));
                    dateHead.setVisibility(View.VISIBLE);
                }
            }
            else
                dateHead.setVisibility(View.GONE);
        }
        else {
            dateHead.setAlpha(0.8f);
            dateHead.setText(DateHelper.formatRelativeDate(calendar, context));
            dateHead.setVisibility(View.VISIBLE);
        }
    }

    public final void bindMessage(ChatMessages thisMessage) {
        bindWithPrevious(thisMessage, null);
    }
}
