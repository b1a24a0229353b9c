/*
 * Connects a PingSettingsFragment to its inflated layout. The constructor looks up six text and
 * switch views into the fragment's fields, then attaches click listeners to five views, each
 * calling one of the fragment's click handlers. Two of those clickable rows are also stored in
 * fragment fields. Every clickable view is kept here so that unbind can detach its listener.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PingSettingsFragment_ViewBinding implements Unbinder {
    private PingSettingsFragment target;

    private View apRowChiView;
    private View attivoRowView;
    private View raggioRowView;
    private View durataRowView;
    private View deleteBtnView;

    public PingSettingsFragment_ViewBinding(final PingSettingsFragment target, View source) {
        this.target = target;

        target.durataText = Utils.findRequiredViewAsType(source, R.id.durata, "field 'durataText'", TextView.class);
        target.raggioText = Utils.findRequiredViewAsType(source, R.id.raggio, "field 'raggioText'", TextView.class);
        target.apMessageText = Utils.findRequiredViewAsType(source, R.id.autopong_message, "field 'apMessageText'", TextView.class);
        target.apAttivoText = Utils.findRequiredViewAsType(source, R.id.autopongattivo, "field 'apAttivoText'", TextView.class);
        target.apChiText = Utils.findRequiredViewAsType(source, R.id.autopongchi, "field 'apChiText'", TextView.class);
        target.autopongSwitch = Utils.findRequiredViewAsType(source, R.id.switch_autopong, "field 'autopongSwitch'", Switch.class);
        // The recipient and expiry rows are both fragment fields, whose visibility the fragment
        // toggles, and click targets. The range row, duration row and delete button are click
        // targets only.
        View view;
        view = Utils.findRequiredView(source, R.id.autopongrowchi, "field 'apRowChi' and method 'chiRowClick'");
        target.apRowChi = view;
        apRowChiView = view;
        // DebouncingOnClickListener drops a click that follows an accepted one too closely, so a
        // fast double tap opens only one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chiRowClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.attivorow, "field 'attivoRow' and method 'attivoRowClick'");
        target.attivoRow = view;
        attivoRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.attivoRowClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.raggiorow, "method 'raggioRowClick'");
        raggioRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.raggioRowClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.duratarow, "method 'durataRowClick'");
        durataRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.durataRowClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'deleteBtnClick'");
        deleteBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        PingSettingsFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.durataText = null;
        target.raggioText = null;
        target.apMessageText = null;
        target.apAttivoText = null;
        target.apChiText = null;
        target.autopongSwitch = null;
        target.apRowChi = null;
        target.attivoRow = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // the fragment through the listeners' captured target.
        apRowChiView.setOnClickListener(null);
        apRowChiView = null;
        attivoRowView.setOnClickListener(null);
        attivoRowView = null;
        raggioRowView.setOnClickListener(null);
        raggioRowView = null;
        durataRowView.setOnClickListener(null);
        durataRowView = null;
        deleteBtnView.setOnClickListener(null);
        deleteBtnView = null;
    }
}
