/*
 * Tests the behaviour shared by the floating windows, using the battery/time window that setUp
 * enables. Dragging moves the window and stores its x as a fraction of screen width, and that
 * fraction places the window again after re-creation and after rotation. The drag, status-bar and
 * double-tap-to-close switches on the settings screen change the window's layout params, its type,
 * or whether taps close it. Results are read from the window manager shadow, the preferences and
 * FloatWindowService statics.
 */
package com.fenvoria.monitoringfloat.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Switch;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Float_BaseTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Phone.reset();
        Phone.config().edit().putBoolean("batteryTime_status", true).commit();
        activity = Phone.launch();
    }

    private static WindowManager.LayoutParams params(Float_Base window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static int screenWidth() {
        return Phone.app().getResources().getDisplayMetrics().widthPixels;
    }

    @Test
    public void dragMovesTheWindowAndSavesItsPlaceForNextTime() {
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        // Touch positions are in the window's own coordinates. Moving 100 right and 300 down from
        // the down point gives x 100 and y 300 less FloatWindowService.statusBarHeight.
        Phone.touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.touch(window, MotionEvent.ACTION_MOVE, 110, 310);
        Phone.touch(window, MotionEvent.ACTION_UP, 110, 310);
        assertEquals(100, params(window).x);
        assertEquals(300 - FloatWindowService.statusBarHeight, params(window).y);
        // x is stored as a share of screen width; for example, 100 / 1080 ≈ 0.0926 on a
        // 1080-pixel-wide screen.
        assertEquals(100f / screenWidth(), Phone.config().getFloat("batteryTime_x", 1f), 1e-6);

        Switch status = activity.findViewById(R.id.sw_batteryTimeStatus);
        // Turning the switch off and on removes the window and builds a new one, which must start
        // at the saved place.
        status.setChecked(false);
        status.setChecked(true);
        Phone.idle();
        assertEquals(100, params(Phone.window(Float_BatteryTime.class)).x);
    }

    @Test
    public void rotationPlacesTheWindowByItsScreenFractions() {
        // a new window stands at the right edge: x is 1 screen width
        int portrait = screenWidth();
        RuntimeEnvironment.setQualifiers("+land");
        // The service is given the new configuration directly, as the system would after rotation.
        // Landscape is wider, so a stored fraction of 1 now yields the landscape width.
        Phone.service().onConfigurationChanged(Phone.app().getResources().getConfiguration());
        assertTrue(screenWidth() > portrait);
        assertEquals(screenWidth(), params(Phone.window(Float_BatteryTime.class)).x);
    }

    @Test
    public void dragOffMakesWindowsUntouchableAndDoubleTapOff() {
        ((Switch) activity.findViewById(R.id.sw_doubleClickToClose)).setChecked(true);
        ((Switch) activity.findViewById(R.id.sw_dragStatus)).setChecked(false);
        // With dragging off, the window lets touches pass through. The test also expects
        // double-tap-to-close to be turned off in the switch, in the preferences and in the
        // service's static flag.
        Phone.idle();
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        assertTrue((params(window).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertFalse(((Switch) activity.findViewById(R.id.sw_doubleClickToClose)).isChecked());
        assertFalse(Phone.config().getBoolean("doubleClickToClose", true));
        assertFalse(FloatWindowService.doubleClickToCloseStatus);
    }

    @Test
    public void statusBarDragChangesTheTypeAndMovesYByTheBar() {
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        // Turning status-bar dragging on re-creates the window with TYPE_SYSTEM_ERROR and
        // FLAG_LAYOUT_IN_SCREEN, and its y grows by statusBarHeight. The window is looked up again
        // because the old view object is replaced.
        int y = params(window).y;
        ((Switch) activity.findViewById(R.id.sw_dragInStatusBarStatus)).setChecked(true);
        Phone.idle();
        window = Phone.window(Float_BatteryTime.class);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params(window).type);
        assertEquals(y + FloatWindowService.statusBarHeight, params(window).y);
        assertTrue((params(window).flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
    }

    @Test
    public void doubleTapClosesTheWindowAndTurnsItsSwitchOff() {
        ((Switch) activity.findViewById(R.id.sw_doubleClickToClose)).setChecked(true);
        Phone.idle();
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        // Two quick taps close the window, store its status as off, turn its switch off and bring
        // the window count back to 0.
        Phone.tap(window);
        Phone.tap(window);
        Phone.idle();
        assertNull(Phone.window(Float_BatteryTime.class));
        assertFalse(Phone.config().getBoolean("batteryTime_status", true));
        assertFalse(((Switch) activity.findViewById(R.id.sw_batteryTimeStatus)).isChecked());
        assertEquals(0, FloatWindowService.floatWindowNum);
    }

    @Test
    public void tapsASecondApartDoNotClose() throws InterruptedException {
        ((Switch) activity.findViewById(R.id.sw_doubleClickToClose)).setChecked(true);
        Phone.idle();
        Float_BatteryTime window = Phone.window(Float_BatteryTime.class);
        Phone.tap(window);
        // With a one-second real pause between the two taps, the window must still be shown
        // afterwards.
        Thread.sleep(1000);
        Phone.tap(window);
        Phone.idle();
        assertNotNull(Phone.window(Float_BatteryTime.class));
    }
}
