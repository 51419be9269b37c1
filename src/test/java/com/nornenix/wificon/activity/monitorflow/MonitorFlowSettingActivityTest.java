/*
 * Robolectric tests of MonitorFlowSettingActivity, which lists one block of rows per card. The
 * test checks the block's texts, the auto switch, which screen each row opens with the card as the
 * "operator" extra, and that an OK result refreshes the package row. Without a SIM the list holds
 * a single placeholder.
 */
package com.nornenix.wificon.activity.monitorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.nornenix.wificon.Host;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.manager.SimManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorFlowSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity start() {
        return Robolectric.buildActivity(MonitorFlowSettingActivity.class).setup().get();
    }

    @Test
    public void aRowBlockPerCardWhoseRowsOpenTheirScreens() throws Exception {
        Host.insertSim("中国移动");
        OperatorInfo card = SimManager.getInstance().getSimCards().get(0);
        // 500 MB with the default start day of 1 shows as "500.00M   1号", with three spaces
        // between the amount and the day.
        card.setMonthPackage(app, 500);
        Activity activity = start();
        assertEquals(Arrays.asList("卡1", "自动监控", "", "套餐与结算日", "500.00M   1号", "运营商", "中国移动", "本月已用流量", ""),
                Host.texts(activity.findViewById(R.id.activity_monitor_setting_main_ll)));

        // The switch sits inside the auto row, so the lookup goes through the row. A click saves
        // the new state right away.
        activity.findViewById(R.id.item_monitor_set_auto).findViewById(R.id.view_switch_switch).performClick();
        assertTrue(card.isSwitchOn(app));

        // The two arrays are parallel: row i must open screens[i].
        int[] rows = {R.id.item_monitor_set_start, R.id.item_monitor_set_operator, R.id.item_monitor_set_used};
        Class<?>[] screens = {MonitorPgAndDateActivity.class, OperatorSettingActivity.class, ModifyFlowActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivityForResult takes the entry off the queue, so each pass reads
            // the intent from its own click.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(0, ((OperatorInfo) intent.getSerializableExtra("operator")).getSimIndex());
        }

        card.setMonthPackage(app, 2048);
        card.setStartDay(app, 5);
        // 2048 MB appears as "2.00G" (2048 / 1024), next to the new start day, 5.
        shadowOf(activity).receiveResult(new Intent(activity, MonitorPgAndDateActivity.class), Activity.RESULT_OK, null);
        assertEquals("2.00G   5号", Host.texts(activity.findViewById(R.id.item_monitor_set_start)).get(1));
    }

    @Test
    public void withoutSimOnePlaceholderBlock() throws Exception {
        // With the SIM absent, the list holds one child, which shows the no_card text.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ViewGroup list = (ViewGroup) start().findViewById(R.id.activity_monitor_setting_main_ll);
        assertEquals(1, list.getChildCount());
        assertEquals(app.getString(R.string.no_card), Host.texts(list).get(0));
    }
}
