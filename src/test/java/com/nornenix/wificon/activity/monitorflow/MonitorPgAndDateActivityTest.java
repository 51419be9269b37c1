/*
 * Robolectric tests of MonitorPgAndDateActivity. They check the input filters on its fields,
 * refusal of text that is not a number, saving of the package, start day and night-free window,
 * and the defaults saved for empty fields. Every start() passes the same OperatorInfo as the
 * "operator" extra, and the saved values are read back from it with the application context.
 */
package com.nornenix.wificon.activity.monitorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.nornenix.wificon.Host;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorPgAndDateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each method, so every test gets a fresh card. Within one
     * test, start() hands the same card to each screen it opens.
     */
    private final OperatorInfo card = new OperatorInfo();

    private Activity start() {
        return Robolectric.buildActivity(MonitorPgAndDateActivity.class,
                new Intent(app, MonitorPgAndDateActivity.class).putExtra("operator", card)).setup().get();
    }

    private EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id).findViewById(R.id.include_three_center_et);
    }

    @Test
    public void typedNumbersAreCorrected() {
        Activity activity = start();
        EditText month = field(activity, R.id.activity_monitor_date_edit_month);
        EditText startDay = field(activity, R.id.activity_monitor_date_edit_start);
        month.setText("12.345");
        assertEquals("12.34", month.getText().toString());
        month.setText(".");
        assertEquals("0.", month.getText().toString());
        month.setText("12.3");
        assertEquals("12.3", month.getText().toString());
        startDay.setText("45");
        assertEquals("31", startDay.getText().toString());
        startDay.setText("07");
        assertEquals("7", startDay.getText().toString());
        startDay.setText("12345678901");
        assertEquals("31", startDay.getText().toString());
    }

    @Test
    public void confirmWithTextThatIsNoNumberToastsAndStays() {
        Activity activity = start();
        field(activity, R.id.activity_monitor_date_edit_month).setText("1..");
        activity.findViewById(R.id.activity_monitor_date_btn_tv).performClick();

        assertEquals(app.getString(R.string.monitor_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmSavesEveryValueAndANewScreenShowsIt() throws Exception {
        Activity activity = start();
        field(activity, R.id.activity_monitor_date_edit_month).setText("1024");
        field(activity, R.id.activity_monitor_date_edit_start).setText("15");
        // The test clicks activity_monitor_date_add before filling the night-free field, and
        // isNightFreeEnabled is expected to be true afterwards.
        activity.findViewById(R.id.activity_monitor_date_add).performClick();
        field(activity, R.id.activity_monitor_date_edit_night_free).setText("50");
        // The night-start row opens a dialog with hour and minute pickers. 23 and 5 are saved as
        // "23:05", so the minute is zero-padded. The end time keeps its "7:30", which has an
        // unpadded hour.
        activity.findViewById(R.id.activity_monitor_date_content_night_start).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_time_hour)).setValue(23);
        ((NumberPicker) dialog.findViewById(R.id.dialog_time_minute)).setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the positive button posted to the main looper before confirm reads
        // the values.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.activity_monitor_date_btn_tv).performClick();

        assertTrue(card.isNightFreeEnabled(app));
        assertEquals(1024, card.getMonthPackage(app), 0);
        assertEquals(15, card.getStartDay(app));
        assertEquals(50, card.getNightFreePackage(app), 0);
        assertEquals("23:05", card.getNightStart(app));
        assertEquals("7:30", card.getNightEnd(app));
        // A second screen opened on the same card shows the saved values. The regex keeps only
        // texts made of digits, dots and colons, in layout order. Here 1024 is shown as "1024.00",
        // not converted to G.
        assertEquals(Arrays.asList("1024.00", "15", "50.00", "23:05", "7:30"),
                Host.texts(start().findViewById(R.id.activity_monitor_date_edit_month).getRootView())
                        .stream().filter(t -> t.matches("[0-9.:]+")).toList());
    }

    /**
     * Empty fields save as a package of 0, start day 1 and night-free 0.
     */
    @Test
    public void emptyFieldsSaveTheirDefaults() {
        Activity activity = start();
        field(activity, R.id.activity_monitor_date_edit_month).setText("");
        field(activity, R.id.activity_monitor_date_edit_start).setText("");
        field(activity, R.id.activity_monitor_date_edit_night_free).setText("");
        activity.findViewById(R.id.activity_monitor_date_btn_tv).performClick();

        assertEquals(0, card.getMonthPackage(app), 0);
        assertEquals(1, card.getStartDay(app));
        assertEquals(0, card.getNightFreePackage(app), 0);
    }
}
