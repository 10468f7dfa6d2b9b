/*
 * Drives each option row of the settings screen and checks three effects of a change: the value
 * written to the "config" preferences, the label on the settings screen and the live floating
 * window shown by the service. setUp switches on the battery/time, traffic and CPU/memory windows
 * in preferences, then Phone.launch opens the activity and runs the service, so all three windows
 * exist. The helpers act as the user on the colour dialog, the list dialog and the size dialog's
 * seek bar, then idle the main looper so that posted updates reach the windows.
 */
package com.fenvoria.monitoringfloat.activity;

import static com.fenvoria.monitoringfloat.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.float_window.Float_Base;
import com.fenvoria.monitoringfloat.float_window.Float_BatteryTime;
import com.fenvoria.monitoringfloat.float_window.Float_CpuMemory;
import com.fenvoria.monitoringfloat.float_window.Float_Traffic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Phone.reset();
        // Content type 2 is the combined CPU and memory mode, so both text views of that window
        // are visible at the start.
        Phone.config().edit().putBoolean("batteryTime_status", true).putBoolean("traffic_status", true)
                .putBoolean("cpuMemory_status", true).putInt("cpuMemory_contentType", 2).commit();
        // Received bytes start at zero, giving the first speed sample a known baseline.
        ShadowTrafficStats.setTotalRxBytes(0);
        activity = Phone.launch();
    }

    /**
     * Opens the row's colour dialog, types the hex into the first EditText found under its decor
     * view and confirms with the positive button.
     */
    private void pickColour(int row, String hex) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Phone.find(dialog.getWindow().getDecorView(), EditText.class).setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /**
     * item is the position in the row's list dialog, not the stored value: for refresh times,
     * position 0 saves 1 and position 4 saves 5.
     */
    private void choose(int row, int item) {
        activity.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Phone.idle();
    }

    /** Drags the size dialog's bar to a fraction of its width, and lifts the finger if asked. */
    private SeekBar slide(int row, float fraction, boolean lift) {
        activity.findViewById(row).performClick();
        Phone.idle();
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // x lies on the track between the paddings: fraction 0 is its left end and 1 its right
        // end. With equal paddings, 0.5 lands on the bar's centre.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        Phone.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        // While the finger stays down, the label and the window already follow the bar. The size
        // is saved only on the up, as sizeBarStartsAtSizeLessMinimumAndSavesOnLiftOnly checks.
        Phone.touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        if (lift)
            Phone.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        Phone.idle();
        return bar;
    }

    private static TextView view(View window, int id) {
        return window.findViewById(id);
    }

    /**
     * The tests expect window text sizes in sp, so the pixel size is the size times scaledDensity;
     * for example, 50 at a scaledDensity of 1.5 gives 75 px.
     */
    private static float px(int size) {
        return size * Phone.app().getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void batteryTimeOptionsChangeTheWindow() {
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        pickColour(R.id.btn_batteryTimeColor, "#FF00FF00");
        assertEquals(0xFF00FF00, Phone.config().getInt("batteryTime_textColor", 0));
        assertEquals("#FF00FF00", text(activity, R.id.tv_batteryTimeColor));
        assertEquals(0xFF00FF00, view(window, R.id.tv_time).getCurrentTextColor());

        // A full slide gives the largest size, 50, and a slide to 0 gives the smallest, 5.
        slide(R.id.btn_batteryTimeSize, 1f, true);
        assertEquals(50, Phone.config().getInt("batteryTime_textSize", 0));
        assertEquals("50", text(activity, R.id.tv_batteryTimeSize));
        assertEquals(px(50), view(window, R.id.tv_time).getTextSize(), 0.5f);

        choose(R.id.btn_batteryTimeContent, Float_BatteryTime.contentType_onlyTime);
        assertEquals(0, Phone.config().getInt("batteryTime_contentType", -1));
        assertEquals("Time only", text(activity, R.id.tv_batteryTimeContent));
        assertEquals(View.GONE, view(window, R.id.tv_battery).getVisibility());

        // At 15:00 a 12-hour clock shows 03, which cannot be mistaken for the 24-hour 15.
        Phone.setZoneWhereItIs(15);
        choose(R.id.btn_batteryTime_timeBase, 0);
        assertFalse(Phone.config().getBoolean("batteryTime_twentyFourBase", true));
        assertEquals("12 hour", text(activity, R.id.tv_batteryTime_timeBase));
        assertEquals(String.format("03:%02d", Calendar.getInstance().get(Calendar.MINUTE)), view(window, R.id.tv_time).getText().toString());
    }

    @Test
    public void trafficOptionsChangeTheWindow() {
        Float_Traffic window = Phone.window(Float_Traffic.class);
        ((Switch) activity.findViewById(R.id.sw_trafficHideStatus)).setChecked(false);
        ((Switch) activity.findViewById(R.id.sw_trafficShowUsed)).setChecked(false);
        Phone.idle();
        // With hiding off, the window must survive 30 seconds with no traffic. That is longer than
        // the 20 quiet seconds after which Float_TrafficTest sees a window hide.
        assertFalse(Phone.config().getBoolean("traffic_hideStatus", true));
        // Turning showUsed off hides the used-data view of the window.
        assertEquals(View.GONE, view(window, R.id.tv_trafficUsedSize).getVisibility());
        Phone.wait(30);
        assertNotNull(Phone.window(Float_Traffic.class));

        pickColour(R.id.btn_trafficColor, "#FF0000FF");
        assertEquals(0xFF0000FF, view(window, R.id.tv_speed).getCurrentTextColor());
        slide(R.id.btn_trafficSize, 0f, true);
        assertEquals(5, Phone.config().getInt("traffic_textSize", 0));
        assertEquals(px(5), view(window, R.id.tv_speed).getTextSize(), 0.5f);

        // Position 0 is a 1-second refresh, so 700 bytes received within one second read as
        // 700B/s.
        choose(R.id.btn_trafficRefreshTime, 0);
        assertEquals(1, Phone.config().getInt("traffic_refreshTime", 0));
        assertEquals("1s", text(activity, R.id.tv_trafficRefreshTime));
        ShadowTrafficStats.setTotalRxBytes(700);
        Phone.wait(1);
        assertEquals("700B/s", view(window, R.id.tv_speed).getText().toString());
    }

    @Test
    public void clearingUsedDataAsksFirst() {
        Phone.config().edit().putLong("traffic_usedTrafficSize", 5000).commit();
        activity.findViewById(R.id.btn_usedTrafficClear).performClick();
        // The negative button leaves the stored total at 5000; only the positive button resets it
        // to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertEquals(5000, Phone.config().getLong("traffic_usedTrafficSize", 0));

        activity.findViewById(R.id.btn_usedTrafficClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(0, Phone.config().getLong("traffic_usedTrafficSize", -1));
    }

    @Test
    public void cpuMemoryOptionsChangeTheWindow() {
        Float_CpuMemory window = Phone.window(Float_CpuMemory.class);
        // Memory-only mode hides the CPU view, and the percent show type makes the memory text end
        // in %.
        choose(R.id.btn_cpuMemoryContent, Float_CpuMemory.contentType_onlyMemory);
        assertEquals("Memory only", text(activity, R.id.tv_cpuMemoryContent));
        assertEquals(View.GONE, view(window, R.id.tv_cpuUsed).getVisibility());

        choose(R.id.btn_cpuMemoryMemoryShowType, Float_CpuMemory.memoryShowType_percent);
        assertEquals(1, Phone.config().getInt("cpuMemory_memoryShowType", 0));
        assertEquals("Percent available", text(activity, R.id.tv_cpuMemoryMemoryShowType));
        assertTrue(view(window, R.id.tv_memory).getText().toString().endsWith("%"));

        // white is the default text colour, and a pick of it still reaches the window
        pickColour(R.id.btn_cpuMemoryColor, "#FF123456");
        pickColour(R.id.btn_cpuMemoryColor, "#FFFFFFFF");
        assertEquals(0xFFFFFFFF, view(window, R.id.tv_memory).getCurrentTextColor());

        slide(R.id.btn_cpuMemorySize, 1f, true);
        assertEquals(px(50), view(window, R.id.tv_memory).getTextSize(), 0.5f);

        choose(R.id.btn_cpuMemoryRefreshTime, 4);
        assertEquals(5, Phone.config().getInt("cpuMemory_refreshTime", 0));
        assertEquals("5s", text(activity, R.id.tv_cpuMemoryRefreshTime));
    }

    @Test
    public void frameColourChangesEveryWindow() {
        // The frame colour is one setting for every window: each Float_Base's first child takes it
        // as a ColorDrawable background, and setUp enabled three windows.
        pickColour(R.id.btn_bgFrameColor, "#0AFF00FF");
        assertEquals(0x0AFF00FF, Phone.config().getInt("bgFrameColor", 0));
        assertEquals("#AFF00FF", text(activity, R.id.tv_bgFrameColor));
        int windows = 0;
        for (View window : Phone.windows()) {
            if (window instanceof Float_Base) {
                assertEquals(0x0AFF00FF, ((ColorDrawable) ((Float_Base) window).getChildAt(0).getBackground()).getColor());
                windows++;
            }
        }
        assertEquals(3, windows);
    }

    @Test
    public void sizeBarStartsAtSizeLessMinimumAndSavesOnLiftOnly() {
        // A stored size of 20 puts the bar at progress 15, the size less the minimum of 5.
        Phone.config().edit().putInt("batteryTime_textSize", 20).commit();
        activity.findViewById(R.id.btn_batteryTimeSize).performClick();
        Phone.idle();
        assertEquals(15, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).getProgress());

        SeekBar bar = slide(R.id.btn_batteryTimeSize, 0.5f, false);
        // After a half slide with no lift, the label and the window already use the new size while
        // the stored size stays 20. Only the up writes it.
        int size = 5 + bar.getProgress();
        assertEquals("" + size, text(activity, R.id.tv_batteryTimeSize));
        assertEquals(px(size), view(Phone.window(Float_BatteryTime.class), R.id.tv_time).getTextSize(), 0.5f);
        assertEquals(20, Phone.config().getInt("batteryTime_textSize", 0));
        Phone.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertEquals(size, Phone.config().getInt("batteryTime_textSize", 0));
    }
}
