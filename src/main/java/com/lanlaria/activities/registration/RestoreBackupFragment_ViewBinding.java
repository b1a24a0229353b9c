/*
 * Attaches debounced click listeners to the OK and cancel buttons of RestoreBackupFragment, which
 * call okClick and cancelClick. No fragment fields are injected. unbind() only removes the two
 * listeners and may run once; a second call throws IllegalStateException.
 */
package com.lanlaria.activities.registration;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class RestoreBackupFragment_ViewBinding implements Unbinder {

    private RestoreBackupFragment target;

    private View okButtonView;

    private View cancelButtonView;

    public RestoreBackupFragment_ViewBinding(final RestoreBackupFragment target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.ok_btn, "method 'okClick'");
        okButtonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call
        // okClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.okClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'cancelClick'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran; it is cleared next, before the listeners are
        // removed.
        RestoreBackupFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
