/*
 * Shows an hour NumberPicker and a minute NumberPicker in an AlertDialog, and hands the chosen
 * time to the listener as two strings when OK is pressed. Nothing is reported on cancel or back,
 * since only the positive button has a listener.
 */
package com.nornenix.wificon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.nornenix.wificon.R;

import java.util.Locale;

/**
 * Hour (0-23) and minute (00-59) pickers in a dialog. OK gives the hour without a leading zero and
 * the minute in two digits, such as "7" and "30".
 */
public class TimePicker {

    public interface TimeSelectListener {
        void onTimeSelected(String hour, String minute);
    }

    private final Context context;

    public TimePicker(Context context) {
        this.context = context;
    }

    public void show(String title, final TimeSelectListener listener) {
        // Inflated without a parent, since the dialog becomes the view's parent through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.dialog_time_hour);
        final NumberPicker minutePicker = (NumberPicker) view.findViewById(R.id.dialog_time_minute);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // The formatter only changes what is drawn; getValue still returns the int, so the OK
        // handler formats the minute again.
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        });
        new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, hour 7 and minute 5 give "7" and "05", the same form as
                        // OperatorInfo's "7:30" default.
                        listener.onTimeSelected(String.valueOf(hourPicker.getValue()),
                                String.format(Locale.CHINA, "%02d", minutePicker.getValue()));
                    }
                }).show();
    }
}
