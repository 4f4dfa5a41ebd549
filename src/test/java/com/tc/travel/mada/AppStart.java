/*
 * Launches MainActivity as a full lifecycle under Robolectric, then calls three platform channels
 * with no arguments through its engine's Dart side. It checks that the version reply starts with
 * "Android ", that the flavor map holds the MADA channel, and that the GPS answer is a Boolean.
 */
package com.tc.travel.mada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.dart.DartSide;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: MainActivity launched as Android would, then a few calls from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = activity.getFlutterEngine().getDartSide();
        Object version = call(dart, "flutter_tc_plugin", "getPlatformVersion");
        Map<?, ?> flavors = (Map<?, ?>) call(dart, "flutter_product_flavors_plugin", "product_flavors_info");
        Object gps = call(dart, "com.ly.mada/gps", "isGpsEnabled");
        assertTrue(version.toString().startsWith("Android "));
        assertEquals("MADA", flavors.get("channelName"));
        // The channel number comes back as the string "0", not a number, so it is compared as
        // text.
        assertEquals("0", flavors.get("channelNumber"));
        assertTrue(gps instanceof Boolean);
    }

    private static Object call(DartSide dart, String channel, String method) {
        // The result is read at once, with no wait and no looper run as in Replies.await, so each
        // reply must be ready when the call returns.
        Object reply = dart.invokeMethod(channel, method, null).result();
        System.out.println(channel + " " + method + " -> " + reply);
        return reply;
    }
}
