/*
 * Checks the settings activity through its life. It covers the switches and labels shown from
 * defaults or from the "config" preferences, the start of FloatWindowService on open, its stop on
 * destroy only while no floating window is counted, and the opening and closing of the help and
 * about screens. Running services are faked through the ActivityManager shadow, and the window
 * count through the static FloatWindowService.floatWindowNum. Phone.reset runs before each test
 * because those statics outlive a single test.
 */
package com.fenvoria.monitoringfloat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.reset();
    }

    /**
     * Also used by OptionsTest through a static import; it reads a label's current text.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void showsDefaultsAndStartsTheService() {
        // setup runs create, start and resume, so the activity has already asked for the service
        // before the assertions run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(checked(activity, R.id.sw_dragStatus));
        assertFalse(checked(activity, R.id.sw_dragInStatusBarStatus));
        assertTrue(checked(activity, R.id.sw_boot));
        assertFalse(checked(activity, R.id.sw_doubleClickToClose));
        // Colours are shown as hex with alpha first: the default frame is half-transparent black
        // and the default traffic text is opaque white.
        assertEquals("#80000000", text(activity, R.id.tv_bgFrameColor));
        assertEquals("#FFFFFFFF", text(activity, R.id.tv_trafficColor));
        assertEquals("2s", text(activity, R.id.tv_trafficRefreshTime));
        // The traffic option block stays hidden while traffic_status is off, which is its default.
        assertEquals(View.GONE, activity.findViewById(R.id.traffic_setting).getVisibility());

        Intent started = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // Phone.reset set autoDestroy to true before the launch, so the false seen here was
        // written while the activity opened.
        assertFalse(FloatWindowService.autoDestroy);
    }

    @Test
    public void showsSavedSettings() {
        // commit writes synchronously, so the values are stored before the activity reads them in
        // onCreate.
        Phone.config().edit().putBoolean("dragStatus", false).putBoolean("traffic_status", true)
                .putInt("batteryTime_textColor", 0x0AFF00FF).putInt("cpuMemory_contentType", 2)
                .putBoolean("batteryTime_twentyFourBase", false).putInt("traffic_refreshTime", 4).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(checked(activity, R.id.sw_dragStatus));
        assertTrue(checked(activity, R.id.sw_trafficStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.traffic_setting).getVisibility());
        // 0x0AFF00FF is shown as "#AFF00FF": the label drops the leading zero of the alpha byte
        // instead of padding to eight digits.
        assertEquals("#AFF00FF", text(activity, R.id.tv_batteryTimeColor));
        // Stored content type 2 maps to the combined CPU and memory label, twentyFourBase false
        // gives "12 hour", and refresh time 4 is shown with an "s" suffix.
        assertEquals("CPU and memory", text(activity, R.id.tv_cpuMemoryContent));
        assertEquals("12 hour", text(activity, R.id.tv_batteryTime_timeBase));
        assertEquals("4s", text(activity, R.id.tv_trafficRefreshTime));
    }

    /**
     * Makes ActivityManager list FloatWindowService as running. The destroy and relaunch checks
     * below depend on the activity seeing it in that list.
     */
    private static void serviceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(Phone.app(), FloatWindowService.class);
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void leavingStopsTheServiceWithNoWindow() {
        // The service is created from the activity's own start request before it is listed as
        // running, so destroy has a real service to stop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.runStartedService();
        serviceRuns();
        // floatWindowNum is still 0 from Phone.reset, so destroy must stop the service and
        // unregister every receiver whose class is nested in MainActivity.
        controller.destroy();
        assertEquals(FloatWindowService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        for (ShadowApplication.Wrapper receiver : shadowOf(Phone.app()).getRegisteredReceivers())
            assertNotSame(MainActivity.class, receiver.getBroadcastReceiver().getClass().getEnclosingClass());
    }

    @Test
    public void leavingKeepsTheServiceWhileAWindowShows() {
        Phone.config().edit().putBoolean("cpuMemory_status", true).commit();
        serviceRuns();
        // One counted window is what keeps the service alive after the activity goes.
        FloatWindowService.floatWindowNum = 1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the running service is not started again
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        controller.destroy();
        assertNull(shadowOf(Phone.app()).getNextStoppedService());
    }

    @Test
    public void helpAndAboutOpenAndTheirBackImageCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_cannotShowFloat).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        CannotShowActivity helpScreen = Robolectric.buildActivity(CannotShowActivity.class, help).setup().get();
        ViewGroup page = (ViewGroup) helpScreen.findViewById(R.id.btn_back_activity).getParent();
        // The help text is the second child of the container that holds the back image, so the
        // test reaches it by position.
        assertEquals(helpScreen.getText(R.string.cannotShowHelp), ((TextView) page.getChildAt(1)).getText());
        helpScreen.findViewById(R.id.btn_back_activity).performClick();
        assertTrue(helpScreen.isFinishing());

        activity.findViewById(R.id.btn_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutScreen.findViewById(R.id.btn_back_activity).performClick();
        assertTrue(aboutScreen.isFinishing());
    }
}
