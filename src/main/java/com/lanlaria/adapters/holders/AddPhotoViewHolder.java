/*
 * Holds the "add photo" cell. It binds the add layout and, when bindLast is called, gives that
 * layout 7 dp top and bottom margins converted to pixels.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.dialogs.AppResources;

public class AddPhotoViewHolder extends BaseViewHolder<Void> {
    @BindView(R.id.layout_add)
    View addLayout;

    public AddPhotoViewHolder(View view, ItemListener<Void> listener) {
        super(view, listener);
        // Binding here fills addLayout before bindLast can use it.
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindLast() {
        ((RecyclerView.LayoutParams)addLayout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(7, context)), 0, Math.round(AppResources.dpToPx(7, context)));
    }

}
