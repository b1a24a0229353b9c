/*
 * Row holder that keeps the bound item and forwards the row view's click, long-click and touch
 * events, with that item, to an optional listener. The adapter calls a position hook and then bind
 * for each row.
 */
package com.lanlaria.base.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanlaria.base.adapter.ItemListener;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    protected T item;
    protected final Context context;
    protected ItemListener listener = null;

    /////////////////////////////////////
    public BaseViewHolder(View v, ItemListener listener){
        super(v);
        this.context = v.getContext();
        this.listener = listener;

        // The holder listens to its own row view, so every event on the row reaches the methods
        // below.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        v.setOnTouchListener(this);
    }

    public BaseViewHolder(View v){
        this(v, null);
    }

    public void bindFirst(){

    }

    public void bindMiddle(){

    }

    public void reset(){

    }

    public void bindLast(){
        // By default the last row is drawn like a middle one.
        this.bindMiddle();
    }

    public void setItem(T item){
        this.item = item;
    }

    /**
     * Called by the adapter for every row; holders that draw in bind call super.bind, the others
     * draw in setItem.
     */
    public void bind(T item){
        setItem(item);
    }

    /**
     * Called when the row has scrolled into view.
     */
    public void onVisible(){

    }

    @Override
    public void onClick(View v){
        if (null != listener){
            // item is whatever was last bound; before the first bind it is null.
            listener.onItemClick(item, v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != listener) {
            return listener.onItemLongClick(item, v);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != listener) {
            // A true result from the listener consumes the touch, which can keep the view's click
            // and long-click from firing.
            return listener.onItemTouch(item, event, v);
        }
        return false;
    }
}
