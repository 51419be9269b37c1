/*
 * Robolectric tests of MonitorFlowActivity: the gauge pager, the bottom strip, the info log, the
 * smart query button and the settings button. @Before inserts one SIM and gives its card a 1536 MB
 * month package, so every test starts with one card. The shared CarrierStandIn answers any query
 * SMS the activity sends. Screen checks compare Host.texts lists after clicks and looper idling.
 */
package com.nornenix.wificon.activity.monitorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.nornenix.wificon.CarrierStandIn;
import com.nornenix.wificon.Host;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.manager.SimManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CarrierStandIn carrier = new CarrierStandIn();
    private OperatorInfo card;

    @Before
    public void insertSim() {
        Host.insertSim("中国移动");
        card = SimManager.getInstance().getSimCards().get(0);
        // 1536 MB appears as "1.50 G" (1536 / 1024). With no usage known yet, the gauge shows 100%
        // remaining.
        card.setMonthPackage(app, 1536);
    }

    private Activity start() {
        return Robolectric.buildActivity(MonitorFlowActivity.class).setup().get();
    }

    @Test
    public void smartButtonQueriesAndTheGaugeShowsTheAnswer() throws Exception {
        Activity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_monitor_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The bottom strip holds one entry for the one card.
        assertEquals(Arrays.asList("1"), Host.texts(activity.findViewById(R.id.item_monitor_btm_ll)));
        assertEquals(Arrays.asList("本月剩余", "1.50 G", "剩余100.00%", "套餐总流量"), Host.texts(pager));

        activity.findViewById(R.id.activity_monitor_smart_btn).performClick();
        carrier.setAccount(1280, 256);
        assertEquals("10086", carrier.answer(Host.SUBSCRIPTION_ID).getDestinationAddress());

        // Worked example: 1280 MB used, of which 256 MB is free, leaves 1024 MB charged against
        // the package. 1536 − 1024 = 512 MB remains, and 512 / 1536 = 33.33%.
        assertEquals(Arrays.asList("本月剩余", "512.00 MB", "剩余33.33%", "套餐总流量"), Host.texts(pager));
        // The log appends at the end, so the parsed summary line was logged before the SMS text.
        // The reply text is as answer builds it, with 1280 MB written as 1.25GB.
        assertEquals(Arrays.asList("卡1 本月已用1280.00M，免费256.00M", "本月已用流量1.25GB，其中免费流量256.00MB"),
                Host.texts(activity.findViewById(R.id.activity_monitor_info_ll)));

        // A second click within three minutes is refused with a toast.
        activity.findViewById(R.id.activity_monitor_smart_btn).performClick();
        assertEquals(app.getString(R.string.monitor_sended_wait_3_minute), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsButtonOpensSettingsAndComingBackRefreshesThePages() throws Exception {
        Activity activity = start();
        // view_title_func is TitleView's function button. Here it starts the settings screen for a
        // result.
        activity.findViewById(R.id.view_title_func).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MonitorFlowSettingActivity.class.getName(), intent.getComponent().getClassName());

        // The package is changed before RESULT_OK is delivered, so only a refresh on return can
        // show "500.00 MB". Amounts below 1024 MB stay in MB.
        card.setMonthPackage(app, 500);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Host.texts(activity.findViewById(R.id.activity_monitor_pager)).contains("500.00 MB"));
    }

    @Test
    public void autoSwitchQueriesAfterResume() throws Exception {
        // The switch must be on before start(), because the query follows resume.
        card.setSwitchOn(app, true);
        Activity activity = start();
        // The main looper is paused under Robolectric, so the delayed auto query only runs once
        // the clock is advanced; the test assumes 2 s covers the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotNull(carrier.answer(Host.SUBSCRIPTION_ID));
        assertEquals("卡1 已开始自动监控", Host.texts(activity.findViewById(R.id.activity_monitor_info_ll)).get(0));
    }

    @Test
    public void infoLogKeepsTheLastEightEntries() throws Exception {
        // The cast lets the test call onInfoMessage directly without going through SMS.
        MonitorFlowActivity activity = (MonitorFlowActivity) start();
        for (int i = 1; i <= 9; i++) {
            activity.onInfoMessage(false, "entry " + i);
        }
        ViewGroup info = (ViewGroup) activity.findViewById(R.id.activity_monitor_info_ll);
        // Nine entries leave eight, and the oldest one, "entry 1", is dropped, so the first child
        // is "entry 2".
        assertEquals(8, info.getChildCount());
        assertEquals("entry 2", Host.texts(info).get(0));
    }

    @Test
    public void smartButtonWithoutPermissionOrSimToasts() {
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity activity = start();
        activity.findViewById(R.id.activity_monitor_smart_btn).performClick();
        assertEquals(app.getString(R.string.monitor_sim_permissions), ShadowToast.getTextOfLatestToast());

        // The permission is still denied, yet the toast changes to no_sim, so a missing SIM is
        // reported in preference to a missing permission.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class))
                .setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        activity.findViewById(R.id.activity_monitor_smart_btn).performClick();
        assertEquals(app.getString(R.string.monitor_no_sim), ShadowToast.getTextOfLatestToast());
    }
}
