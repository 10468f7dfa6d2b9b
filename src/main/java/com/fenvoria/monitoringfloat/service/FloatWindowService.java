/*
 * Background service that owns three floating windows (battery/time, network speed, CPU/memory)
 * and keeps them in step with the settings screen and the system. At creation it loads the shared
 * switches and each window's on/off state from the "config" preferences, shows the enabled windows
 * and counts them in floatWindowNum; it stops itself if none are shown and autoDestroy is set. One
 * receiver, registered for app-defined actions and several system broadcasts, then routes each
 * change to the matching window. The traffic and CPU/memory windows exist only while enabled and
 * are null otherwise, while the battery/time window is always built and its visibility is tracked
 * by batteryTimeRunning.
 */
package com.fenvoria.monitoringfloat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.float_window.Float_BatteryTime;
import com.fenvoria.monitoringfloat.float_window.Float_CpuMemory;
import com.fenvoria.monitoringfloat.float_window.Float_Traffic;

import java.lang.reflect.Field;

public class FloatWindowService extends Service {
    private Float_BatteryTime float_batteryTime;
    private Float_Traffic float_traffic;
    private Float_CpuMemory float_cpuMemory;
    private MyReceiver myReceiver;
    /**
     * Tracks whether the battery/time window is shown, since that object is never null and cannot
     * signal it itself.
     */
    private boolean batteryTimeRunning;

    /**
     * Raised on each show and lowered on each dismiss in onCreate, onDestroy and the status-change
     * cases; as a static it belongs to the class, not to one service instance.
     */
    public static int floatWindowNum = 0;           //悬浮窗的个数

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * When true and no window is enabled at creation, the service stops itself right away.
     */
    public static boolean autoDestroy = true;       //自动关闭开关
    /**
     * Public statics loaded in onCreate and updated by the receiver when the matching broadcast
     * arrives.
     */
    public static boolean dragStatus;                    //是否可以拖动
    public static boolean doubleClickToCloseStatus;     //双击关闭开关
    public static boolean dragInStatusBarStatus;        //是否可以在状态栏中拖动
    /**
     * Pixel height from getStatusBarHeight, or 0 if it could not be found.
     */
    public static int statusBarHeight;                          //状态栏高度

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service has to be started instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        statusBarHeight = getStatusBarHeight();

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();

        /* 读取各个开关 */
        dragStatus = sp.getBoolean("dragStatus", true);
        doubleClickToCloseStatus = sp.getBoolean("doubleClickToClose", false);
        dragInStatusBarStatus = sp.getBoolean("dragInStatusBarStatus", false);

        // Built even when switched off, so later code can call it without null checks.
        float_batteryTime = new Float_BatteryTime(this);
        batteryTimeRunning = sp.getBoolean("batteryTime_status", false);
        if(batteryTimeRunning == true){
            float_batteryTime.show();
            // Draws the current time at once instead of waiting for the next minute tick.
            float_batteryTime.updateTime();
            floatWindowNum++;
        }

        boolean traffic_status = sp.getBoolean("traffic_status", false);
        if(traffic_status == true){
            // Created only when enabled; null marks this window as off for all later code.
            float_traffic = new Float_Traffic(this);
            float_traffic.show();
            floatWindowNum++;
        }

        boolean cpuMemory_status = sp.getBoolean("cpuMemory_status", false);
        if(cpuMemory_status == true){
            float_cpuMemory = new Float_CpuMemory(this);
            float_cpuMemory.show();
            floatWindowNum++;
        }

        if(floatWindowNum == 0 && autoDestroy == true){
            // stopSelf only requests shutdown, so onCreate carries on and registers the receiver,
            // which onDestroy later unregisters.
            stopSelf();
        }

        /* 注册广播接收器 */
        registerMyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering first keeps broadcasts from reaching windows that are about to be
        // dismissed.
        unregisterMyReceiver();

        if(batteryTimeRunning == true){
            float_batteryTime.dismiss();
            floatWindowNum--;
        }

        if(float_traffic != null){
            float_traffic.dismiss();
            floatWindowNum--;
        }
        if(float_cpuMemory != null){
            float_cpuMemory.dismiss();
            floatWindowNum--;
        }

