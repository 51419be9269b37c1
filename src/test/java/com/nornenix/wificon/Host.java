/*
 * Shared setup and inspection for the Robolectric tests and Launcher. insertSim fakes the device
 * side of a SIM by granting the phone and SMS permissions and registering one active subscription.
 * texts reads what is on screen by walking a view tree depth-first. Tests call insertSim before
 * they build an activity or read SimManager's cards, and call texts after clicks to compare the
 * displayed strings.
 */
package com.nornenix.wificon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.wificon.view.MonitorFlowAnimView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the device does for the app under Robolectric: permissions granted in the system settings,
 * a SIM in slot 0, and what a person reads on the screen.
 */
public class Host {
    /**
     * CarrierStandIn.answer must be given this id to find the query SMS that the app sent on this
     * subscription.
     */
    public static final int SUBSCRIPTION_ID = 1;

    public static void insertSim(String carrier) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        // The subscription list is set to this single entry, so the slot-0 card is the only one
        // the app sees.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(SUBSCRIPTION_ID)
                        .setSimSlotIndex(0).setCarrierName(carrier).buildSubscriptionInfo());
    }

    /**
     * The texts of the shown TextViews and ring gauges under view, in order.
     */
    public static List<String> texts(View view) throws Exception {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view stands for its whole subtree, so the check comes before any
        // recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Button and EditText extend TextView, so their text counts here, and an empty field adds
        // "".
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof MonitorFlowAnimView) {
            // Reads the private String[] field "labels" by reflection, so renaming that field or
            // changing its type breaks this helper.
            Field labels = MonitorFlowAnimView.class.getDeclaredField("labels");
            labels.setAccessible(true);
            texts.addAll(Arrays.asList((String[]) labels.get(view)));
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the list follows the order of the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
