/*
 * Binds the walkthrough's ViewPager and its six indicator views from the activity layout, and
 * clears both fields on unbind. The indicators are kept in id order, so indicators.get(0) is
 * indicator_1, matching the page index that goToPage uses. Unbinding twice throws
 * IllegalStateException.
 */
package com.lanlaria.activities.walkthrough;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class WalkthroughActivity_ViewBinding implements Unbinder {
  private WalkthroughActivity target;

  public WalkthroughActivity_ViewBinding(WalkthroughActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // Looked up as plain Views without a type cast, since only their backgrounds are recoloured.
    target.indicators = Utils.listOf(
        Utils.findRequiredView(source, R.id.indicator_1, "field 'indicators'"), 
        Utils.findRequiredView(source, R.id.indicator_2, "field 'indicators'"), 
        Utils.findRequiredView(source, R.id.indicator_3, "field 'indicators'"), 
        Utils.findRequiredView(source, R.id.indicator_4, "field 'indicators'"), 
        Utils.findRequiredView(source, R.id.indicator_5, "field 'indicators'"), 
        Utils.findRequiredView(source, R.id.indicator_6, "field 'indicators'"));
  }

  @Override
  public void unbind() {
    WalkthroughActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicators = null;
  }
}
