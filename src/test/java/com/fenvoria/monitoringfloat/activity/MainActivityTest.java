package com.fenvoria.monitoringfloat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsDefaultsAndStartsTheService() {
        FloatWindowService.autoDestroy = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.sw_dragStatus)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_dragInStatusBarStatus)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sw_boot)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_doubleClickToClose)).isChecked());
        assertEquals("#80000000", ((TextView) activity.findViewById(R.id.tv_bgFrameColor)).getText().toString());
        assertEquals("#FFFFFFFF", ((TextView) activity.findViewById(R.id.tv_trafficColor)).getText().toString());
        assertEquals("2s", ((TextView) activity.findViewById(R.id.tv_trafficRefreshTime)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.traffic_setting).getVisibility());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        assertFalse(FloatWindowService.autoDestroy);
    }
}
