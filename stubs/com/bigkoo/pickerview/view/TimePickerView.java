// Stand-in for Android-PickerView (not served): written from the app's calls.
// A date wheel (year/month/day) and a time wheel (hours/minutes) as setType asks, within the range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final boolean[] type;
    private final Calendar start, end;
    private final OnTimeSelectListener listener;
    private final Calendar selected = Calendar.getInstance();
    private DatePicker datePicker;
    private TimePicker timePicker;

    public TimePickerView(Context context, boolean[] type, Calendar start, Calendar end, OnTimeSelectListener listener) {
        super(context, "");
        this.type = type;
        this.start = start;
        this.end = end;
        this.listener = listener;
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        long millis = date.getTimeInMillis();
        if (start != null) millis = Math.max(millis, start.getTimeInMillis());
        if (end != null) millis = Math.min(millis, end.getTimeInMillis());
        selected.setTimeInMillis(millis);
        if (!type[5]) selected.set(Calendar.SECOND, 0);
        if (!type[4]) selected.set(Calendar.MINUTE, 0);
        if (!type[3]) selected.set(Calendar.HOUR_OF_DAY, 0);
        refreshWheels();
    }

    @Override
    public void returnData() {
        if (listener != null) listener.onTimeSelect(selected.getTime(), confirmView);
    }

    @Override
    protected View createWheels() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (type[0] || type[1] || type[2]) {
            datePicker = new DatePicker(context);
            if (start != null) datePicker.setMinDate(start.getTimeInMillis());
            if (end != null) datePicker.setMaxDate(end.getTimeInMillis());
            column.addView(datePicker);
        }
        if (type[3] || type[4]) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            column.addView(timePicker);
        }
        return column;
    }

    @Override
    protected void refreshWheels() {
        if (datePicker != null) {
            datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                    (view, year, month, day) -> {
                        Calendar next = (Calendar) selected.clone();
                        next.set(year, month, day);
                        setDate(next);
                    });
        }
        if (timePicker != null) {
            timePicker.setOnTimeChangedListener(null);
            timePicker.setHour(selected.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(selected.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> {
                Calendar next = (Calendar) selected.clone();
                next.set(Calendar.HOUR_OF_DAY, hour);
                next.set(Calendar.MINUTE, minute);
                setDate(next);
            });
        }
    }
}
