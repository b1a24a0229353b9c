/*
 * Lets the user pick days for a date poll. It shows a multi-select calendar from today to two
 * years ahead. When the host calls next(), the picked days become ISO date strings passed to
 * PollCreateActivity.createPoll, or a toast appears if none are picked. Both onCreate and next
 * cast the host activity to PollCreateActivity.
 */
package com.lanlaria.activities.polls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.activities.common.base.BaseFragment;
import com.lanlaria.helper.DateHelper;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateQuestionEditFragment extends BaseFragment {

    @BindView(R.id.datepicker)
    CalendarPickerView datePicker;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PollCreateActivity; any other activity makes this cast throw
        // ClassCastException.
        PollCreateActivity act = (PollCreateActivity)getActivity();
        act.setToolbarTitle(R.string.inseriscidate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_datequestionedit, container, false);
        ButterKnife.bind(this, rootView);

        Calendar afterYear = Calendar.getInstance();

        Date today = new Date();
        // The upper bound is the current moment plus two years.
        afterYear.add(Calendar.YEAR, 2);

        // Today starts selected, and MULTIPLE mode lets any number of days in the range be
        // toggled.
        datePicker.init(today, afterYear.getTime())
                .withSelectedDate(today)
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);


        return rootView;
    }


    @Override
    public void next() {

        List<String> dates = new ArrayList<>();


        for (Date date: datePicker.getSelectedDates()) {
            dates.add(DateHelper.formatIsoDate(date));
        }

        if (dates.size() >= 1) {
            ((PollCreateActivity) getActivity()).createPoll(dates);
        } else {
            Toast.makeText(getContext(), R.string.inserirealmeno2,
                    Toast.LENGTH_LONG).show();
        }

    }

}
