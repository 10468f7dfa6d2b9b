/*
 * Tests the traffic window's speed and used-data text, driven by faked TrafficStats byte totals
 * and a faked connectivity state. Speed is the change in received plus sent bytes divided by the
 * seconds waited, and the change is added to used data only on a mobile connection. The window
 * hides when the network is lost or after twenty seconds without traffic, and the same window
 * comes back when bytes flow again.
 */
package com.fenvoria.monitoringfloat.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;

import com.fenvoria.monitoringfloat.Phone;
import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;


@RunWith(RobolectricTestRunner.class)
public class Float_TrafficTest {

    private Switch status;

    @Before
    public void setUp() {
        Phone.reset();
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /**
     * The network is set before launch so that it is in place when the window is created; then the
     * window's switch is turned on.
     */
    private Float_Traffic open(int netType) {
        connect(netType);
        MainActivity activity = Phone.launch();
        status = activity.findViewById(R.id.sw_trafficStatus);
        status.setChecked(true);
        Phone.idle();
        return Phone.window(Float_Traffic.class);
    }

    /** Sets the network that the phone has: a connectivity type, or -1 for none. */
    private static void connect(int type) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // For -1 there is no active network. The wifi and mobile entries are each marked connected
        // only when they match the chosen type.
        connectivity.setActiveNetworkInfo(type == -1 ? null : info(type, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * The totals are absolute counters, so each call sets new totals and the next sample sees
     * their difference from the previous ones.
     */
    private static void traffic(int rx, int tx, int seconds) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        Phone.wait(seconds);
    }

    @Test
    public void showsSpeedAndUsedMobileDataAndHidesWithoutNetwork() {
        Float_Traffic window = open(ConnectivityManager.TYPE_MOBILE);
        assertNotNull(window);

        traffic(6000, 0, 2);
        // 6000 bytes in 2 seconds is 3000 B/s, and 3000 / 1024 = 2.93, shown as 2.9K/s. On mobile,
        // the 6000 bytes are also added to the stored used total.
        assertEquals("2.9K/s", Phone.text(window, R.id.tv_speed));
        assertEquals(6000, Phone.config().getLong("traffic_usedTrafficSize", 0));
        assertEquals(android.text.format.Formatter.formatFileSize(Phone.app(), 6000), Phone.text(window, R.id.tv_trafficUsedSize));

        connect(-1);
        // After the connectivity broadcast and two more seconds, the window must be gone.
        Phone.send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.wait(2);
        assertNull(Phone.window(Float_Traffic.class));

        status.setChecked(false);
        Phone.idle();
        // Switching off a window that the lost network had already hidden must still bring the
        // window count to 0.
        assertEquals(0, FloatWindowService.floatWindowNum);
    }

    @Test
    public void aPhoneWithoutMobileNetworkHidesWhenItsWifiGoes() {
        open(ConnectivityManager.TYPE_WIFI);
        connect(-1);
        // With no mobile entry at all, losing wifi must still hide the window.
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Phone.send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.wait(2);
        assertNull(Phone.window(Float_Traffic.class));
    }

    @Test
    public void hidesAfterTwentyQuietSecondsAndShowsWhenTrafficComesBack() {
        Float_Traffic window = open(ConnectivityManager.TYPE_WIFI);
        traffic(100, 100, 2);
        // The last change came at 2 s. The window still shows 18 s later and is gone once 20 quiet
        // seconds have passed.
        Phone.wait(18);
        assertNotNull(Phone.window(Float_Traffic.class));
        Phone.wait(2);
        assertNull(Phone.window(Float_Traffic.class));

        traffic(300, 300, 2);
        // The same window object returns, showing (200 received + 200 sent) / 2 s = 200B/s.
        assertEquals(window, Phone.window(Float_Traffic.class));
        assertEquals("200B/s", Phone.text(window, R.id.tv_speed));
    }

    @Test
    public void wifiDataIsNotCountedAsUsed() {
        open(ConnectivityManager.TYPE_WIFI);
        traffic(5000, 5000, 2);
        assertEquals(0, Phone.config().getLong("traffic_usedTrafficSize", 0));
    }

    @Test
    public void speedUnitsCutToOneDecimal() {
        Float_Traffic window = open(ConnectivityManager.TYPE_WIFI);
        traffic(1000, 0, 2);
        assertEquals("500B/s", Phone.text(window, R.id.tv_speed));
        // The received total grows by 3,984,588 bytes, which over 2 s is 1,992,294 B/s, or
        // 1.8999996 in units of 1024 × 1024. Cutting gives 1.8M/s where rounding would give 1.9.
        traffic(1000 + 3 * 1024 * 1024 + 1024 * 1024 * 4 / 10 * 2, 0, 2);
        assertEquals("1.8M/s", Phone.text(window, R.id.tv_speed));
        // Both counters together grow by 3,996,014,412 bytes, beyond the int range. Over 2 s that
        // is about 1.86 in units of 1024³, shown as 1.8G/s.
        traffic(2000000000, 2000000000, 2);
        assertEquals("1.8G/s", Phone.text(window, R.id.tv_speed));
    }
}
