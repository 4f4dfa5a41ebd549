package com.tc.travel.mada;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test helper: once every request interval in the app (10 s at most) has passed, the device's GPS
 * reports a fix stamped with the clock, so each listener that still asks gets it; then the main
 * looper runs.
 */
public final class GpsFix {
    private GpsFix() {}

    public static void at(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
