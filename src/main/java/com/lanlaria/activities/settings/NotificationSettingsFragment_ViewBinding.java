/*
 * Connects a NotificationSettingsFragment to its inflated layout. The constructor looks up three
 * switches and one button by id and stores them in the fragment's fields, and it routes button
 * clicks to notSettingsClick. unbind later reverses all of this.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class NotificationSettingsFragment_ViewBinding implements Unbinder {
    private NotificationSettingsFragment target;

    private View notSettingsView;

    /**
     * Each required lookup throws, naming the field, if source has no view with that id or the
     * view has another type.
     */
    public NotificationSettingsFragment_ViewBinding(final NotificationSettingsFragment target, View source) {
        this.target = target;

        target.message = Utils.findRequiredViewAsType(source, R.id.switch_mess, "field 'message'", Switch.class);
        target.ping = Utils.findRequiredViewAsType(source, R.id.switch_ping, "field 'ping'", Switch.class);
        target.event = Utils.findRequiredViewAsType(source, R.id.switch_event, "field 'event'", Switch.class);
        View view;
        view = Utils.findRequiredView(source, R.id.sys_not_settings, "field 'notSettingsBtn' and method 'notSettingsClick'");
        target.notSettingsBtn = Utils.castView(view, R.id.sys_not_settings, "field 'notSettingsBtn'", Button.class);
        // The button is also kept here so unbind can detach its listener after the fragment field
        // has been cleared.
        notSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.notSettingsClick();
            }
        });
    }

    @Override
    public void unbind() {
        NotificationSettingsFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.message = null;
        target.ping = null;
        target.event = null;
        target.notSettingsBtn = null;

        // The listener is removed before the reference is dropped, so the view no longer holds the
        // fragment through the listener's captured target.
        notSettingsView.setOnClickListener(null);
        notSettingsView = null;
    }
}
