/*
 * Fills UseSettingsFragment.data with the ten TextViews dati1 to dati10 in that order and clears
 * the list on unbind. Every view is required, so a layout missing any of them fails at bind time
 * rather than when a statistic is written.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class UseSettingsFragment_ViewBinding implements Unbinder {
  private UseSettingsFragment target;

  public UseSettingsFragment_ViewBinding(UseSettingsFragment target, View source) {
    this.target = target;

    // The list keeps argument order, which is what makes data.get(0) the dati1 view and
    // data.get(9) the dati10 view.
    target.data = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.dati1, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati2, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati3, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati4, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati5, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati6, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati7, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati8, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati9, "field 'data'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.dati10, "field 'data'", TextView.class));
  }

  @Override
  public void unbind() {
    UseSettingsFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.data = null;
  }
}
