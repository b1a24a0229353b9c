/*
 * Connects EventSettingsFragment's fields and click handlers to views in an inflated layout, and
 * undoes that on unbind. The constructor looks up each view by id. It assigns the view to the
 * fragment's field, and for the two rows it attaches a debouncing listener that forwards taps to
 * the fragment. unbind() then clears those fields and detaches the listeners, and may run only
 * once.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class EventSettingsFragment_ViewBinding implements Unbinder {
    private EventSettingsFragment target;

    /**
     * Kept only so unbind() can detach its click listener; the listener captures the fragment, so
     * a listener left attached would keep the fragment reachable from the view.
     */
    private View calendariRowView;

    private View eventiRowView;

    public EventSettingsFragment_ViewBinding(final EventSettingsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException naming this description when the id is
        // missing from source, so a layout without the row fails at binding time.
        view = Utils.findRequiredView(source, R.id.elencoeventirow, "field 'calendariRow' and method 'calendariRowClick'");
        target.calendariRow = view;
        calendariRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.calendariRowClick();
            }
        });
        target.eventsByText = Utils.findRequiredViewAsType(source, R.id.eventida, "field 'eventsByText'", TextView.class);
        target.calText = Utils.findRequiredViewAsType(source, R.id.cal, "field 'calText'", TextView.class);
        target.eventSwitch = Utils.findRequiredViewAsType(source, R.id.switch_event, "field 'eventSwitch'", Switch.class);
        // This row binds a click handler but no fragment field.
        view = Utils.findRequiredView(source, R.id.eventirow, "method 'eventiRowClick'");
        eventiRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.eventiRowClick();
            }
        });
    }

    @Override
    public void unbind() {
        EventSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target right after the check makes a second unbind() throw instead of clearing
        // fields that are already null.
        this.target = null;

        target.calendariRow = null;
        target.eventsByText = null;
        target.calText = null;
        target.eventSwitch = null;

        calendariRowView.setOnClickListener(null);
        calendariRowView = null;
        eventiRowView.setOnClickListener(null);
        eventiRowView = null;
    }
}
