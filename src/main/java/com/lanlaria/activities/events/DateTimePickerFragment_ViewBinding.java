/*
 * Butter Knife binding for DateTimePickerFragment, created when the fragment calls
 * ButterKnife.bind in onCreateDialog. The constructor assigns the two picker containers and the
 * two pickers and sends taps on the date and time labels to showDate and showTime through
 * debounced listeners. The label views are kept here only so unbind can detach their listeners.
 * unbind nulls the fragment's fields and may run once; the fragment calls it from onDestroyView,
 * and a second call throws IllegalStateException.
 */
package com.lanlaria.activities.events;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class DateTimePickerFragment_ViewBinding implements Unbinder {
  private DateTimePickerFragment target;

  private View viewTextDate;

  private View viewTextTime;

  public DateTimePickerFragment_ViewBinding(final DateTimePickerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the inflated dialog layout or the view has
    // another type.
    target.layoutDatePicker = Utils.findRequiredViewAsType(source, R.id.layout_datepicker, "field 'layoutDatePicker'", LinearLayout.class);
    target.layoutTimePicker = Utils.findRequiredViewAsType(source, R.id.layout_timepicker, "field 'layoutTimePicker'", LinearLayout.class);
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.picker_date, "field 'datePicker'", DatePicker.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.picker_time, "field 'timePicker'", TimePicker.class);
    // The labels have no field, only a click method, so they are found without a cast and kept
    // just for unbind.
    view = Utils.findRequiredView(source, R.id.text_date, "method 'showDate'");
    viewTextDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_time, "method 'showTime'");
    viewTextTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showTime();
      }
    });
  }

  @Override
  public void unbind() {
    DateTimePickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail the null check above.
    this.target = null;

    target.layoutDatePicker = null;
    target.layoutTimePicker = null;
    target.datePicker = null;
    target.timePicker = null;

    // Removing the listeners drops the references the views hold to the fragment through the
    // anonymous listeners.
    viewTextDate.setOnClickListener(null);
    viewTextDate = null;
    viewTextTime.setOnClickListener(null);
    viewTextTime = null;
  }
}
