/*
 * Item listener that ignores every event; the touch and long-click callbacks return false, so
 * those events stay unconsumed and the view handles them as usual.
 */
package com.lanlaria.base.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.lanlaria.base.common.Constants;

/**
 * Blank impl of an item listener to use as default
 */

public class NoOpItemListener<T> implements ItemListener<T> {

    @Override
    public boolean onItemTouch(T itemData, MotionEvent motionEvent, View view) {
        return false;
    }

    @Override
    public boolean onItemLongClick(T itemData, View view) {
        return false;
    }

    @Override
    public void onItemClick(T itemData, View view) {

    }

    @Override
    public void onItemAction(T itemData, Constants.ItemActions  action, View view) {

    }
}
