/*
 * Holds the action strings that carry setting changes between components as broadcasts, and each
 * constant's value is identical to its name. The constants are grouped per floating window
 * (battery/time, CPU/memory and traffic), with four at the top that carry no window prefix.
 * Float_Base builds two action names at runtime as "action_" + floatFlag + suffix, so for the
 * "batteryTime" and "cpuMemory" flags its double-tap and status broadcasts equal the matching
 * constants below.
 */
package com.fenvoria.monitoringfloat.broadcast;

/**
 * 常量   用于传递action
 */
public class BroadcastType {
    /**
     * These four names carry no per-window prefix, unlike the grouped ones below.
     */
    public final static String  action_doubleClickToCloseStatusChanged="action_doubleClickToCloseStatusChanged";
    public final static String  action_dragInStatusBarStatusChanged="action_dragInStatusBarStatusChanged";
    public final static String  action_dragStatusChanged="action_dragStatusChanged";
    public final static String  action_bgFrameColorChanged="action_bgFrameColorChanged";

    /**
     * 电量时间
     */
    public final static String  action_batteryTIme_timeBaseChanged="action_batteryTIme_timeBaseChanged";
    public final static String  action_batteryTime_contentChanged="action_batteryTime_contentChanged";
    public final static String  action_batteryTime_textSizeChanged="action_batteryTime_textSizeChanged";
    public final static String  action_batteryTime_textColorChanged="action_batteryTime_textColorChanged";
    public final static String  action_batteryTime_statusChanged="action_batteryTime_statusChanged";
    /**
     * Float_Base produces this exact string as "action_" + "batteryTime" + "_doubleClickToClose"
     * on a double-tap close, so renaming either side breaks the match.
     */
    public final static String  action_batteryTime_doubleClickToClose="action_batteryTime_doubleClickToClose";

    /**
     * CPU内存
     */
    public final static String  action_cpuMemory_contentChanged="action_cpuMemory_contentChanged";
    public final static String  action_cpuMemory_memoryShowChanged="action_cpuMemory_memoryShowChanged";
    public final static String  action_cpuMemory_textSizeChanged="action_cpuMemory_textSizeChanged";
    public final static String  action_cpuMemory_textColorChanged="action_cpuMemory_textColorChanged";
    public final static String  action_cpuMemory_refreshTimeChanged="action_cpuMemory_refreshTimeChanged";
    /**
     * Float_Base sends this name with a boolean "status" extra of false after a double-tap close
     * of the "cpuMemory" window.
     */
    public final static String  action_cpuMemory_statusChanged="action_cpuMemory_statusChanged";
    public final static String  action_cpuMemory_doubleClickToClose="action_cpuMemory_doubleClickToClose";

    /**
     * 流量
     */
    public final static String  action_traffic_refreshTimeChanged="action_traffic_refreshTimeChanged";
    public final static String  action_traffic_textSizeChanged="action_traffic_textSizeChanged";
    public final static String  action_traffic_textColorChanged="action_traffic_textColorChanged";
    public final static String  action_traffic_hideStatusChanged="action_traffic_hideStatusChanged";
    public final static String  action_traffic_statusChanged="action_traffic_statusChanged";
    public final static String  action_traffic_doubleClickToClose="action_traffic_doubleClickToClose";
    public final static String  action_traffic_showTrafficUesd="action_traffic_showTrafficUesd";
    public final static String  action_traffic_usedTrafficClear="action_traffic_usedTrafficClear";

}
