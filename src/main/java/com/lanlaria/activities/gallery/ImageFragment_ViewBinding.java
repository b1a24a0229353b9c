/*
 * Looks up the progress bar and image views in ImageFragment's layout and assigns them to its
 * fields, failing if either is missing or of the wrong type. unbind reads the target into a local,
 * clears it, then nulls both fields; a second unbind throws.
 */
package com.lanlaria.activities.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class ImageFragment_ViewBinding implements Unbinder {
    private ImageFragment target;

    public ImageFragment_ViewBinding(ImageFragment target, View source) {
        this.target = target;

        target.liveProgress = Utils.findRequiredViewAsType(source, R.id.live_progress, "field \'liveProgress\'", ProgressBar.class);
        target.liveImg = Utils.findRequiredViewAsType(source, R.id.live_image, "field \'liveImg\'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.liveProgress = null;
            target.liveImg = null;
        }
    }
}
