/*
 * Battery-and-clock overlay built on Float_Base with autoRefresh off, so the base class runs no
 * refresh loop and updateDisplay, updateTime and updateBattery must be called from outside.
 * Battery values are pushed in through updateBattery and kept, so updateDisplay can redraw them
 * alongside a fresh time. Content type, 24-hour mode, text colour and text size are read from
 * preferences prefixed "batteryTime_".
 */
package com.fenvoria.monitoringfloat.float_window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;

import java.util.Calendar;

public class Float_BatteryTime extends Float_Base {
    /**
     * Stored under batteryTime_contentType. updateContentType shows the battery and charging text
     * unless the value is 0, the time unless it is 1, and the separator bar only for 2.
     */
    public final static int contentType_onlyTime = 0;
    public final static int contentType_onlyBattery = 1;
    public final static int contentType_batteryAndTime = 2;

    private int percent_last = 0;
    private boolean isCharging_last = false;

    private TextView tv_battery;
    private TextView tv_time;
    private View viewBar;
    private TextView tv_charging;
    private boolean twentyFourBase;    //24小时计时

    public Float_BatteryTime(Context context) {
        super(context, R.layout.float_batterytime, R.id.batteryTime_layout, "batteryTime", false);

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_time = (TextView) findViewById(R.id.tv_time);
        viewBar = findViewById(R.id.viewBar);
        tv_charging = (TextView) findViewById(R.id.tv_charging);

        int contentType = sp.getInt(floatFlag + "_contentType", contentType_batteryAndTime);
        updateContentType(contentType);

        twentyFourBase = sp.getBoolean(floatFlag + "_twentyFourBase", true);

        int color = sp.getInt(floatFlag + "_textColor", getResources().getColor(R.color.acqTextColor));
        setTextColor(color);

        int size = sp.getInt(floatFlag + "_textSize", MainActivity.acqTextSize);
        setTextSize(size);
    }

    public void updateBattery(int percent, boolean isCharging) {
        // Kept so updateDisplay can repeat the last reading; until the first call they are 0 and
        // not charging.
        percent_last = percent;
        isCharging_last = isCharging;

        if (isCharging) {
            tv_charging.setText(getResources().getText(R.string.charging));
        } else {
            tv_charging.setText("");
        }
        tv_battery.setText(percent + "");
    }

    public void updateTime() {
        String sTime = "";
        Calendar calendar = Calendar.getInstance();
        // HOUR runs 0 to 11, and in 12-hour mode noon and midnight show as 12.
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12;

        // In 24-hour mode HOUR_OF_DAY replaces the 12-hour value, so midnight shows 00. Example at
        // 13:05: 12-hour mode gives 01:05 and 24-hour mode gives 13:05.
        if (twentyFourBase) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }

        int minute = calendar.get(Calendar.MINUTE);

        // hour / 10 == 0 means a single digit, which gets a leading zero, so 9 becomes 09.
        if (hour / 10 == 0) {
            sTime += "0" + hour;
        } else {
            sTime += hour;
        }

        sTime += ":";

        if (minute / 10 == 0) {
            sTime += "0" + minute;
        } else {
            sTime += minute;
        }
        tv_time.setText(sTime);
    }

    public void setTextColor(int color) {
        tv_battery.setTextColor(color);
        tv_time.setTextColor(color);
        tv_charging.setTextColor(color);
        viewBar.setBackgroundColor(color);
    }

    public void setTextSize(int size) {
        tv_battery.setTextSize(size);
        tv_time.setTextSize(size);
        // The charging label is 90% of the size, truncated, so 20 gives 18; the bar height is 1.2
        // times the size, so 20 gives 24.
        tv_charging.setTextSize((int) (size * 0.9));

        ViewGroup.LayoutParams lp = viewBar.getLayoutParams();
        lp.height = (int) (size * 1.2);
        viewBar.setLayoutParams(lp);
    }

    public void updateContentType(int type) {
        // Values other than 0, 1 and 2 show both battery and time but hide the bar.
        if (type == contentType_onlyTime) {//Only time
            tv_battery.setVisibility(View.GONE);
            tv_charging.setVisibility(View.GONE);
        } else {
            tv_battery.setVisibility(View.VISIBLE);
            tv_charging.setVisibility(View.VISIBLE);
        }

        if (type == contentType_onlyBattery) {//Only battery
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
        }

        if (type == contentType_batteryAndTime) {//battery and time
            viewBar.setVisibility(View.VISIBLE);
        } else {
            viewBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDisplay() {
        updateTime();
        updateBattery(percent_last, isCharging_last);
    }

    /**
     * Redraws only the time and leaves the battery text untouched.
     */
    public void updateTimeBase(boolean twentyFourBase) {
        this.twentyFourBase = twentyFourBase;
        updateTime();
    }

}
