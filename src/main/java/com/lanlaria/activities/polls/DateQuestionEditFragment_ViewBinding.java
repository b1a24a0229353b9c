/*
 * Binds the fragment's datePicker field to the R.id.datepicker view, failing if it is missing or
 * of another type, and nulls it on unbind.
 */
package com.lanlaria.activities.polls;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.squareup.timessquare.CalendarPickerView;

public class DateQuestionEditFragment_ViewBinding implements Unbinder {
  private DateQuestionEditFragment target;

  public DateQuestionEditFragment_ViewBinding(DateQuestionEditFragment target, View source) {
    this.target = target;

    target.datePicker = Utils.findRequiredViewAsType(source, R.id.datepicker, "field 'datePicker'", CalendarPickerView.class);
  }

  @Override
  public void unbind() {
    DateQuestionEditFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePicker = null;
  }
}
