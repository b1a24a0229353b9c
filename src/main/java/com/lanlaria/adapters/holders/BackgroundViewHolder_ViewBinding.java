/*
 * Connects BackgroundViewHolder's bgImage to the bg_image ImageView and clears it on unbind.
 * Binding fails if the view is absent or of another type.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class BackgroundViewHolder_ViewBinding implements Unbinder {
    private BackgroundViewHolder target;

    public BackgroundViewHolder_ViewBinding(BackgroundViewHolder target, View source) {
        this.target = target;

        target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        BackgroundViewHolder target = this.target;
        // Unbinding twice throws, because the first call sets the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bgImage = null;
    }
}
