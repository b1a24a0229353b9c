/*
 * Shows a background image loaded from a URL into bg_image, using a light gray colour as the
 * placeholder while it loads.
 */
package com.lanlaria.adapters.holders;

import android.widget.ImageView;

import butterknife.BindView;

import com.lanlaria.R;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.dialogs.AppResources;

public class BackgroundViewHolder extends BaseViewHolder {
    @BindView(R.id.bg_image)
    ImageView bgImage;

    @Override
    public void bind(Object url) {
        // The item must be a String URL; anything else throws ClassCastException.
        bindImage((String)url);
    }

    public void bindImage(String url)
    {
        super.bind(url);
        AppResources.getInstance().loadImageWithPlaceholderRes(url, bgImage, R.color.light_gray);
    }

    protected BackgroundViewHolder() {
        super(null);
    }
}
