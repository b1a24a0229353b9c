/*
 * Connects AddPhotoViewHolder's addLayout field to the layout_add view and clears it on unbind;
 * findRequiredView fails if the view is missing from the layout.
 */
package com.lanlaria.adapters.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class AddPhotoViewHolder_ViewBinding implements Unbinder {
    private AddPhotoViewHolder target;

    public AddPhotoViewHolder_ViewBinding(AddPhotoViewHolder target, View source) {
        this.target = target;

        target.addLayout = Utils.findRequiredView(source, R.id.layout_add, "field 'addLayout'");
    }

    @Override
    public void unbind() {
        AddPhotoViewHolder target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addLayout = null;
    }
}
