/*
 * Robolectric test of the path from MonitorFlowSettingActivity's operator row into
 * OperatorSettingActivity and back. Region and operator are picked from list dialogs, confirmed,
 * read from the card in the intent, and shown in the settings row once a result arrives.
 */
package com.nornenix.wificon.activity.monitorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nornenix.wificon.Host;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperatorSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedCityAndOperatorAreSavedAndShownInSettings() throws Exception {
        Host.insertSim("中国移动");
        Activity settings = Robolectric.buildActivity(MonitorFlowSettingActivity.class).setup().get();
        settings.findViewById(R.id.item_monitor_set_operator).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The activity is built from the very intent that settings started, so it gets the card
        // that settings passed.
        Activity activity = Robolectric.buildActivity(OperatorSettingActivity.class, intent).setup().get();

        activity.findViewById(R.id.activity_operator_setting_website).performClick();
        // Index 19 is the list item the province-and-city assertion below expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(19);
        activity.findViewById(R.id.activity_operator_setting_contact).performClick();
        // Picking item 0 raises no toast, while item 1 raises operator_different. The choice still
        // stands, as the saved name "联通" shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_operator_setting_contact).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.operator_different), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_operator_setting_ok_tv).performClick();

        OperatorInfo card = (OperatorInfo) intent.getSerializableExtra("operator");
        assertEquals("广东 广州", card.getProvinceCity(app));
        assertEquals("联通", card.getOperatorName(app));
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        // The row joins the city and the operator name with no space between them.
        assertEquals("广州联通", Host.texts(settings.findViewById(R.id.item_monitor_set_operator)).get(1));
    }
}
