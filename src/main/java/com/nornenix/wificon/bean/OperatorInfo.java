/*
 * Holds one card's slot, detected carrier name, query number and query text, and reads and writes
 * the card's settings in a preference file named after the slot. The constructor picks the number
 * and query text from SERVICES by the saved operator name. Every setter writes straight through,
 * so any OperatorInfo built for the same slot sees the same values.
 */
package com.nornenix.wificon.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * One SIM card: its slot, the operator detected on it, the operator's query number and text, and
 * the card's saved settings (SharedPreferences keyed by the sim index). The blank OperatorInfo()
 * stands for "no card": its number is empty, so nothing can be queried for it.
 */
public class OperatorInfo implements Serializable {
    /**
     * Operator, service number and query text.
     */
    private static final String[][] SERVICES = {{"移动", "10086", "CXLL"}, {"联通", "10010", "CXLL"},
            {"电信", "10001", "108"}};

    /**
     * Selects the preference file; the blank instance leaves it at 0, so it shares slot 0's file.
     */
    private int simIndex;
    private String detectedOperator = "";
    private String number = "";
    private String quota = "";

    public OperatorInfo() {
    }

    /**
     * The number and query text follow the card's operator name as saved.
     */
    public OperatorInfo(Context context, int simIndex, String detectedOperator) {
        this.simIndex = simIndex;
        // Null becomes empty, so getOperatorName never falls back to null and the contains test
        // below never gets it; SimManager builds cards with null here.
        this.detectedOperator = detectedOperator == null ? "" : detectedOperator;
        String name = getOperatorName(context);
        // There is no break, so if the name contains more than one operator in SERVICES, the last
        // one wins; no match leaves number and quota empty, which keeps the card out of queries.
        for (String[] service : SERVICES) {
            if (name.contains(service[0])) {
                number = service[1];
                quota = service[2];
            }
        }
    }

    public int getSimIndex() {
        return simIndex;
    }

    public String getNumber() {
        return number;
    }

    public String getQuota() {
        return quota;
    }

    public String getDetectedOperator() {
        return detectedOperator;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sim_card_" + simIndex, Context.MODE_PRIVATE);
    }

    private double getDouble(Context context, String key, double defaultValue) {
        // SharedPreferences has no double type, so the value travels as its exact long bits, and
        // the default is encoded the same way.
        return Double.longBitsToDouble(prefs(context).getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    private void putDouble(Context context, String key, double value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public double getMonthFlow(Context context) {
        return getDouble(context, "month_flow", 0);
    }

    public void setMonthFlow(Context context, double value) {
        putDouble(context, "month_flow", value);
    }

    public double getFreeUsed(Context context) {
        return getDouble(context, "free_used", 0);
    }

    public void setFreeUsed(Context context, double value) {
        putDouble(context, "free_used", value);
    }

    public boolean isSwitchOn(Context context) {
        return prefs(context).getBoolean("switch_on", false);
    }

    public void setSwitchOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("switch_on", on).apply();
    }

    public double getMonthPackage(Context context) {
        return getDouble(context, "month_package", 0);
    }

    public void setMonthPackage(Context context, double value) {
        putDouble(context, "month_package", value);
    }

    public int getStartDay(Context context) {
        return prefs(context).getInt("start_day", 1);
    }

    public void setStartDay(Context context, int day) {
        prefs(context).edit().putInt("start_day", day).apply();
    }

    public boolean isNightFreeEnabled(Context context) {
        return prefs(context).getBoolean("night_free", false);
    }

    public void setNightFreeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("night_free", enabled).apply();
    }

    public double getNightFreePackage(Context context) {
        // 30 when never set, while the flow values above default to 0.
        return getDouble(context, "night_free_package", 30);
    }

    public void setNightFreePackage(Context context, double value) {
        putDouble(context, "night_free_package", value);
    }

    public String getNightStart(Context context) {
        // Times are stored as text in the TimePicker form, an hour without a leading zero then a
        // two-digit minute, as in the defaults.
        return prefs(context).getString("night_start", "22:30");
    }

    public void setNightStart(Context context, String time) {
        prefs(context).edit().putString("night_start", time).apply();
    }

    public String getNightEnd(Context context) {
        return prefs(context).getString("night_end", "7:30");
    }

    public void setNightEnd(Context context, String time) {
        prefs(context).edit().putString("night_end", time).apply();
    }

    public String getProvinceCity(Context context) {
        return prefs(context).getString("province_city", "");
    }

    public void setProvinceCity(Context context, String provinceCity) {
        prefs(context).edit().putString("province_city", provinceCity).apply();
    }

    public String getOperatorName(Context context) {
        // Until an operator is chosen by hand, the carrier name from the system is used.
        return prefs(context).getString("operator_name", detectedOperator);
    }

    public void setOperatorName(Context context, String name) {
        prefs(context).edit().putString("operator_name", name).apply();
    }
}
