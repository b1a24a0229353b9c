/*
 * Lists an event's polls inside BasePopup's arrowed frame, with a create button shown to the
 * event's admins. The constructor inflates popup_polls into the inherited content frame, binds it,
 * and loads polls from Realm through PollListAdapter. Picking a poll asks ChatActivity to open it;
 * creating one starts PollCreateActivity with the event id. Both paths then dismiss the popup.
 */
package com.lanlaria.activities.chat.popups;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.polls.PollCreateActivity;
import com.lanlaria.adapters.PollListAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;
import com.lanlaria.model.Polls;

public class PollsPopup extends BasePopup {

    private PollListAdapter adapter;

    @BindView(R.id.poll_list)
    RecyclerView listPoll;

    @BindView(R.id.create_poll)
    Button btnCreate;

    public PollsPopup(ChatActivity context, Event event) {
        super(context, event);

        // With a root given, inflate attaches the layout and returns the root, so binding searches
        // the whole content frame.
        View contentView = inflater.inflate(R.layout.popup_polls, this.contentView);
        ButterKnife.bind(this, contentView);

        listPoll.setLayoutManager(new LinearLayoutManager(context));
        btnCreate.setVisibility(event.isAdminByMe() ? View.VISIBLE : View.GONE);

        loadPolls(event);
    }

    public int getItemCount() {
        // The adapter is set by loadPolls, which the constructor always calls, so it is non-null
        // here.
        return adapter.getItemCount();
    }

    public void setCreateVisible(boolean visible) {
        btnCreate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @OnClick
    void createBtnClick() {
        Intent intent = new Intent(context, PollCreateActivity.class);
        intent.putExtra("EVENT_ID", event.getId());
        context.startActivity(intent);

        dismiss();
    }

    /**
     * Each call builds a new adapter. With no polls, admins keep the popup with the list hidden,
     * so the create button stays usable, while other users get the popup dismissed.
     */
    public void loadPolls(Event event) {
        adapter = new PollListAdapter(context, RealmManager.getDb(), event, new PollClickListener());
        listPoll.setAdapter(adapter);

        if (adapter.getItemCount() > 0) {
            listPoll.setVisibility(View.VISIBLE);
        } else {
            if (event.isAdminByMe())
                listPoll.setVisibility(View.GONE);
            else
                dismiss();
        }
    }

    private class PollClickListener extends NoOpItemListener {
        @Override
        public void onItemClick(Object item, View view) {
            openPoll(((Polls) item), view);
        }

        /**
         * The cast holds because the constructor only accepts a ChatActivity.
         */
        public void openPoll(Polls poll, View view) {
            ((ChatActivity) context).openPoll(poll);

            dismiss();
        }
    }
}
