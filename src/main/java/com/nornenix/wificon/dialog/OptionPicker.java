/*
 * Builds two AlertDialog lists from string arrays and reports the chosen position and its text to
 * the listener. The city list closes on tap. The operator list preselects the current operator and
 * closes itself before reporting.
 */
package com.nornenix.wificon.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nornenix.wificon.R;

import java.util.Arrays;

/**
 * List dialogs for the operator settings: "province city" items, and the three operators.
 */
public class OptionPicker {

    public interface OptionSelectListener {
        void onSelected(int position, String text);
    }

    public static void showCityPicker(Activity activity, final OptionSelectListener listener) {
        final String[] items = activity.getResources().getStringArray(R.array.province_city);
        new AlertDialog.Builder(activity).setTitle(R.string.province_city)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items, so the reported text is the tapped entry.
                        listener.onSelected(which, items[which]);
                    }
                }).show();
    }

    /**
     * current, with R.string.china stripped, is checked.
     */
    public static void showOperatorPicker(Activity activity, String current,
                                          final OptionSelectListener listener) {
        final String[] items = activity.getResources().getStringArray(R.array.operators);
        // indexOf gives -1 when the name matches no entry, and -1 leaves every item unchecked.
        int checked = Arrays.asList(items).indexOf(current.replace(activity.getString(R.string.china), ""));
        new AlertDialog.Builder(activity).setTitle(R.string.operator)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single-choice items don't close the dialog on their own, unlike
                        // setItems, so it is dismissed before the listener runs.
                        dialog.dismiss();
                        listener.onSelected(which, items[which]);
                    }
                }).show();
    }
}