        // Removes any foreground notification this service may hold.
        stopForeground(true);
    }

    /**
     * 注册广播接收器
     */
    private void registerMyReceiver(){
        // One filter and one receiver cover all three windows; onReceive tells the actions apart.
        IntentFilter intentFilter = new IntentFilter();

        /* 拖动状态变化 */
        intentFilter.addAction("action_dragStatusChanged");
        /* 在状态栏区域拖动变化 */
        intentFilter.addAction("action_dragInStatusBarStatusChanged");
        /* 双击关闭开关改变 */
        intentFilter.addAction("action_doubleClickToCloseStatusChanged");
        /* 背景框颜色变化 */
        intentFilter.addAction("action_bgFrameColorChanged");

        {
            /* 时间电量悬浮窗广播事件 */
            /* 开关变化 */
            intentFilter.addAction("action_batteryTime_statusChanged");
            /* 文本大小变化 */
            intentFilter.addAction("action_batteryTime_textSizeChanged");
            /* 文本颜色变化 */
            intentFilter.addAction("action_batteryTime_textColorChanged");
            /* 内容类型变化 */
            intentFilter.addAction("action_batteryTime_contentChanged");
            /* 12/24小时进制变化 */
            intentFilter.addAction("action_batteryTIme_timeBaseChanged");

            /* 需要刷新时间和电池电量的动作 */
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            // ACTION_TIME_TICK comes once a minute and only to receivers registered in code.
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at
            // once and the window is filled without waiting.
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }

        {
            /* 网速悬浮窗广播事件 */
            /* 开关变化 */
            intentFilter.addAction("action_traffic_statusChanged");
            /* 自动隐藏开关改变 */
            intentFilter.addAction("action_traffic_hideStatusChanged");
            /* 显示流量使用变化 */
            intentFilter.addAction("action_traffic_showTrafficUesd");
            /* 流量使用清空 */
            intentFilter.addAction("action_traffic_usedTrafficClear");
            /* 字体大小改变 */
            intentFilter.addAction("action_traffic_textSizeChanged");
            /* 字体颜色 */
            intentFilter.addAction("action_traffic_textColorChanged");
            /* 刷新时间改变 */
            intentFilter.addAction("action_traffic_refreshTimeChanged");
            /* 网络类型改变 */
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        {
            /* cpu/内存占用悬浮窗广播事件 */
            /* 开关变化 */
            intentFilter.addAction("action_cpuMemory_statusChanged");
            /* 字体大小 */
            intentFilter.addAction("action_cpuMemory_textSizeChanged");
            /* 字体颜色 */
            intentFilter.addAction("action_cpuMemory_textColorChanged");
            /* 内容类型 */
            intentFilter.addAction("action_cpuMemory_contentChanged");
            /* 内存显示变化 */
            intentFilter.addAction("action_cpuMemory_memoryShowChanged");
            /* 刷新时间 */
            intentFilter.addAction("action_cpuMemory_refreshTimeChanged");
        }

        // CONNECTIVITY_ACTION is sticky as well, so a traffic window created earlier in onCreate
        // gets its network type as soon as this registration happens.
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 反注册广播接收器
     */
    private void unregisterMyReceiver(){
        // unregisterReceiver throws if the receiver is not registered; onCreate always registers
        // before it returns, so there is one to remove here.
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The battery/time window always exists, so only the other two need null checks.
        float_batteryTime.orientationChanged();
        if(float_traffic != null){
            float_traffic.orientationChanged();
        }
        if(float_cpuMemory != null){
            float_cpuMemory.orientationChanged();
        }
    }

    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "action_dragStatusChanged":
                    // Each window's updateDragStatus gets -1 here, while the status-bar case below
                    // passes the previous setting as 1 or 0.
                    dragStatus = intent.getBooleanExtra("status", true);
                    float_batteryTime.updateDragStatus(-1);
                    if(float_traffic != null){
                        float_traffic.updateDragStatus(-1);
                    }
                    if(float_cpuMemory != null){
                        float_cpuMemory.updateDragStatus(-1);
                    }
                    break;
                case "action_dragInStatusBarStatusChanged": {
                    // The old value is saved before being overwritten, and it is what the windows
                    // receive: true becomes 1, false 0.
                    boolean dragInStatusBarStatus_last = dragInStatusBarStatus;

                    dragInStatusBarStatus = intent.getBooleanExtra("status", false);
                    float_batteryTime.updateDragStatus(dragInStatusBarStatus_last == true ? 1 : 0);
                    if (float_traffic != null) {
                        float_traffic.updateDragStatus(dragInStatusBarStatus_last == true ? 1 : 0);
                    }
                    if (float_cpuMemory != null) {
                        float_cpuMemory.updateDragStatus(dragInStatusBarStatus_last == true ? 1 : 0);
                    }
                }
                    break;
                case "action_doubleClickToCloseStatusChanged":
                    doubleClickToCloseStatus = intent.getBooleanExtra("status", false);
                    break;
                case "action_bgFrameColorChanged":
                {
                    // Falls back to the app's default frame colour when the extra is missing.
                    int color = intent.getIntExtra("color", getResources().getColor(R.color.acqBgFrameColor));
                    float_batteryTime.updateBgFrameColor(color);
                    if(float_traffic != null){
                        float_traffic.updateBgFrameColor(color);
                    }
                    if(float_cpuMemory != null){
                        float_cpuMemory.updateBgFrameColor(color);
                    }
                }
                    break;
                case "action_batteryTime_statusChanged":
                {
                    boolean batteryTimeStatus = intent.getBooleanExtra("status", false);
                    // Acts only on a real change, so a repeated broadcast cannot show the window
                    // twice or push floatWindowNum off by one.
                    if(batteryTimeStatus == true && batteryTimeRunning == false){
                        float_batteryTime.show();
                        float_batteryTime.updateTime();
                        floatWindowNum++;
                        batteryTimeRunning = true;
                    }
                    else if(batteryTimeStatus == false && batteryTimeRunning == true){
                        float_batteryTime.dismiss();
                        floatWindowNum--;
                        batteryTimeRunning = false;
                    }
                }
                    break;
                case Intent.ACTION_TIME_TICK:
                    float_batteryTime.updateTime();
                    break;
                case "action_batteryTime_textSizeChanged":
                {
                    // -1 marks a missing size extra, and such broadcasts are ignored.
                    int size = intent.getIntExtra("size", -1);
                    if(size != -1){
                        float_batteryTime.setTextSize(size);
                    }
                }
                    break;
                case "action_batteryTime_textColorChanged":
                {
                    int color = intent.getIntExtra("color", -1);
                    // hasExtra decides here instead of a comparison with -1, because -1 is a valid
                    // colour int (opaque white).
                    if(intent.hasExtra("color")){
                        float_batteryTime.setTextColor(color);
                    }
                }
                    break;
                case "action_batteryTime_contentChanged":
                {
                    int type = intent.getIntExtra("type", -1);
                    if(type != -1){
                        float_batteryTime.updateContentType(type);
                    }
                }
                    break;
                case "action_batteryTIme_timeBaseChanged":
                    float_batteryTime.updateTimeBase(intent.getBooleanExtra("twentyFourBase", true));
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                {
                    /* 获取电池电量 */
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // Turns level out of scale into a percentage with integer division: level 45
                    // of scale 50 gives 90.
                    int electricity = level * 100 / scale;
                    /* 获取充电状态 */
                    int status = intent.getIntExtra("status", -1);
                    // A full status is shown the same way as charging.
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL;
                    /* 刷新显示 */
                    float_batteryTime.updateBattery(electricity, isCharging);
                }
                    break;
                case "action_traffic_statusChanged":
                {
                    boolean traffic_status = intent.getBooleanExtra("status", false);
                    if(traffic_status == true && float_traffic == null){
                        // A fresh window is built on each enable and its constructor reads its
                        // settings from preferences again; disabling dismisses it and drops the
                        // reference.
                        float_traffic = new Float_Traffic(FloatWindowService.this);
                        float_traffic.show();
                        floatWindowNum++;
                    }
                    else if(traffic_status == false && float_traffic != null){
                        float_traffic.dismiss();
                        float_traffic = null;
                        floatWindowNum--;
                    }
                }
                    break;
                case "action_traffic_hideStatusChanged":
                    if(float_traffic != null){
                        float_traffic.setAutoHideStatus(intent.getBooleanExtra("status", true));
                    }
                    break;
                case "action_traffic_showTrafficUesd":
                    if(float_traffic != null){
                        // The boolean extra becomes one of the two content-type constants; a
                        // missing extra means showing the usage.
                        float_traffic.updateContentType(intent.getBooleanExtra("status", true) == true ? Float_Traffic.contentType_showTrafficUsed : Float_Traffic.contentType_notShowTrafficUsed);
                    }
                    break;
                case "action_traffic_usedTrafficClear":
                    if(float_traffic != null){
                        float_traffic.usedTrafficClear();
                    }
                    break;
                case "action_traffic_textSizeChanged":
                    if(float_traffic != null){
                        int size = intent.getIntExtra("size", -1);
                        if(size != -1){
                            float_traffic.setTextSize(size);
                        }
                    }
                    break;
                case "action_traffic_textColorChanged":
                    if(float_traffic != null){
                        int color = intent.getIntExtra("color", -1);
                        if(intent.hasExtra("color")){
                            float_traffic.setTextColor(color);
                        }
                    }
                    break;
                case "action_traffic_refreshTimeChanged":
                    if(float_traffic != null){
                        int time = intent.getIntExtra("time", -1);
                        // Only positive times are forwarded, because the traffic window divides by
                        // its refresh time on every tick.
                        if(time > 0){
                            float_traffic.setRefreshTime(time);
                        }
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Both wifi and mobile states are read from the manager rather than from the
                    // broadcast's extras.
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    /* 设备没有对应的网络时 NetworkInfo 为 null */
                    NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                    NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
                    // Mobile counts only when wifi is not connected, and a missing network counts
                    // as not connected. A connected wifi is handled by the last branch.
                    if(NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState){
                        if(float_traffic != null){
                            float_traffic.updateNetType(Float_Traffic.netType_net);
                        }
                    }
                    else if(NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState){
                        if(float_traffic != null){
                            float_traffic.updateNetType(Float_Traffic.netType_noConnect);
                        }
                    }
                    else if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState){
                        if(float_traffic != null){
                            float_traffic.updateNetType(Float_Traffic.netType_wifi);
                        }
                    }
                    break;
                case "action_cpuMemory_statusChanged":
                {
                    boolean cpuMemory_status = intent.getBooleanExtra("status", false);
                    // Same pattern as the traffic window: created on enable, dismissed and set to
                    // null on disable.
                    if(cpuMemory_status == true && float_cpuMemory == null){
                        float_cpuMemory = new Float_CpuMemory(FloatWindowService.this);
                        float_cpuMemory.show();
                        floatWindowNum++;
                    }
                    else if(cpuMemory_status == false && float_cpuMemory != null){
                        float_cpuMemory.dismiss();
                        float_cpuMemory = null;
                        floatWindowNum--;
                    }
                }
                    break;
                case "action_cpuMemory_contentChanged":
                    if(float_cpuMemory != null){
                        // A missing extra defaults to showing both CPU and memory.
                        float_cpuMemory.updateContentType(intent.getIntExtra("type", Float_CpuMemory.contentType_cpuAndMemory));
                    }
                    break;
                case "action_cpuMemory_memoryShowChanged":
                    if(float_cpuMemory != null){
                        // A missing extra defaults to memoryShowType_Size.
                        float_cpuMemory.updateMemoryShowType(intent.getIntExtra("type", Float_CpuMemory.memoryShowType_Size));
                    }
                case "action_cpuMemory_textSizeChanged":

                    if(float_cpuMemory != null){
                        // -1 marks a missing size extra, and such broadcasts are ignored.
                        int size = intent.getIntExtra("size", -1);
                        if(size != -1){
                            float_cpuMemory.setTextSize(size);
                        }
                    }
                    break;
                case "action_cpuMemory_textColorChanged":

                    if(float_cpuMemory != null){
                        // hasExtra decides, since -1 is a valid colour value.
                        int color = intent.getIntExtra("color", -1);
                        if(intent.hasExtra("color")){
                            float_cpuMemory.setTextColor(color);
                        }
                    }
                    break;
                case "action_cpuMemory_refreshTimeChanged":

                    if(float_cpuMemory != null){
                        // Missing or non-positive times are ignored.
                        int time = intent.getIntExtra("time", -1);
                        if(time > 0){
                            float_cpuMemory.setRefreshTime(time);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取状态栏高度
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        // This local statusBarHeight hides the static field of the same name; onCreate stores the
        // returned value into the static.
        int statusBarHeightId = 0, statusBarHeight = 0;
        try {
            // Loads the platform's internal dimen resource class by name and reads the resource id
            // held in its status_bar_height field.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            statusBarHeightId = (Integer) field.get(obj);
            // Converts that resource id into a pixel size for this device.
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e1) {
            // Any failure along the way leaves the height at 0, which is then returned.
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

}
