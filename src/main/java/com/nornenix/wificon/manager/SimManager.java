/*
 * Sends flow queries by SMS from a chosen slot, matches the operator's reply to its query by
 * sender, and parses used and free flow in MB from the reply. It saves the parsed flow to that
 * slot's OperatorInfo and tells every registered listener. One receiver, registered for the life
 * of the single instance, handles the send status, incoming SMS and SIM state changes. init must
 * run before getInstance returns anything other than null.
 */
package com.nornenix.wificon.manager;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.nornenix.wificon.bean.OperatorInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's cards and the flow queries sent to their operators by SMS. The Application creates
 * the one instance with its context; listeners hear of sent queries, answers and SIM changes.
 */
public class SimManager {

    public interface SimListener {
        void onSmsSendResult(int id, int resultCode, boolean result, String resultContent);

        void onFlowQueried(int id, int resultCode, boolean result, double[] resultContent);

        void onSimStateChanged(boolean isInsert, int phoneId, int subId);

        void onSimMessage(boolean notify, String message);
    }

    private static final String ACTION_SMS_SENT = "com.nornenix.wificon.SMS_SENT";
    /**
     * Its extras "ss", "phone" and "subscription" are read by the receiver below.
     */
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * An amount and its unit, such as "1.20GB", "200M" or "512 KB".
     */
    private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([KMG])B?",
            Pattern.CASE_INSENSITIVE);

    private static SimManager instance;

    private final Context context;

    /**
     * Keyed by tag, so a second registration under the same tag replaces the first; insertion
     * order is the callback order.
     */
    private final Map<String, SimListener> listeners = new LinkedHashMap<>();

    /**
     * Queries sent and not answered yet, oldest first.
     */
    private final List<Query> pendingQueries = new ArrayList<>();

    /**
     * 0 until resetQueryTime runs; queryFlow does not touch it, so the caller has to.
     */
    private long lastQueryTime;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Anything other than the two SMS actions is taken as a SIM state change, since the
            // filter admits only these three.
            if (ACTION_SMS_SENT.equals(intent.getAction())) {
                // This is the result code set when the send PendingIntent fired; only RESULT_OK
                // counts as sent.
                int resultCode = getResultCode();
                for (SimListener listener : listeners()) {
                    listener.onSmsSendResult(intent.getIntExtra("sim", 0), resultCode,
                            resultCode == Activity.RESULT_OK, intent.getStringExtra("text"));
                }
            } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                onSmsReceived(Telephony.Sms.Intents.getMessagesFromIntent(intent));
            } else {
                // Every state other than ABSENT, including a missing extra, counts as inserted.
                boolean inserted = !"ABSENT".equals(intent.getStringExtra("ss"));
                for (SimListener listener : listeners()) {
                    listener.onSimStateChanged(inserted, intent.getIntExtra("phone", 0),
                            intent.getIntExtra("subscription", -1));
                }
            }
        }
    };

    public static void init(Context context) {
        // The application context keeps the long-lived instance and its receiver from holding a
        // screen.
        instance = new SimManager(context.getApplicationContext());
    }

    public static SimManager getInstance() {
        return instance;
    }

    private SimManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static boolean isSimAvailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * One card per active subscription in slot order, or null while READ_PHONE_STATE is not
     * granted.
     */
    public List<OperatorInfo> getSimCards() {
        // Null, unlike an empty list, means the permission is missing; the presenter tells these
        // two cases apart.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<OperatorInfo> cards = new ArrayList<>();
        List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (infos != null) {
            for (SubscriptionInfo info : infos) {
                cards.add(new OperatorInfo(context, info.getSimSlotIndex(),
                        String.valueOf(info.getCarrierName())));
            }
        }
        return cards;
    }

    public void registerListener(String tag, SimListener listener) {
        listeners.put(tag, listener);
    }

    public void unregisterListener(String tag) {
        listeners.remove(tag);
    }

    private List<SimListener> listeners() {
        // A copy is returned, so a listener may unregister while callbacks are running.
        return new ArrayList<>(listeners.values());
    }

    public long getLastQueryTime() {
        return lastQueryTime;
    }

    public void resetQueryTime() {
        lastQueryTime = System.currentTimeMillis();
    }

    /**
     * Sends quota to number from the card in slot simIndex. The answer comes back as an SMS from
     * that number.
     */
    public void queryFlow(int simIndex, String number, String quota, boolean notify) {
        Intent sent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName())
                .putExtra("sim", simIndex).putExtra("text", quota);
        // The slot is the request code, so each slot has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras on a repeat query.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, simIndex, sent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(simIndex);
        // With no active subscription in that slot, the default SMS subscription sends instead.
        int subId = (info == null) ? SubscriptionManager.getDefaultSmsSubscriptionId() : info.getSubscriptionId();
        // Recorded before sending so the reply has a query to match.
        pendingQueries.add(new Query(simIndex, number, notify));
        SmsManager.getSmsManagerForSubscriptionId(subId).sendTextMessage(number, null, quota, sentIntent, null);
    }

    private void onSmsReceived(SmsMessage[] messages) {
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        String text = body.toString();
        Query query = null;
        // The oldest pending query whose number equals the sender wins. If both cards asked the
        // same number, the first reply goes to the older query, and replies from other senders are
        // ignored.
        for (Query pending : pendingQueries) {
            if (pending.number.equals(messages[0].getOriginatingAddress())) {
                query = pending;
                break;
            }
        }
        if (query == null) {
            return;
        }
        // Removed so that one query takes only one reply.
        pendingQueries.remove(query);
        int simIndex = query.simIndex;
        double[] flow = readFlow(text);
        if (flow == null) {
            for (SimListener listener : listeners()) {
                listener.onFlowQueried(simIndex, Activity.RESULT_CANCELED, false, null);
            }
            return;
        }
        // A fresh OperatorInfo for the slot writes to the same preference file that the screen's
        // cards read.
        OperatorInfo card = new OperatorInfo(context, simIndex, null);
        card.setMonthFlow(context, flow[0]);
        card.setFreeUsed(context, flow[1]);
        for (SimListener listener : listeners()) {
            listener.onFlowQueried(simIndex, Activity.RESULT_OK, true, flow);
            // The raw reply goes out with the notify flag that was given to queryFlow.
            listener.onSimMessage(query.notify, text);
        }
    }

    /**
     * Reads the operator's answer in MB: the first amount is the month used flow, the second the
     * free used flow (0 when absent). Null when the text has no amount.
     */
    static double[] readFlow(String text) {
        Matcher matcher = AMOUNT.matcher(text);
        double[] flow = new double[2];
        int found = 0;
        // Stops after two amounts: "used 1.5GB, free 200MB" gives {1536.0, 200.0}, and "512KB"
        // alone gives {0.5, 0.0}.
        while (found < 2 && matcher.find()) {
            double amount = Double.parseDouble(matcher.group(1));
            String unit = matcher.group(2).toUpperCase();
            flow[found++] = unit.equals("G") ? amount * 1024 : unit.equals("K") ? amount / 1024 : amount;
        }
        return found == 0 ? null : flow;
    }

    /**
     * A sent query: the slot to save into, the number to match against the reply's sender, and the
     * notify flag to pass on.
     */
    private static class Query {
        final int simIndex;
        final String number;
        final boolean notify;

        Query(int simIndex, String number, boolean notify) {
            this.simIndex = simIndex;
            this.number = number;
            this.notify = notify;
        }
    }
}
