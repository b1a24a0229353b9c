/*
 * Binds MainSettingsFragment's list, avatar image and two text views from the inflated layout, and
 * routes a debounced tap on the avatar to openGallery. unbind() clears those fields and the
 * avatar's listener, and throws if the bindings were already cleared.
 */
package com.lanlaria.activities.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainSettingsFragment_ViewBinding implements Unbinder {
    private MainSettingsFragment target;

    private View avatarView;

    public MainSettingsFragment_ViewBinding(final MainSettingsFragment target, View source) {
        this.target = target;

        View view;
        target.settListView = Utils.findRequiredViewAsType(source, R.id.view_settingslist, "field 'settListView'", RecyclerView.class);
        // The avatar view is looked up once and then cast, because the same view serves both the
        // imageProfile field and the openGallery click.
        view = Utils.findRequiredView(source, R.id.chat_image, "field 'imageProfile' and method 'openGallery'");
        // castView fails with IllegalStateException if the view is not a CircleImageView.
        target.imageProfile = Utils.castView(view, R.id.chat_image, "field 'imageProfile'", CircleImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openGallery();
            }
        });
        target.textuser = Utils.findRequiredViewAsType(source, R.id.textuser, "field 'textuser'", TextView.class);
        target.textstatus = Utils.findRequiredViewAsType(source, R.id.textstatus, "field 'textstatus'", TextView.class);
    }

    @Override
    public void unbind() {
        MainSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settListView = null;
        target.imageProfile = null;
        target.textuser = null;
        target.textstatus = null;

        // Detaching the listener drops the anonymous class's hold on the fragment.
        avatarView.setOnClickListener(null);
        avatarView = null;
    }
}
