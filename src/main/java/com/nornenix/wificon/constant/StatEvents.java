/*
 * Fixed event names for the settings clicks and the two switch directions; each constant is the
 * exact string recordEvent writes to the debug log.
 */
package com.nornenix.wificon.constant;

/**
 * Event names passed to AppUtils.recordEvent.
 */
public class StatEvents {
    public static final String FLOW_SETTING_CLICK = "flow_setting_click";
    public static final String SMART_CLICK = "smart_click";
    public static final String START_SETTING_CLICK = "start_setting_click";
    public static final String OPERATOR_SETTING_CLICK = "operator_setting_click";
    public static final String USED_SETTING_CLICK = "used_setting_click";
    public static final String SWITCH_ON = "switch_on";
    public static final String SWITCH_OFF = "switch_off";
}
