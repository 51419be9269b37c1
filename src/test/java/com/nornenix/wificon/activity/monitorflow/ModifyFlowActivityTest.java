/*
 * Robolectric tests of ModifyFlowActivity. Each test starts the activity with an OperatorInfo
 * under the "operator" extra, types into EditTexts nested inside the included rows, clicks a
 * button, and checks the stored values, the result code or the latest toast. The SMS test runs the
 * whole path: the click sends a query, CarrierStandIn answers it, and the fields fill from the
 * reply.
 */
package com.nornenix.wificon.activity.monitorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.nornenix.wificon.CarrierStandIn;
import com.nornenix.wificon.Host;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.manager.SimManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity start(OperatorInfo card) {
        return Robolectric.buildActivity(ModifyFlowActivity.class,
                new Intent(app, ModifyFlowActivity.class).putExtra("operator", card)).setup().get();
    }

    /**
     * Each row includes a layout whose EditText has the same id, include_three_center_et. Looking
     * it up on the activity would return the first row's field, so the lookup goes through the row
     * first.
     */
    private EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id).findViewById(R.id.include_three_center_et);
    }

    @Test
    public void okSavesBothFields() {
        // The SIM has to be inserted before getSimCards, otherwise get(0) has no card to return.
        Host.insertSim("中国移动");
        OperatorInfo card = SimManager.getInstance().getSimCards().get(0);
        Activity activity = start(card);
        // 512.5 is exactly representable as a double, so the assertions below can use a delta of
        // 0.
        field(activity, R.id.activity_modify_flow_month_flow).setText("512.5");
        field(activity, R.id.activity_modify_flow_free_used).setText("100");
        activity.findViewById(R.id.activity_modify_flow_ok_tv).performClick();

        assertEquals(512.5, card.getMonthFlow(app), 0);
        assertEquals(100, card.getFreeUsed(app), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void okWithTextThatIsNoNumberToastsAndStays() {
        // No SIM is set up here, so the input check is reached without one. The month field keeps
        // whatever the activity put in it, and only the free field is invalid.
        Activity activity = start(new OperatorInfo());
        field(activity, R.id.activity_modify_flow_free_used).setText("1..");
        activity.findViewById(R.id.activity_modify_flow_ok_tv).performClick();

        assertEquals(app.getString(R.string.monitor_input_error), ShadowToast.getTextOfLatestToast());
        // isFinishing stays false, which shows the toast replaced the finish that a valid OK click
        // leads to.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendSmsFillsTheAnsweredFiguresOnceInThreeMinutes() throws Exception {
        Host.insertSim("中国移动");
        Activity activity = start(SimManager.getInstance().getSimCards().get(0));
        // setAccount only has to happen before answer, because answer reads the figures when it
        // builds the reply.
        CarrierStandIn carrier = new CarrierStandIn();
        carrier.setAccount(1280, 256);
        activity.findViewById(R.id.activity_modify_flow_send_sms_tv).performClick();
        // answer reports the SMS as sent, broadcasts the reply and idles the main looper, so the
        // fields are filled when it returns.
        ShadowSmsManager.TextSmsParams query = carrier.answer(Host.SUBSCRIPTION_ID);

        assertEquals("10086", query.getDestinationAddress());
        assertEquals("CXLL", query.getText());
        // 1280 MB goes out in the reply as "1.25GB" and shows here as "1280.00", so the activity
        // converts back to MB. 256 goes out as "256.00MB" and shows as "256.00".
        assertEquals("1280.00", field(activity, R.id.activity_modify_flow_month_flow).getText().toString());
        assertEquals("256.00", field(activity, R.id.activity_modify_flow_free_used).getText().toString());
        assertEquals(app.getString(R.string.monitor_send_sms_successful), ShadowToast.getTextOfLatestToast());

        // The second click comes well inside three minutes of the first on Robolectric's clock, so
        // it is refused with the wait toast.
        activity.findViewById(R.id.activity_modify_flow_send_sms_tv).performClick();
        assertEquals(app.getString(R.string.monitor_sended_wait_3_minute), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendSmsWithoutSimToasts() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity activity = start(new OperatorInfo());
        activity.findViewById(R.id.activity_modify_flow_send_sms_tv).performClick();
        assertEquals(app.getString(R.string.monitor_no_sim), ShadowToast.getTextOfLatestToast());
    }
}
