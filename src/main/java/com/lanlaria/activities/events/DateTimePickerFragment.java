/*
 * Dialog that lets the user pick a date and a time and hands the combined value to the hosting
 * activity. onCreateDialog inflates the layout and binds its views, and on OK builds a Calendar
 * from both pickers and calls onDateTimeSelected with the fragment's tag, so one listener can tell
 * several pickers apart. onAttach requires the host to implement DateTimePickerListener. Tapping
 * the date or time label hides the other picker and stores the wanted one in toShow; when a layout
 * transition on either container ends, that picker is shown and toShow goes back to NONE.
 */
package com.lanlaria.activities.events;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DialogFragment {

    /**
     * Which picker to make visible when the current layout transition finishes; NONE leaves both
     * as they are.
     */
    private enum ToShow {
        NONE,
        DATE,
        TIME,
    }

    public interface DateTimePickerListener {
        void onDateTimeSelected(Date date, String tag);
    }

    @BindView(R.id.layout_datepicker) LinearLayout layoutDatePicker;
    @BindView(R.id.layout_timepicker) LinearLayout layoutTimePicker;
    @BindView(R.id.picker_date) DatePicker datePicker;
    @BindView(R.id.picker_time) TimePicker timePicker;

    private Unbinder unbinder;
    /**
     * Set in onAttach from the hosting context and called by the OK button.
     */
    private DateTimePickerListener listener;
    private ToShow toShow;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_datetime, null);
        // Binding has to come before the picker containers are read below; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // getLayoutTransition is null unless the layout gives these containers a LayoutTransition,
        // in which case adding a listener below would throw.
        LayoutTransition layoutTransitionDate = layoutDatePicker.getLayoutTransition();
        LayoutTransition layoutTransitionTime = layoutTimePicker.getLayoutTransition();

        // One listener serves both containers, so whichever transition ends first applies toShow
        // and clears it.
        LayoutTransitionListener listener = new LayoutTransitionListener();
        layoutTransitionDate.addTransitionListener(listener);
        layoutTransitionTime.addTransitionListener(listener);

        builder.setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getInstance starts from the current moment, and set replaces only year
                        // through minute, so seconds and milliseconds stay those of now.
                        Calendar calendar = Calendar.getInstance();
                        // getHour and getMinute exist from API 23; older devices use
                        // getCurrentHour and getCurrentMinute, which return Integer values that
                        // are unboxed here.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // DatePicker months are zero-based like Calendar's, so the month
                            // passes through unchanged; March arrives as 2 and is stored as 2.
                            calendar.set(
                                    datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth(),
                                    timePicker.getHour(),
                                    timePicker.getMinute());
                        } else {
                            calendar.set(
                                    datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(),
                                    timePicker.getCurrentMinute());
                        }
                        // getTag returns the tag the dialog was shown with, letting the listener
                        // tell which picker produced the date.
                        DateTimePickerFragment.this.listener.onDateTimeSelected(calendar.getTime(), getTag());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog without calling the listener.
                        DateTimePickerFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DateTimePickerListener) context;
        } catch (ClassCastException e) {
            // Rethrowing adds the host's name to the message when it does not implement the
            // interface.
            throw new ClassCastException(context.toString() + " must implement DateTimePickerListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the framework only calls this overload.
        if (Build.VERSION.SDK_INT < 23) {
            listener = (DateTimePickerListener) activity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields so the fragment keeps no views after its view is destroyed;
        // Butter Knife throws if unbind runs twice.
        unbinder.unbind();
    }

    @OnClick(R.id.text_date)
    public void showDate() {
        toShow = ToShow.DATE;
        // Hiding the time picker starts a layout transition, and its end makes the date picker
        // visible.
        timePicker.setVisibility(View.GONE);

    }
    @OnClick(R.id.text_time)
    public void showTime() {
        toShow = ToShow.TIME;
        // Hiding the date picker starts a layout transition, and its end makes the time picker
        // visible.
        datePicker.setVisibility(View.GONE);
    }

    private class LayoutTransitionListener implements LayoutTransition.TransitionListener {

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            switch (toShow) {
                case TIME:
                    timePicker.setVisibility(View.VISIBLE);
                    break;

                case DATE:
                    datePicker.setVisibility(View.VISIBLE);
                    break;

                case NONE:
                    break;
            }
            // Resetting after each transition end keeps a later, unrelated transition from
            // revealing a picker again.
            toShow = ToShow.NONE;
        }
    }

}
