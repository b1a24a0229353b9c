// Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker; the app uses a fork whose show() returns
// an Rx stream), which Maven Central does not serve: a working picker built on Android's DatePickerDialog and
// TimePickerDialog, shown as a dialog fragment. The stream gives the picked date and completes; a cancel completes it
// with no date.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SlideDateTimePicker {
    public static final String TAG = "tagSlideDateTimeDialogFragment";

    public static class Builder {
        private final FragmentManager fragmentManager;
        private Date initialDate;
        private Date minDate;
        private boolean is24HourTime;
        private boolean timeEnabled = true;
        private int indicatorColor;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        /** Whether a time is picked after the date; without it the date keeps the initial date's time. */
        public Builder setTimeEnabled(boolean timeEnabled) {
            this.timeEnabled = timeEnabled;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    private final Builder settings;

    private SlideDateTimePicker(Builder settings) {
        this.settings = settings;
    }

    /** Shows the picker when subscribed to. */
    public Observable<Date> show() {
        return Observable.<Date>create(emitter -> {
            PickerDialogFragment fragment = new PickerDialogFragment();
            fragment.settings = settings;
            fragment.emitter = emitter;
            fragment.show(settings.fragmentManager, TAG);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public static class PickerDialogFragment extends DialogFragment {
        Builder settings;
        ObservableEmitter<Date> emitter;
        private final Calendar calendar = Calendar.getInstance();
        private boolean picked;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (settings == null) {
                // Recreated by the system without its caller: nothing is waiting for a date.
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            if (settings.initialDate != null) {
                calendar.setTime(settings.initialDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                picked = true;
                calendar.set(year, month, dayOfMonth);
                if (settings.timeEnabled) {
                    showTimePicker();
                } else {
                    deliver();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (settings.minDate != null) {
                dialog.getDatePicker().setMinDate(settings.minDate.getTime());
            }
            colorButtons(dialog);
            return dialog;
        }

        private void showTimePicker() {
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                deliver();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), settings.is24HourTime);
            dialog.setOnCancelListener(d -> emitter.onComplete());
            colorButtons(dialog);
            dialog.show();
        }

        private void deliver() {
            emitter.onNext(calendar.getTime());
            emitter.onComplete();
        }

        /**
         * The library uses the indicator color for its sliding date/time tab strip, which these
         * platform dialogs do not have; this stub instead tints the positive and negative button
         * text once the dialog is shown, and a color of 0 (the builder's default when none is set)
         * leaves the buttons untouched.
         */
        private void colorButtons(final android.app.AlertDialog dialog) {
            if (settings.indicatorColor == 0) {
                return;
            }
            dialog.setOnShowListener(d -> {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button != null) button.setTextColor(settings.indicatorColor);
                }
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (emitter != null) {
                emitter.onComplete();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (emitter != null && !picked) {
                emitter.onComplete();
            }
        }
    }
}
