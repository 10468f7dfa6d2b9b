/*
 * Robolectric tests that drive the app through the Phone helper with boot, time-tick and battery
 * broadcasts and the main activity's switch. They check whether FloatWindowService stops itself,
 * whether the Float_BatteryTime window exists, and what its time, battery and charging views show.
 * Preferences set through Phone.config decide which windows should be on.
 */
package com.fenvoria.monitoringfloat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.Switch;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;
import com.fenvoria.monitoringfloat.float_window.Float_BatteryTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @Before
    public void setUp() {
        // Called before every test, so preferences and windows set by one test are meant not to
        // leak into the next.
        Phone.reset();
    }

    @Test
    public void bootStartsTheServiceWhichStopsItselfWithNoWindow() {
        Phone.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<FloatWindowService> service = Phone.runStartedService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootLeavesTheServiceAloneWhenSwitchedOff() {
        // With the "boot" preference false, the boot broadcast must start nothing, so the shadow
        // app has no started service to hand back.
        Phone.config().edit().putBoolean("boot", false).commit();
        Phone.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    @Test
    public void bootWithAWindowOnKeepsTheServiceAndShowsIt() {
        // A window preference that is on at boot gives the service something to show, so it must
        // not stop itself.
        Phone.config().edit().putBoolean("batteryTime_status", true).commit();
        Phone.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<FloatWindowService> service = Phone.runStartedService();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertNotNull(Phone.window(Float_BatteryTime.class));

        // stopped with its window, then started at the next boot with no window on
        service.destroy();
        assertNull(Phone.window(Float_BatteryTime.class));
        // The same boot path with the preference now off must end in a self-stop again, proving
        // the earlier run left nothing behind.
        Phone.config().edit().putBoolean("batteryTime_status", false).commit();
        Phone.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(Phone.runStartedService().get()).isStoppedBySelf());
    }

    @Test
    public void batteryTimeWindowShowsTimeAndBattery() {
        Phone.setZoneWhereItIs(1);
        MainActivity activity = Phone.launch();
        Switch status = activity.findViewById(R.id.sw_batteryTimeStatus);
        status.setChecked(true);
        Phone.idle();
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        assertNotNull(window);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryTime_setting).getVisibility());

        // the clock moves on by a zone, and the next tick shows it
        Phone.setZoneWhereItIs(3);
        Phone.send(new Intent(Intent.ACTION_TIME_TICK));
        // Minutes come from the current Calendar and are zero-padded, so minute 5 gives "03:05".
        assertEquals(String.format("03:%02d", Calendar.getInstance().get(Calendar.MINUTE)), Phone.text(window, R.id.tv_time));

        Phone.send(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        // The shown percentage is level over scale times 100: 45 of 50 gives 90.
        assertEquals("90", Phone.text(window, R.id.tv_battery));
        assertEquals("charging", Phone.text(window, R.id.tv_charging));

        status.setChecked(false);
        Phone.idle();
        assertNull(Phone.window(Float_BatteryTime.class));
        assertEquals(View.GONE, activity.findViewById(R.id.batteryTime_setting).getVisibility());
        // Switching the only window off must bring the service's static window count back to zero.
        assertEquals(0, FloatWindowService.floatWindowNum);
    }

    @Test
    public void chargingLabelOnlyWhileChargingOrFull() {
        Phone.config().edit().putBoolean("batteryTime_status", true).commit();
        Phone.launch();
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        // A full battery shows the same "charging" label as a charging one.
        Phone.send(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("charging", Phone.text(window, R.id.tv_charging));
        Phone.send(battery(7, 10, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("", Phone.text(window, R.id.tv_charging));
        // 7 of 10 gives 70, and a discharging status clears the charging label to an empty string.
        assertEquals("70", Phone.text(window, R.id.tv_battery));
    }

    @Test
    public void twelveHourClockShowsOneInTheAfternoon() {
        // With batteryTime_twentyFourBase false the clock is twelve-hour, so hour 13 must read as
        // "01".
        Phone.config().edit().putBoolean("batteryTime_status", true).putBoolean("batteryTime_twentyFourBase", false).commit();
        Phone.setZoneWhereItIs(13);
        Phone.launch();
        String time = Phone.text(Phone.window(Float_BatteryTime.class), R.id.tv_time);
        assertEquals(String.format("01:%02d", Calendar.getInstance().get(Calendar.MINUTE)), time);
    }

    /**
     * The extra keys "level", "scale" and "status" are the names BatteryManager uses in its
     * battery-changed broadcast.
     */
    private static Intent battery(int level, int scale, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", scale);
        intent.putExtra("status", status);
        return intent;
    }
}
