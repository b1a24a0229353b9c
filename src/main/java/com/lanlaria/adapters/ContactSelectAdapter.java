/*
 * Supplies a RecyclerView list in which every row uses the contact row layout. Item storage and
 * binding come from BaseListAdapter, and this class only creates the holders.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.ContactViewHolder;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.ItemListener;

public class ContactSelectAdapter extends BaseListAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ContactSelectAdapter(Context context, ItemListener listener) {
        super(context, listener);
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_contactlist, parent, false);
        // The third holder argument is always null, and each holder shares the adapter's click
        // listener.
        return new ContactViewHolder(view, listener, null);
    }
}
