package com.nornenix.wificon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Test stand-in for the operator's SMS service, which can't be had here. Its caller sets an
 * account; answer takes the last query SMS that the app sent through Robolectric's SmsManager
 * shadow, reports it sent, and replies from the query number with the account's figures as a
 * GSM SMS-DELIVER PDU broadcast as SMS_RECEIVED.
 */
public class CarrierStandIn {
    private double usedMb;
    private double freeMb;

    public void setAccount(double usedMb, double freeMb) {
        this.usedMb = usedMb;
        this.freeMb = freeMb;
    }

    /**
     * Answers the query last sent from the subscription, and returns it (null when none was sent).
     */
    public ShadowSmsManager.TextSmsParams answer(int subscriptionId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscriptionId));
        ShadowSmsManager.TextSmsParams query = sms.getLastSentTextMessageParams();
        if (query == null) {
            return null;
        }
        sms.clearLastSentTextMessageParams();
        query.getSentIntent().send(app, Activity.RESULT_OK, null);
        String text = "本月已用流量" + amount(usedMb) + "，其中免费流量" + amount(freeMb);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(query.getDestinationAddress(), text)})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        return query;
    }

    private static String amount(double mb) {
        return mb >= 1024 ? String.format(Locale.CHINA, "%.2fGB", mb / 1024)
                : String.format(Locale.CHINA, "%.2fMB", mb);
    }

    /**
     * No SMSC, SMS-DELIVER from a national number, UCS2 body.
     */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] timestamp = {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23};
        out.write(timestamp, 0, timestamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
