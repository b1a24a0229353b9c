/*
 * Binds InfoSettingsFragment's version label and wires three link views to its link1Click,
 * link2Click and link3Click handlers through debouncing click listeners, which ignore rapid repeat
 * taps. unbind() clears the label field and detaches each listener, and throws if called a second
 * time.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class InfoSettingsFragment_ViewBinding implements Unbinder {
    private InfoSettingsFragment target;

    /**
     * Holds the link1 view under a different name, so unbind() can detach its listener.
     */
    private View termsLinkView;

    private View link2View;

    private View link3View;

    public InfoSettingsFragment_ViewBinding(final InfoSettingsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also casts the view, failing with IllegalStateException when the
        // id is absent or the view is not a TextView.
        target.versionText = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.link1, "method 'link1Click'");
        termsLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.link1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.link2, "method 'link2Click'");
        link2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.link2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.link3, "method 'link3Click'");
        link3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.link3Click();
            }
        });
    }

    @Override
    public void unbind() {
        InfoSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind() call hit the check above instead of
        // clearing twice.
        this.target = null;

        target.versionText = null;

        termsLinkView.setOnClickListener(null);
        termsLinkView = null;
        link2View.setOnClickListener(null);
        link2View = null;
        link3View.setOnClickListener(null);
        link3View = null;
    }
}
