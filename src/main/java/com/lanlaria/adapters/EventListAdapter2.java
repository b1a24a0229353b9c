/*
 * Shows a list of group chats using the public event row layout, built on BaseListAdapter. The
 * list is given at construction and can be swapped later with setEvents, and every row gets an
 * EventViewHolder wired to the adapter's listener.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.EventViewHolder;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.model.Event;

import java.util.List;

public class EventListAdapter2 extends BaseListAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EventListAdapter2(Context context, List<GroupChat> events, ItemListener<Event> listener) {
        super(context, listener);
        this.items = events;
    }

    /**
     * Replaces the backing list by reference only and does not call notifyDataSetChanged, so the
     * caller has to request a refresh before the RecyclerView redraws.
     */
    public void setEvents(List<GroupChat> events)
    {
        this.items = events;
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_publiceventlist, parent, false);
        return new EventViewHolder(view, listener);
    }
}
