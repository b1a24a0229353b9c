/*
 * Connects MainActivity's fields to the views in its layout and routes clicks on the floating
 * button to pingCreateClick. The constructor throws if a required view is missing or has the wrong
 * type. unbind clears those fields and the click listener, and a second call throws
 * IllegalStateException.
 */
package com.lanlaria.activities.main;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so unbind can remove the click listener from the button.
   */
  private View viewFabButton;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fabButton, "field 'floatButton' and method 'pingCreateClick'");
    target.floatButton = Utils.castView(view, R.id.fabButton, "field 'floatButton'", ImageButton.class);
    viewFabButton = view;
    // The debouncing listener ignores a click that arrives while one is still being handled, so a
    // quick double tap does not start ping creation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pingCreateClick(clickedView);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'viewPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubtitle'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", ConstraintLayout.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target also works as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatButton = null;
    target.viewPager = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.toolbarSubtitle = null;
    target.titleLayout = null;
    target.bottomNavigationView = null;

    viewFabButton.setOnClickListener(null);
    viewFabButton = null;
  }
}
