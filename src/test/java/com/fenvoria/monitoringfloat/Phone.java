package com.fenvoria.monitoringfloat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.activity.MainActivity;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * What the tests do as the phone and its user: launch the app, run the service that it asks for,
 * let time pass, touch a window and read what the window manager holds.
 */
public final class Phone {

    private static FloatWindowService service;
    private static final TimeZone zone = TimeZone.getDefault();

    private Phone() {
    }

    /** Clears the static state that outlives one test in the same sandbox. */
    public static void reset() {
        FloatWindowService.floatWindowNum = 0;
        FloatWindowService.autoDestroy = true;
        TimeZone.setDefault(zone);
    }

    /** Makes the default zone one where it is now the given hour of the day. */
    public static void setZoneWhereItIs(int hour) {
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences config() {
        return app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Opens the settings screen as the launcher does, and runs the service that it starts. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedService();
        return activity;
    }

    /** The service that runStartedService last created. */
    public static FloatWindowService service() {
        return service;
    }

    /** Creates and starts the service that the app last asked for, as the system does. */
    public static ServiceController<FloatWindowService> runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        idle();
        service = controller.get();
        return controller;
    }

    public static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    public static <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view))
                return type.cast(view);
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The text of a TextView in a window. */
    public static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** The first view of the type below root, itself included. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }
}
