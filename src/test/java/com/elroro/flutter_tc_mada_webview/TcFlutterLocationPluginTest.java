/*
 * Exercises the location channel that Dart reaches through the started main activity:
 * authorizationStatus, and startLocated, whose reply stays pending until a permission answer and
 * then a position arrive. With locationAlert true the activity requests fine location under code
 * 100, and the answer is fed back through MainActivity.onRequestPermissionsResult. With
 * locationAlert false and no permission, the reply is error 1001 and nothing is asked. Error 1002
 * covers two cases: every provider switched off, or no position between 29 and 31 seconds after
 * the request. setUp gives each test a new activity with the GPS provider enabled.
 */
package com.elroro.flutter_tc_mada_webview;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.tc.travel.mada.GpsFix;
import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TcFlutterLocationPluginTest {
    /**
     * The channel name that the Dart side uses for every call here.
     */
    private static final String CH = "flutter.location.manager.channel";
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        // GPS is switched on in the shadow location manager so a position can arrive;
        // noFixAnswersError1002 turns the providers off again.
        shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private DartSide.Reply startLocated(boolean locationAlert) {
        Map<String, Object> args = new HashMap<>();
        args.put("locationAlert", locationAlert);
        // Returns a reply handle at once, and tests check isDone or result later because the
        // answer may wait on a permission or a position.
        return dart.invokeMethod(CH, "startLocated", args);
    }

    private static Map<String, String> answer(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Pairs consecutive arguments as key and value. For example,
        // ("lon","121.47","lat","31.23") gives {lon=121.47, lat=31.23}. An odd count throws on the
        // missing value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }


    /** Dart asks; with locationAlert the activity asks the user; the answer comes back through MainActivity. */
    private ShadowActivity.PermissionsRequest asked() {
        // Reads the activity's last permission request, which must use code 100 and list fine
        // location first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        return request;
    }

    @Test
    public void startLocatedAsksThenAnswersAFix() {
        // Before any grant the status is false.
        assertEquals(false, dart.invokeMethod(CH, "authorizationStatus", null).result());
        DartSide.Reply reply = startLocated(true);
        ShadowActivity.PermissionsRequest request = asked();
        // The reply stays open while the permission question is unanswered.
        assertFalse(reply.isDone());

        // Granting in the shadow application comes first, so later permission checks see it. The
        // int array passed to the callback does not change the granted state by itself.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once the request is answered, the listener must have removed itself from the shared
        // helper's list.
        assertTrue(TcFlutterWebviewHelp.getInstance().permissionsResultListeners.isEmpty());
        GpsFix.at(31.23, 121.47);
        // Coordinates come back as strings under the keys lon and lat.
        assertEquals(answer("lon", "121.47", "lat", "31.23"), reply.result());
        assertEquals(true, dart.invokeMethod(CH, "authorizationStatus", null).result());

        // granted already: no question, the next fix answers
        reply = startLocated(false);
        // With the permission already held, the next position answers without a new request.
        GpsFix.at(22.5, 114.05);
        assertEquals(answer("lon", "114.05", "lat", "22.5"), reply.result());
    }

    @Test
    public void approximateLocationOnlyStillLocates() {
        DartSide.Reply reply = startLocated(true);
        ShadowActivity.PermissionsRequest request = asked();
        // Only coarse location is granted, like a user who picks approximate location, and the
        // first result is reported as denied.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GpsFix.at(31.23, 121.47);
        assertEquals(answer("lon", "121.47", "lat", "31.23"), reply.result());
    }

    @Test
    public void noFixAnswersError1002() {
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // every provider switched off
        for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
        assertEquals(answer("error", "1002"), startLocated(false).result());

        // GPS on but no fix within 30 s
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DartSide.Reply reply = startLocated(false);
        // The looper runs on virtual time. After 29 s the reply is still open, and 2 s more pass
        // the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(reply.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(answer("error", "1002"), reply.result());
    }

    @Test
    public void deniedLocationAnswersError1001() {
        // Without permission and with locationAlert false, no question is asked and 1001 comes
        // back at once.
        assertEquals(answer("error", "1001"), startLocated(false).result());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        DartSide.Reply reply = startLocated(true);
        ShadowActivity.PermissionsRequest request = asked();
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying all three resolves the pending reply with 1001 and, as after a grant, removes
        // the listener.
        assertEquals(answer("error", "1001"), reply.result());
        assertTrue(TcFlutterWebviewHelp.getInstance().permissionsResultListeners.isEmpty());
    }
}
