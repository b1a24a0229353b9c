/*
 * Callback contract for list items: action, click, touch and long-click events each carry a
 * nullable item and view, and touch and long-click return a Boolean.
 */
package com.lanlaria.base.adapter

import android.view.MotionEvent
import android.view.View
import com.lanlaria.base.common.Constants

interface ItemListener<T> {
    fun onItemAction(item: T?, action: Constants.ItemActions, view: View?)
    fun onItemClick(item: T?, view: View?)
    fun onItemTouch(item: T?, event: MotionEvent?, view: View?): Boolean
    fun onItemLongClick(item: T?, view: View?): Boolean
}
