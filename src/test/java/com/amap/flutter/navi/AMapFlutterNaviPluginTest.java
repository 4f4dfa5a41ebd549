/*
 * Tests the navi plugin that MainActivity's engine registers, through its amap_flutter_navi and
 * amap_flutter_route_plan channels and its platform view. Most calls go through call(), which
 * invokes from the DartSide and then idles the main looper so posted callbacks answer before the
 * reply is read. The navigator is shared between the channels, the view and AMapNavi.getInstance.
 * tearDown destroys it and clears the plugin's static mAMapNavi so that each test starts fresh.
 * Route figures follow route(): 0.01 degree north gives 1112 m and 100 s, so 0.02 degree gives
 * 2224 m and 0.03 degree gives 3336 m.
 */
package com.amap.flutter.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.MapStyle;
import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The navi plugin's channels and view from the Dart side of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AMapFlutterNaviPluginTest {
    private static final String NAVI = "amap_flutter_navi";
    private static final String ROUTE_PLAN = "amap_flutter_route_plan";
    private MainActivity activity;
    private AMapFlutterNaviPlugin plugin;
    private DartSide dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        // The plugin instance is taken from the engine's registry so that sendRoute can be called
        // directly.
        plugin = (AMapFlutterNaviPlugin) engine.getPlugins().get(AMapFlutterNaviPlugin.class);
        dart = engine.getDartSide();
    }

    @After
    public void tearDown() {
        AMapNavi.destroy();
        // Clears the static reference after the destroy, so the next test's plugin does not keep
        // the destroyed navigator.
        AMapFlutterNaviPlugin.mAMapNavi = null;
    }

    /**
     * Assertions read the navigator's state here after channel calls have changed it, so both
     * sides must share this one instance.
     */
    private AMapNavi navi() throws AMapException { return AMapNavi.getInstance(activity); }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate; an odd count reads past the end and throws. The map is a
        // mutable HashMap so tests can put or remove entries.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** From (39.90, 116.40) north to endLat: 0.01 degree is 1112 m, 100 s at the stand-in's 40 km/h. */
    private static Map<String, Object> route(double endLat) {
        // Only the end latitude varies, so the length scales with endLat - 39.90; for example,
        // 39.91 gives 1112 m.
        return args("startLatitude", 39.90, "startLongitude", 116.40, "endLatitude", endLat, "endLongitude", 116.40);
    }

    private DartSide.Reply call(String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.invokeMethod(channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @SuppressWarnings("unchecked")
    private <T> T result(String channel, String method, Object arguments) {
        return (T) call(channel, method, arguments).result();
    }

    private Object success(String channel, String method, Object arguments) {
        // Casts the reply to a map and returns its "success" entry; this is only for methods that
        // answer with a map.
        return this.<Map<String, Object>>result(channel, method, arguments).get("success");
    }

    private static void assertError(DartSide.Reply reply, String code, String details) {
        // The envelope's toString is the failure message, so a mismatch shows what came back; null
        // details skips the details check.
        assertEquals(reply.envelope().toString(), Envelope.Kind.ERROR, reply.envelope().kind);
        assertEquals(code, reply.envelope().errorCode);
        if (details != null) assertEquals(details, reply.envelope().errorDetails);
    }

    /** The plugin's channel plans, lists, selects and navigates routes. */
    @Test
    public void naviChannelPlansSelectsAndNavigatesRoutes() throws Exception {
        assertNull(result(NAVI, "setApiKey", args("android", "key")));
        // On this channel calculateDriveRoutes answers null; the routes are then read through
        // getNaviRoutes.
        assertNull(result(NAVI, "calculateDriveRoutes", route(39.91)));
        List<Map<String, Object>> routes = result(NAVI, "getNaviRoutes", null);
        assertEquals(1, routes.size());
        assertEquals(12, routes.get(0).get("routeId"));
        assertEquals(1112, routes.get(0).get("routeLength"));
        assertEquals(100, routes.get(0).get("routeTime"));
        // Two coordinates: the straight route has just its start and end.
        assertEquals(2, ((List<?>) routes.get(0).get("coordinates")).size());
        assertEquals(true, result(NAVI, "selectRoute", args("routeId", 12)));
        assertEquals(12, (int) result(NAVI, "getRouteId", null));
        assertEquals(true, success(NAVI, "reCalculateRoute", null));
        assertNull(result(NAVI, "startDriveNavi", args("isEmulator", true)));
        assertEquals(true, success(NAVI, "changeRoute", args("routeId", 12, "isEmulator", true)));
        assertEquals(true, success(NAVI, "switchParallelRoad", args("type", 1)));
        assertNull(result(NAVI, "stopDriveNavi", null));

        // End at 39.92 is 0.02 degree north, so the first candidate is 2224 m.
        List<Map<String, Object>> candidates = result(NAVI, "getCandidateRoutes", route(39.92));
        assertEquals(2224, candidates.get(0).get("routeLength"));
        assertEquals(true, success(NAVI, "selectCandidateRoute", args("routeId", candidates.get(0).get("routeId"), "isEmulator", true)));
        // Selecting the candidate made it the navigator's current path.
        assertEquals(2224, navi().getNaviPath().getAllLength());

        assertNull(result(NAVI, "setStartPoint", args("latitude", 39.90, "longitude", 116.40)));
        assertNull(result(NAVI, "setEndPoint", args("latitude", 39.93, "longitude", 116.40)));
        // With reCalculate, the route is planned from the points set just before: 39.90 to 39.93
        // is 0.03 degree, or 3336 m.
        assertNull(result(NAVI, "startDriveNavi", args("reCalculate", true)));
        assertEquals(3336, navi().getNaviPath().getAllLength());
        assertNull(result(NAVI, "startRideNavi", null));
        assertEquals(2, navi().getNaviPath().getRouteType());
        assertNull(result(NAVI, "stopRideNavi", null));
        // Broadcast mode 2 turns the inner voice off, and setNaviSettings with broadcastMode 0
        // turns it back on.
        assertEquals(true, success(NAVI, "setBroadcastMode", args("mode", 2)));
        assertFalse(navi().getIsUseInnerVoice());
        assertEquals(true, success(NAVI, "setNaviSettings", args("broadcastMode", 0)));
        assertTrue(navi().getIsUseInnerVoice());
        assertNull(result(NAVI, "cleanNaviView", null));
        // the plugin's controller has no view: the view's methods answer errors here
        assertError(call(NAVI, "navi#waitForInit", null), "naviWaitForInit", null);
        assertError(call(NAVI, "showRouteOverview", null), "showRouteOverview", "naviView is null");
    }

    /** calculateDriveRoutes answers with the routes once calculated; selectRoute; setBroadcastMode. */
    @Test
    public void routePlanChannelCalculatesSelectsAndSetsBroadcastMode() throws Exception {
        DartSide.Reply reply = dart.invokeMethod(ROUTE_PLAN, "calculateDriveRoutes", route(39.91));
        // Unlike the navi channel, this reply stays open until the looper runs the calculation
        // callback.
        assertFalse(reply.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        List<?> routes = (List<?>) ((Map<?, ?>) reply.result()).get("routes");
        assertEquals(12, ((Map<?, ?>) routes.get(0)).get("routeId"));
        assertEquals(1112, ((Map<?, ?>) routes.get(0)).get("routeLength"));
        assertEquals(true, result(ROUTE_PLAN, "selectRoute", args("routeId", 12)));
        // No route has id 13, so selection answers false.
        assertEquals(false, result(ROUTE_PLAN, "selectRoute", args("routeId", 13)));
        assertEquals(true, result(ROUTE_PLAN, "setBroadcastMode", args("mode", 2)));
        assertFalse(navi().getIsUseInnerVoice());
        // a second calculation before the first calls back: both calls are answered
        DartSide.Reply first = dart.invokeMethod(ROUTE_PLAN, "calculateDriveRoutes", route(39.91));
        DartSide.Reply second = call(ROUTE_PLAN, "calculateDriveRoutes", route(39.92));
        // The first call is answered with an error rather than left open, and the second gets its
        // own 2224 m route.
        assertError(first, "ROUTE_PLAN_ERROR", null);
        assertEquals(2224, ((Map<?, ?>) ((List<?>) ((Map<?, ?>) second.result()).get("routes")).get(0)).get("routeLength"));
    }

    /** A disposed view no longer hears the shared navigator. */
    @Test
    public void disposedNaviViewGetsNoMoreEvents() {
        // The first view gets id 0, so its channel would be amap_flutter_navi_0; it is disposed at
        // once.
        dart.createPlatformView("com.amap.flutter.navi", args("isDriving", true)).dispose();
        assertNull(result(NAVI, "calculateDriveRoutes", route(39.91)));
        // The calculation on the shared navigator sends nothing to the disposed view's channel.
        assertTrue(dart.invokedMethods(NAVI + "_0").isEmpty());
    }

    /** A view made through its type calculates a route, navigates it emulated to the end, and tells Dart. */
    @Test
    public void naviViewForwardsNavigationEventsToArrival() throws Exception {
        // dayNightMode 2 is asserted to give MapStyle.NIGHT.
        PlatformView view = dart.createPlatformView("com.amap.flutter.navi", args("isDriving", true, "dayNightMode", 2));
        String channel = NAVI + "_0";
        // The AMapNaviView is the first child of the platform view's ViewGroup.
        AMapNaviView naviView = (AMapNaviView) ((ViewGroup) view.getView()).getChildAt(0);
        assertEquals(MapStyle.NIGHT, naviView.getViewOptions().getMapStyle());
        assertNull(result(channel, "navi#waitForInit", null));
        Map<String, Object> withTurn = route(39.91);
        withTurn.put("wayPoints", Collections.singletonList(args("latitude", 39.905, "longitude", 116.40)));
        // A waypoint at 39.905 plus an end moved east to 116.41 makes a route that turns after the
        // waypoint.
        withTurn.put("endLongitude", 116.41);
        assertNull(result(channel, "calculateDriveRoutes", withTurn));
        // Until now the view's channel has received only onCalculateRouteSuccess.
        assertEquals(Collections.singletonList("onCalculateRouteSuccess"), dart.invokedMethods(channel));

        assertNull(result(channel, "startDriveNavi", args("isEmulator", true)));
        // Three minutes of looper time is enough for the emulated drive to reach the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        List<String> events = dart.invokedMethods(channel);
        for (String event : Arrays.asList("onLocationChange", "onNaviInfoUpdate", "onTurnIconUpdate", "onShowCrossImage",
                "onShowLaneInfo", "onHideCrossImage", "onHideLaneInfo")) {
            assertTrue(event, events.contains(event));
        }
        assertEquals("onArriveDestination", events.get(events.size() - 1));
        Map<?, ?> lastInfo = null;
        // lastInfo keeps the arguments of the final onNaviInfoUpdate; at arrival its remaining
        // distance is 0.
        for (Object o : dart.received(channel)) {
            MethodCall c = (MethodCall) o;
            if (c.method.equals("onNaviInfoUpdate")) lastInfo = (Map<?, ?>) c.arguments;
            if (c.method.equals("onShowLaneInfo")) assertEquals("9|3", ((Map<?, ?>) c.arguments).get("laneBackInfo"));
        }
        assertEquals(0, lastInfo.get("routeRemainDistance"));
        assertEquals(15, lastInfo.get("iconType"));

        assertEquals(true, success(channel, "switchParallelRoad", args("type", 1)));
        assertTrue(dart.invokedMethods(channel).contains("onNotifyParallelRoad"));
        assertEquals(true, success(channel, "setDayNightMode", args("mode", 1)));
        assertEquals(MapStyle.DAY, naviView.getViewOptions().getMapStyle());
        assertEquals(true, success(channel, "setTrackingMode", args("mode", 2)));
        // Tracking mode 2 is asserted to give getNaviMode 1.
        assertEquals(1, naviView.getNaviMode());
        assertEquals(true, success(channel, "showRouteOverview", null));
        // Overview is asserted to give show mode 2.
        assertEquals(2, naviView.getShowMode());
        assertEquals(true, success(channel, "moveCamera", args("latitude", 39.9, "longitude", 116.4, "zoomLevel", 15.0)));
        assertEquals(15f, naviView.getMap().getZoomLevel(), 0f);

        assertNull(result(NAVI, "setApiKey", args("android", "key")));
        // Because the navigator is shared, sendRoute reports the route calculated through the
        // view, as the first call on amap_flutter_navi.
        plugin.sendRoute();
        MethodCall update = (MethodCall) dart.received(NAVI).get(0);
        assertEquals("onNaviRouteUpdate", update.method);
        assertEquals(2, ((List<?>) ((Map<?, ?>) update.arguments).get("steps")).size());
    }

    /** Candidates need an end point, and must exist before one is selected. */
    @Test
    public void candidateRoutesNeedAnEndAndComeBeforeSelection() {
        // Start coordinates without an end are refused; the details say that no end point was set.
        assertError(call(NAVI, "getCandidateRoutes", args("startLatitude", 39.9, "startLongitude", 116.4)),
                "getCandidateRoutes", "终点未设置");
        // No getCandidateRoutes has run in this test, so there is nothing to select.
        assertError(call(NAVI, "selectCandidateRoute", args("routeId", 12)),
                "selectCandidateRoute", "候选线路为空，请先调用 getCandidateRoutes");
    }

    /** Missing coordinates are refused on both channels; a route id that does not exist is not changed to. */
    @Test
    public void missingCoordinatesAndBadRouteIdsAreRefused() {
        Map<String, Object> noEnd = route(39.91);
        noEnd.remove("endLatitude");
        // The same missing end is refused on both channels, with a different error code on each.
        assertError(call(ROUTE_PLAN, "calculateDriveRoutes", noEnd), "INVALID_ARGUMENT", null);
        assertError(call(NAVI, "calculateDriveRoutes", noEnd), "error", null);
        assertNull(result(NAVI, "calculateDriveRoutes", route(39.91)));
        // After a valid calculation, routeId 99 matches no route, so the change fails with
        // selectRouteId failed.
        assertError(call(NAVI, "changeRoute", args("routeId", 99)), "changeRoute", "selectRouteId failed");
    }
}
