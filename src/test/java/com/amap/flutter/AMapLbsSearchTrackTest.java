/*
 * Drives three platform channels of the started app from the Dart side under Robolectric and
 * checks what the plugins send back. Each test begins with fine-location permission granted, the
 * GPS provider enabled and a fresh MainActivity. The activity's engine supplies a DartSide that
 * invokes methods and records every call the platform makes in return. Location tests feed fixes
 * through GpsFix and read the recorded locationUpdate arguments. Search tests poll the main looper
 * until enough onPOISearchDone calls have arrived. Track tests judge the outcome by querying the
 * track service through a client of their own, and by whether the shadow location manager holds
 * GPS requests.
 */
package com.amap.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import com.tc.travel.mada.GpsFix;
import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The channels com.ly.mada/amaplbs, amap_flutter_search and amap_flutter_track from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AMapLbsSearchTrackTest {
    private static final String LBS = "com.ly.mada/amaplbs", SEARCH = "amap_flutter_search", TRACK = "amap_flutter_track";
    private Context app;
    /**
     * Shadow of the system LocationManager; gathering() reads its GPS requests to tell whether a
     * started track is collecting fixes.
     */
    private ShadowLocationManager locations;
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permission and provider are set before the activity is built, so they already hold when
        // anything registered during setup() looks them up.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
    }


    /** The arguments of what the platform invoked on the channel. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> sent(String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        // dart.received yields one MethodCall per platform invocation on the channel, in order, so
        // index i of the result is the arguments of the i-th call.
        for (Object o : dart.received(channel)) out.add((Map<String, Object>) ((MethodCall) o).arguments);
        return out;
    }

    @Test
    public void amapLbsPushesFixesWhileUpdatingOnceAgreed() {
        // Agreement comes first; the refusal test shows that without it startUpdatingLocation
        // pushes nothing.
        assertEquals(true, dart.invokeMethod(LBS, "setUserAgreePrivacy", Map.of("isAgree", true)).result());
        assertTrue(dart.invokeMethod(LBS, "startUpdatingLocation", null).isDone());
        // While updating, each fix turns into one locationUpdate call, so this fix is
        // sent(LBS).get(0).
        GpsFix.at(31.23, 121.47);
        assertEquals(List.of("locationUpdate"), dart.invokedMethods(LBS));
        assertEquals(31.23, (Double) sent(LBS).get(0).get("latitude"), 1e-9);
        assertEquals(true, sent(LBS).get(0).get("success"));
        assertTrue(dart.invokeMethod(LBS, "stopUpdatingLocation", null).isDone());
        // After stopUpdatingLocation this fix adds no call, so the count stays at 1.
        GpsFix.at(31.24, 121.48);
        assertEquals(1, sent(LBS).size());
        // The reply is not awaited here: it completes with the next fix, which is also pushed as
        // the second locationUpdate (index 1).
        DartSide.Reply single = dart.invokeMethod(LBS, "startSingleLocation", null);
        GpsFix.at(31.25, 121.49);
        assertEquals(121.49, (Double) sent(LBS).get(1).get("longitude"), 1e-9);
        assertEquals(31.25, (Double) ((Map<?, ?>) single.result()).get("latitude"), 1e-9);
        // one fix only
        GpsFix.at(31.26, 121.5);
        assertEquals(2, sent(LBS).size());
    }

    @Test
    public void amapLbsRefusalAndPermissionResults() {
        // With isAgree false, the start and the fix that follow send nothing.
        dart.invokeMethod(LBS, "setUserAgreePrivacy", Map.of("isAgree", false));
        dart.invokeMethod(LBS, "startUpdatingLocation", null);
        GpsFix.at(31.23, 121.47);
        assertTrue(sent(LBS).isEmpty());
        // Answers at once; the permission was already granted in setUp.
        assertTrue(dart.invokeMethod(LBS, "requestWhenInUseAuthorization", null).isDone());
        // a failed fix (none given) is no success
        ((com.amap.flutter.map.AMapLBSPlugin) activity.getFlutterEngine().getPlugins()
                .get(com.amap.flutter.map.AMapLBSPlugin.class)).onLocationChanged(null);
        // The null location is the first call on the channel in this test, so index 0 carries
        // success false.
        assertEquals(false, sent(LBS).get(0).get("success"));
        // Any permission result in the app reaches the plugin, which leaves it to others.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Search results arrive asynchronously: the loop polls up to 500 times, 10 ms apart (about 5
     * s), and idles the main looper each round so posted results reach the channel. It stops once
     * `results` calls are recorded. The LinkedHashSet collapses repeated method names in
     * first-seen order, so the first check requires that every call was onPOISearchDone. The exact
     * count check then fails on any extra call.
     */
    private void waitForSearch(int results) throws InterruptedException {
        for (int i = 0; i < 500 && sent(SEARCH).size() < results; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("onPOISearchDone"), new ArrayList<>(new java.util.LinkedHashSet<>(dart.invokedMethods(SEARCH))));
        assertEquals(results, sent(SEARCH).size());
    }

    @SuppressWarnings("unchecked")
    private List<Object> names(int result) {
        List<Object> names = new ArrayList<>();
        for (Object poi : (List<Object>) sent(SEARCH).get(result).get("pois")) names.add(((Map<String, Object>) poi).get("name"));
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchPoiByKeywordInCity() throws InterruptedException {
        dart.invokeMethod(SEARCH, "updatePrivacyStatement", Map.of("hasContains", true, "hasShow", true, "hasAgree", true));
        // searchPoi replies at once; the pois come later through onPOISearchDone.
        assertTrue(dart.invokeMethod(SEARCH, "searchPoi", Map.of("keywords", "火车站", "city", "北京", "cityLimit", true)).isDone());
        waitForSearch(1);
        assertEquals(List.of("北京站", "北京南站"), names(0));
        assertEquals(2, sent(SEARCH).get(0).get("count"));
        assertEquals("keyword", sent(SEARCH).get(0).get("searchType"));
        assertEquals("毛家湾胡同甲13号", ((List<Map<?, ?>>) sent(SEARCH).get(0).get("pois")).get(0).get("address"));
        // the tips for what is typed so far come the same way
        dart.invokeMethod(SEARCH, "searchPoiTip", Map.of("keywords", "北京南"));
        // waitForSearch counts every call so far, so the tip result is index 1 and the keyword
        // result stays at index 0.
        waitForSearch(2);
        assertEquals(List.of("北京南站"), names(1));
    }

    @Test
    public void searchAroundGivesTheNearestWithinTheRadius() throws InterruptedException {
        dart.invokeMethod(SEARCH, "updatePrivacyStatement", Map.of("hasAgree", true));
        // No keywords, only a point, which gives searchType "around".
        dart.invokeMethod(SEARCH, "searchAround", Map.of("latitude", 39.9055, "longitude", 116.3976));
        waitForSearch(1);
        assertEquals(List.of("天安门广场", "王府井大街", "北京站"), names(0));
        assertEquals("around", sent(SEARCH).get(0).get("searchType"));
    }

    @Test
    public void searchesWithoutKeywordsOrCoordinatesSendNothingAndFailuresSayFailed() throws InterruptedException {
        dart.invokeMethod(SEARCH, "updatePrivacyStatement", Map.of("hasAgree", false));
        // Made before agreement; it is still answered, as index 0 with success false.
        dart.invokeMethod(SEARCH, "searchPoi", Map.of("keywords", "外滩"));
        dart.invokeMethod(SEARCH, "updatePrivacyStatement", Map.of("hasAgree", true));
        // Empty keywords, and then a searchAround with a latitude only, send nothing, so just two
        // calls arrive in all.
        dart.invokeMethod(SEARCH, "searchPoi", Map.of("keywords", "", "city", "上海"));
        dart.invokeMethod(SEARCH, "searchAround", Map.of("keywords", "外滩", "latitude", 31.24));
        dart.invokeMethod(SEARCH, "searchPoi", Map.of("keywords", "广州塔"));
        waitForSearch(2);
        assertEquals(false, sent(SEARCH).get(0).get("success"));
        assertEquals(List.of("广州塔"), names(1));
        // a search the service reports failed
        ((com.amap.flutter.search.AMapFlutterSearchPlugin) activity.getFlutterEngine().getPlugins()
                .get(com.amap.flutter.search.AMapFlutterSearchPlugin.class)).onPoiSearched(null, 1802);
        // Calling onPoiSearched directly with a null result and code 1802 adds a third call, with
        // the code sent as the string "1802".
        assertEquals(false, sent(SEARCH).get(2).get("success"));
        assertEquals("1802", sent(SEARCH).get(2).get("errorCode"));
    }

    /** Answers of the track service to a client of the test's own. */
    private Object[] ask(java.util.function.BiConsumer<AMapTrackClient, OnTrackListener> call) {
        // The dynamic proxy implements OnTrackListener so that whichever of its methods the client
        // calls, the first argument is kept in answer[0]. Idling the main looper lets the answer
        // arrive before return; if none comes, answer[0] stays null.
        Object[] answer = new Object[1];
        OnTrackListener l = (OnTrackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OnTrackListener.class}, (p, m, args) -> answer[0] = args[0]);
        call.accept(new AMapTrackClient(app), l);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * True while the shadow location manager holds at least one GPS request.
     */
    private boolean gathering() {
        return !locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
    }

    @Test
    public void trackByTerminalNameCreatesTheMissingTerminalAndStarts() {
        // The stream is listened to before the track is set up and started.
        assertTrue(dart.listen("amap_flutter_track_stream", null).isDone());
        assertEquals(null, dart.invokeMethod(TRACK, "setApiKey", Map.of("android", "key")).result());
        assertEquals(null, dart.invokeMethod(TRACK, "setupTrack", null).result());
        // startTrack replies null at once; finding or creating the terminal happens in later
        // callbacks, which is why the looper is idled next.
        assertEquals(null, dart.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "101", "terminalName", "car-1")).result());
        shadowOf(Looper.getMainLooper()).idle();
        // A separate client finds car-1 under service 101 with a positive tid, so startTrack
        // created the terminal.
        QueryTerminalResponse r = (QueryTerminalResponse) ask((c, l) -> c.queryTerminal(new QueryTerminalRequest(101, "car-1"), l))[0];
        assertTrue(r.getTid() > 0);
        assertTrue(gathering());
        // destroy stops gathering and drops the client: a new track needs setupTrack again
        assertEquals(null, dart.invokeMethod(TRACK, "destroy", null).result());
        // Without a new setupTrack after destroy, this start gathers nothing.
        dart.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "101", "terminalName", "car-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gathering());
        dart.invokeMethod(TRACK, "setupTrack", null);
        dart.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "101", "terminalName", "car-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gathering());
        // destroyed before the service answers: its answers start nothing
        dart.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "101", "terminalName", "car-1"));
        dart.invokeMethod(TRACK, "destroy", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The service's answers to the start were posted before destroy but run after it, and
        // still gather nothing.
        assertFalse(gathering());
    }

    @Test
    public void trackByExistingTerminalNameOrIdStarts() {
        // The terminal is created beforehand through the test's own client, and its tid is kept
        // for the start by id.
        long tid = ((AddTerminalResponse) ask((c, l) -> c.addTerminal(new AddTerminalRequest("bus-9", 102), l))[0]).getTid();
        dart.invokeMethod(TRACK, "setupTrack", null);
        dart.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "102", "terminalName", "bus-9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gathering());

        // A second MainActivity gives a second DartSide on the same channels.
        DartSide other = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartSide();
        // Removing every location listener through the real LocationManager clears the first
        // start's gathering, so only the start by id can make gathering() true again.
        locations.getLocationUpdateListeners().forEach(((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))::removeUpdates);
        assertFalse(gathering());
        other.invokeMethod(TRACK, "setupTrack", null);
        // The terminal id is passed as a string.
        other.invokeMethod(TRACK, "startTrack", Map.of("serviceId", "102", "terminalId", String.valueOf(tid)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gathering());
    }
}
