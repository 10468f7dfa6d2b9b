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

import com.fenvoria.monitoringfloat.activity.MainActivity;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * What the tests do as the phone and its user: launch the app, run the service that it asks for,
 * let time pass, touch a window and read what the window manager holds.
 */
public final class Phone {

    private static FloatWindowService service;

    private Phone() {
    }

    /** Clears the service's static state, which outlives one test in the same sandbox. */
    public static void reset() {
        FloatWindowService.floatWindowNum = 0;
        FloatWindowService.autoDestroy = true;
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

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }
}
