package com.lanlaria.gallery.image;

import android.content.Context;
import android.widget.ImageView;

import com.lanlaria.gallery.model.GalleryModel;

/**
 * A page of the photo gallery: the image view and the item it shows.
 */
public class GalleryImage extends ImageView {

    private GalleryModel.PhotoItem item;

    public GalleryImage(Context context) {
        super(context);

        setScaleType(ScaleType.FIT_CENTER);
    }

    public GalleryModel.PhotoItem getItem() {
        return item;
    }

    public void setItem(GalleryModel.PhotoItem item) {
        this.item = item;
    }
}
