package com.lanlaria.activities.chat.popups;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.events.EventCreateActivity;
import com.lanlaria.activities.polls.PollCreateActivity;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

/**
 * Popup for the event's date: start and end when the event has a date. An admin can set or edit
 * the date in the event form, and anyone who sees an undated event can propose dates with a date
 * poll.
 */
public class DatePopup extends BasePopup {

    private final View dateGroup;
    private final TextView startText;
    private final TextView endText;
    private final View noDateText;
    private final Button createPollBtn;
    private final Button setDateBtn;

    public DatePopup(ChatActivity context, Event event) {
        super(context, event);

        inflater.inflate(R.layout.popup_date, this.contentView);

        dateGroup = contentView.findViewById(R.id.dateGroup);
        startText = contentView.findViewById(R.id.textStartDate);
        endText = contentView.findViewById(R.id.textEndDate);
        noDateText = contentView.findViewById(R.id.noDateText);
        createPollBtn = contentView.findViewById(R.id.createDatePollBtn);
        setDateBtn = contentView.findViewById(R.id.setDateBtn);

        createPollBtn.setOnClickListener(v -> openCreatePoll());
        setDateBtn.setOnClickListener(v -> openEditEvent());

        refresh();
    }

    /**
     * Redraws the popup from the event, which ChatActivity updates in place.
     */
    public void refresh() {
        if (event.isHasDate() && event.getStart_date() != null) {
            dateGroup.setVisibility(View.VISIBLE);
            noDateText.setVisibility(View.GONE);
            createPollBtn.setVisibility(View.GONE);

            startText.setText(DateHelper.formatLongDateTime(event.getStart_date()));

            if (event.getEnd_date() != null) {
                endText.setVisibility(View.VISIBLE);
                endText.setText(DateHelper.formatLongDateTime(event.getEnd_date()));
            } else {
                endText.setVisibility(View.GONE);
            }

            setDateBtn.setText(R.string.edit_date);
        } else {
            dateGroup.setVisibility(View.GONE);
            noDateText.setVisibility(View.VISIBLE);
            createPollBtn.setVisibility(View.VISIBLE);

            setDateBtn.setText(R.string.set_date);
        }

        setDateBtn.setVisibility(event.isAdminByMe() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens PollCreateActivity on a date question (start index 1) for this event.
     */
    private void openCreatePoll() {
        Intent intent = new Intent(context, PollCreateActivity.class);

        intent.putExtra("question", context.getString(R.string.quale_data));
        intent.putExtra("EVENT_ID", event.getId());
        intent.putExtra("startindex", 1);

        context.startActivity(intent);

        dismiss();
    }

    private void openEditEvent() {
        Intent intent = new Intent(context, EventCreateActivity.class);
        intent.putExtra("EVENT_ID", event.getId());

        context.startActivity(intent);

        dismiss();
    }
}
