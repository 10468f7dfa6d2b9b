/*
 * Renders the whole settings screen under Robolectric with native graphics, so that its look can
 * be checked as a PNG after a plain JVM test run. The screen view is re-measured and drawn on its
 * own rather than through the window.
 */
package com.fenvoria.monitoringfloat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoria.monitoringfloat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=LaunchApp): launches MainActivity as
 * the launcher does, which starts FloatWindowService, and draws the whole settings screen to
 * target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // content is the root of the activity's layout and screen is its first child. Only screen
        // is drawn, so that it can be measured taller than the simulated window.
        View screen = ((ViewGroup) content).getChildAt(0);
        int width = content.getWidth();
        // An unspecified height lets the screen take all the height its rows need, so rows below
        // the bottom of the simulated display are drawn too.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screen.layout(0, 0, width, screen.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so white is painted first to give the
        // PNG an opaque background.
        canvas.drawColor(0xFFFFFFFF);
        screen.draw(canvas);
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settings screen drawn to target/settings.png");
    }
}
