/*
 * Backs a RecyclerView with an in-memory list and gives every holder one shared item listener.
 * Subclasses create the holders. For each row, binding first calls the holder's first, middle or
 * last hook according to its position, then passes the holder the item at that position.
 */
package com.lanlaria.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.lanlaria.base.adapter.holder.BaseViewHolder;

/**
 * Adapter with listener
 */

public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemListener<T> listener;
    protected final LayoutInflater inflater;
    protected List<T> items = new ArrayList<>();

    protected BaseListAdapter(Context context, ItemListener<T> listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    public T getItem(int idx) {
        if (idx >= 0 && idx < items.size()) {
            return items.get(idx);
        }
        return null;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows are inserted or removed
        // before it.
        return position;
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method
     * afterwards for the row to appear.
     */
    public void add(T item) {
        items.add(item);
    }

    /**
     * Builds the holder of a row; adapters that route onCreateViewHolder here override it.
     */
    public VH createHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // select & bind position
        if (position == 0) {
            // With one item, position 0 is also the last row, yet only bindFirst runs; with three
            // items the calls are first, middle, last.
            holder.bindFirst();
        }
        else if (position == getItemCount() - 1) {
            holder.bindLast();
        }
        else {
            holder.bindMiddle();
        }

        T item = getItem(position);
        holder.bind(item);
    }
}
