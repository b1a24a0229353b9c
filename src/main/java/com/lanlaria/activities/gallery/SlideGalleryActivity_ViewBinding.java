/*
 * Connects SlideGalleryActivity's view fields to views found in a layout and routes clicks on the
 * state button to stateBtnClick. unbind undoes all of this.
 */
package com.lanlaria.activities.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.TextAwesome;

public class SlideGalleryActivity_ViewBinding implements Unbinder {
    private SlideGalleryActivity target;

    private View stateButtonView;

    public SlideGalleryActivity_ViewBinding(SlideGalleryActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, and the field
        // name appears in the message.
        target.storyDataLayout = Utils.findRequiredViewAsType(source, R.id.storydata_layout, "field 'storyDataLayout'", RelativeLayout.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", ImageView.class);
        target.usernameText = Utils.findRequiredViewAsType(source, R.id.username_text, "field 'usernameText'", TextView.class);
        target.dateText = Utils.findRequiredViewAsType(source, R.id.date_txt, "field 'dateText'", TextView.class);
        target.galleryList = Utils.findRequiredViewAsType(source, R.id.gallery_list, "field 'galleryList'", ViewPager.class);
        // The button view is kept in stateButtonView so that unbind can detach its listener.
        // DebouncingOnClickListener ignores rapid repeated taps.
        View view = Utils.findRequiredView(source, R.id.currentstate_btn, "field 'currentStateBtn' and method 'stateBtnClick'");
        target.currentStateBtn = Utils.castView(view, R.id.currentstate_btn, "field 'currentStateBtn'", TextAwesome.class);
        stateButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stateBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        SlideGalleryActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.storyDataLayout = null;
        target.userImage = null;
        target.usernameText = null;
        target.dateText = null;
        target.galleryList = null;
        target.currentStateBtn = null;

        stateButtonView.setOnClickListener(null);
        stateButtonView = null;
    }
}
