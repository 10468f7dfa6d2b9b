/*
 * Tests the CPU and memory window's text against known memory figures. Total memory comes from
 * this machine's /proc/meminfo, and available memory is faked through the ActivityManager shadow
 * as a quarter of it. The window's text is then read after it refreshes or after direct
 * updateDisplay calls.
 */
package com.fenvoria.monitoringfloat.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.widget.Switch;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class Float_CpuMemoryTest {

    private long totalMemory;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo has the form "MemTotal: N kB"; N times 1024 gives
            // bytes. The test therefore needs a Linux host.
            totalMemory = Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024;
        }
        // a quarter of this machine's memory is available
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = totalMemory / 4;
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void showsCpuUseAndAvailableMemory() {
        Phone.config().edit().putInt("cpuMemory_contentType", Float_CpuMemory.contentType_cpuAndMemory).commit();
        MainActivity activity = Phone.launch();
        Switch status = activity.findViewById(R.id.sw_cpuMemoryStatus);
        status.setChecked(true);
        Phone.idle();
        Float_CpuMemory window = Phone.window(Float_CpuMemory.class);

        // The wait lets the window refresh. The CPU share depends on the host, so only its form, a
        // whole percent, is checked.
        Phone.wait(2);
        String cpu = Phone.text(window, R.id.tv_cpuUsed);
        assertTrue(cpu, cpu.matches("\\d{1,3}%"));
        // In the default show type, available memory appears as Formatter.formatFileSize of the
        // byte count.
        assertEquals(Formatter.formatFileSize(Phone.app(), totalMemory / 4), Phone.text(window, R.id.tv_memory));

        status.setChecked(false);
        Phone.idle();
        assertNull(Phone.window(Float_CpuMemory.class));
    }

    @Test
    public void memoryAsPercentOfMemTotal() {
        Phone.config().edit().putBoolean("cpuMemory_status", true).putInt("cpuMemory_memoryShowType", Float_CpuMemory.memoryShowType_percent).commit();
        Phone.launch();
        Phone.wait(2);
        // availMem is a quarter of MemTotal, so the percent mode must show 25%. That holds only if
        // the window divides by the same MemTotal figure.
        assertEquals("25%", Phone.text(Phone.window(Float_CpuMemory.class), R.id.tv_memory));
    }

    @Test
    public void refreshesInTheSameTickKeepTheCpuText() {
        Phone.config().edit().putBoolean("cpuMemory_status", true).putInt("cpuMemory_contentType", Float_CpuMemory.contentType_onlyCPU).commit();
        Phone.launch();
        Float_CpuMemory window = Phone.window(Float_CpuMemory.class);
        // Two updates with no time between them must still leave a whole-percent CPU text, so an
        // empty interval cannot blank the value.
        window.updateDisplay();
        window.updateDisplay();
        assertTrue(Phone.text(window, R.id.tv_cpuUsed).matches("\\d{1,3}%"));
    }
}
