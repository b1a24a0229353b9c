/*
 * Single callback fired when a selection changes.
 */
package com.lanlaria.base.adapter;

public interface SelectionListener {
    void onChanged();
}
