/*
 * Calls the location channel from the started app's Dart side, with GPS enabled and both location
 * permissions granted in setUp. Continuous updates are sent to Dart as locationUpdate calls until
 * stopped. A single request answers with the next position only. Refusing privacy makes
 * startUpdatingLocation fail with error code 1. Permission requests go to whichever activity the
 * plugin is bound to, so the config-change test rebinds it to another activity and checks that the
 * permission listener moves with it.
 */
package com.example.flutter_tc_plugin.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import com.tc.travel.mada.GpsFix;
import com.tc.travel.mada.MainActivity;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "com.ly.mada/lbs" from the Dart side of the started app. */
@RunWith(RobolectricTestRunner.class)
public class LBSPluginTest {
    /**
     * The channel name used both for calls and for the updates the plugin sends back to Dart.
     */
    private static final String LBS = "com.ly.mada/lbs";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    @Test
    public void updatesArePushedAsLocationUpdateUntilStopped() {
        // Privacy is agreed before updates start, and the call answers true.
        assertEquals(true, dart.invokeMethod(LBS, "setUserAgreePrivacy", Map.of("isAgree", true)).result());
        assertEquals(Map.of("success", true), dart.invokeMethod(LBS, "startUpdatingLocation", null).result());
        GpsFix.at(31.23, 121.47);
        // The first message the plugin sent to Dart on this channel is the update for this
        // position.
        MethodCall update = (MethodCall) dart.received(LBS).get(0);
        assertEquals("locationUpdate", update.method);
        Map<?, ?> map = (Map<?, ?>) update.arguments;
        // Latitude and longitude arrive as doubles, and success as a boolean.
        assertEquals(31.23, map.get("latitude"));
        assertEquals(121.47, map.get("longitude"));
        assertEquals(true, map.get("success"));
        assertNull(dart.invokeMethod(LBS, "stopUpdatingLocation", null).result());
        GpsFix.at(31.24, 121.48);
        // Still one message after stopping, so the later position was not sent.
        assertEquals(1, dart.received(LBS).size());
    }

    @Test
    public void singleLocationAnswersWithTheNextFix() {
        // Called with null arguments and no isAgree value, yet the single request below still gets
        // a position.
        dart.invokeMethod(LBS, "setUserAgreePrivacy", null);
        DartSide.Reply reply = dart.invokeMethod(LBS, "startSingleLocation", null);
        GpsFix.at(22.54, 114.06);
        // The reply carries the position as a map.
        assertEquals(114.06, ((Map<?, ?>) reply.result()).get("longitude"));
        GpsFix.at(22.55, 114.07);
        // A single request does not send updates, so a second position sends nothing to Dart.
        assertTrue(dart.received(LBS).isEmpty());
    }

    @Test
    public void withoutPrivacyAgreementUpdatesAreRefused() {
        dart.invokeMethod(LBS, "setUserAgreePrivacy", Map.of("isAgree", false));
        Map<?, ?> answer = (Map<?, ?>) dart.invokeMethod(LBS, "startUpdatingLocation", null).result();
        assertEquals(false, answer.get("success"));
        // Refusal answers success false with errorCode 1 instead of an error reply.
        assertEquals(1, answer.get("errorCode"));
    }

    private boolean askedForBackground(Activity asked) {
        // True when the last permission request on that activity included background location.
        return Arrays.asList(shadowOf(asked).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @Test
    public void authorizationAsksForegroundThenBackgroundLocation() {
        // With fine location denied, the when-in-use request must ask, and it asks for foreground
        // permissions only.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(dart.invokeMethod(LBS, "requestWhenInUseAuthorization", null).result());
        assertFalse(askedForBackground(activity));
        // With foreground location held, the always request asks for background location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dart.invokeMethod(LBS, "requestAlwaysAuthorization", null);
        assertTrue(askedForBackground(activity));
    }

    @Test
    public void afterAConfigChangeTheNewActivityIsAsked() {
        // The plugin instance the engine registered, so its binding can be swapped.
        LBSPlugin plugin = (LBSPlugin) activity.getFlutterEngine().getPlugins().get(LBSPlugin.class);
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> listeners = new ArrayList<>();
        // Detaches first, as a configuration change does, before reattaching to a new activity.
        plugin.onDetachedFromActivityForConfigChanges();
        // A minimal binding that exposes the new activity and records permission listeners in a
        // list, ignoring activity-result and new-intent listeners.
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding() {
            @Override public Activity getActivity() { return rotated; }
            @Override public Object getLifecycle() { return null; }
            @Override public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) { listeners.add(l); }
            @Override public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) { listeners.remove(l); }
            @Override public void addActivityResultListener(PluginRegistry.ActivityResultListener l) { }
            @Override public void addOnNewIntentListener(PluginRegistry.NewIntentListener l) { }
        });
        // Denied so that the request actually asks.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dart.invokeMethod(LBS, "requestWhenInUseAuthorization", null);
        // The request goes to the new activity, not the original one.
        assertNotNull(shadowOf(rotated).getLastRequestedPermission());
        // The plugin registered itself once as a permission listener on the new binding.
        assertEquals(List.of(plugin), listeners);
    }
}
