// Stand-in for AMap's navigation engine (a native engine for Android devices only). A plain engine:
// routes are straight segments start -> way points -> end, their length by great-circle distance and
// their time at a fixed speed; route ids from 12; one route is selected. Navigation walks the
// selected route: emulated (type 2) at the emulator speed, one step a second, or by the device's GPS
// fixes (type 1), with location and navi-info updates, lane/junction info before each turn, and the
// arrival at the end. Listeners are told on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AMapNavi {
    /** The id of the first route of a calculation. */
    private static final int FIRST_ROUTE_ID = AMapNaviPathGroup.FIRST_ROUTE_ID;
    /** Calculation errors: a start, end or way point is missing; no start given and no known position. */
    private static final int ERROR_INVALID_POINT = 3;
    private static final int ERROR_NO_LOCATION = 4;
    /** Turn icons (the index of the app's turn-icon images) for the end of a step. */
    private static final int ICON_LEFT = 2, ICON_RIGHT = 3, ICON_STRAIGHT = 9, ICON_DESTINATION = 15;
    /** Route types. */
    private static final int ROUTE_DRIVE = 1, ROUTE_RIDE = 2;
    /** Route times are reckoned at these speeds (km/h). */
    private static final double DRIVE_SPEED = 40, RIDE_SPEED = 15;
    /** Lane and junction info shows this far (m) before a turn; GPS navigation arrives this near (m). */
    private static final double CROSS_AHEAD = 150, ARRIVE_WITHIN = 20;
    private static final double EARTH_RADIUS = 6371000;

    private static AMapNavi instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ParallelRoadListener> parallelRoadListeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private AMapNaviPath naviPath;
    private long nextPathId = 1;
    private boolean useInnerVoice = true;
    private int emulatorSpeed = 60;
    private Guide guide;
    private NaviLatLng lastPosition;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) throw new AMapException("context is null");
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AMapNavi(app != null ? app : context);
        }
        return instance;
    }

    /** Stops navigation and drops the engine; the next getInstance makes a new one. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopNavi();
            instance.listeners.clear();
            instance.parallelRoadListeners.clear();
            instance = null;
        }
    }

    public static void setApiKey(Context context, String apiKey) { MapsInitializer.setApiKey(apiKey); }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) { listeners.remove(listener); }

    public void addParallelRoadListener(ParallelRoadListener listener) {
        if (listener != null && !parallelRoadListeners.contains(listener)) parallelRoadListeners.add(listener);
    }

    public void removeParallelRoadListener(ParallelRoadListener listener) { parallelRoadListeners.remove(listener); }

    /** Every calculation gives one route here: this changes nothing. */
    public void setMultipleRouteNaviMode(boolean multiple) {}

    public void setUseInnerVoice(boolean use) { useInnerVoice = use; }

    public void setUseInnerVoice(boolean use, boolean isCallBackText) { useInnerVoice = use; }

    public boolean getIsUseInnerVoice() { return useInnerVoice; }

    /** Emulated navigation speed, km/h. */
    public void setEmulatorNaviSpeed(int speed) { if (speed > 0) emulatorSpeed = speed; }

    // ----- routes -----

    /** Drive route from the first start point (none: the current position) via the way points to the first end point. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        NaviLatLng start = from == null || from.isEmpty() ? currentPosition() : from.get(0);
        return calculate(start, to == null || to.isEmpty() ? null : to.get(0), wayPoints, ROUTE_DRIVE);
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(from == null ? currentPosition() : from, to, null, ROUTE_RIDE);
    }

    /** Again from the current position (or the route's start) via the way points not yet passed. */
    public boolean reCalculateRoute(int strategy) {
        if (naviPath == null) return false;
        List<NaviLatLng> points = naviPath.getCoordList();
        int passed = guide != null ? guide.segment : 0;
        NaviLatLng start = guide != null && lastPosition != null ? lastPosition : points.get(0);
        int type = guide != null ? guide.type : 0;
        boolean done = calculate(start, points.get(points.size() - 1), points.subList(passed + 1, points.size() - 1), naviPath.getRouteType());
        if (done && type != 0) startNavi(type);
        return done;
    }

    private boolean calculate(NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints, int routeType) {
        List<NaviLatLng> points = routePoints(start, end, wayPoints);
        if (points == null) {
            AMapCalcRouteResult failure = failure(start, end);
            tell(l -> {
                l.onCalculateRouteFailure(failure.getErrorCode());
                l.onCalculateRouteFailure(failure);
            });
            return false;
        }
        paths.clear();
        naviPath = buildPath(points, routeType);
        paths.put(FIRST_ROUTE_ID, naviPath);
        int[] ids = {FIRST_ROUTE_ID};
        AMapCalcRouteResult success = new AMapCalcRouteResult(ids, 0, "success");
        tell(l -> {
            l.onCalculateRouteSuccess(ids);
            l.onCalculateRouteSuccess(success);
        });
        return true;
    }

    /** A path group of its own, apart from the navigator's routes, told to the listener given. */
    public boolean independentCalculateRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy, int transportType,
                                             AMapNaviIndependentRouteListener listener) {
        NaviLatLng start = from != null && from.getCoordinate() != null
                ? new NaviLatLng(from.getCoordinate().latitude, from.getCoordinate().longitude) : currentPosition();
        NaviLatLng end = to != null && to.getCoordinate() != null
                ? new NaviLatLng(to.getCoordinate().latitude, to.getCoordinate().longitude) : null;
        List<NaviLatLng> ways = new ArrayList<>();
        if (wayPoints != null) {
            for (NaviPoi poi : wayPoints) ways.add(poi.getCoordinate() == null ? null : new NaviLatLng(poi.getCoordinate().latitude, poi.getCoordinate().longitude));
        }
        List<NaviLatLng> points = routePoints(start, end, ways);
        if (points == null) {
            AMapCalcRouteResult failure = failure(start, end);
            main.post(() -> listener.onIndependentCalculateFail(failure));
            return false;
        }
        AMapNaviPathGroup group = new AMapNaviPathGroup(Collections.singletonList(buildPath(points, transportType == 2 ? ROUTE_RIDE : ROUTE_DRIVE)));
        main.post(() -> listener.onIndependentCalculateSuccess(group));
        return true;
    }

    public boolean selectRouteId(int routeId) {
        AMapNaviPath path = paths.get(routeId);
        if (path == null) return false;
        naviPath = path;
        return true;
    }

    public AMapNaviPath getNaviPath() { return naviPath; }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() { return new HashMap<>(paths); }

    /** Traffic is not known to the stand-in: the whole route is one stretch of unknown traffic. */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        List<AMapTrafficStatus> statuses = new ArrayList<>();
        if (naviPath != null) statuses.add(new AMapTrafficStatus(0, naviPath.getAllLength()));
        return statuses;
    }

    /** Straight routes have no parallel road: listeners are told there is none. */
    public void switchParallelRoad(int parallelType) {
        AMapNaviParallelRoadStatus none = new AMapNaviParallelRoadStatus(0, 0);
        main.post(() -> {
            for (ParallelRoadListener l : parallelRoadListeners) l.notifyParallelRoad(none);
        });
    }

    private static AMapCalcRouteResult failure(NaviLatLng start, NaviLatLng end) {
        return start == null && end != null ? new AMapCalcRouteResult(null, ERROR_NO_LOCATION, "no start point and no known position")
                : new AMapCalcRouteResult(null, ERROR_INVALID_POINT, "start, end or way point missing");
    }

    private static List<NaviLatLng> routePoints(NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints) {
        if (start == null || end == null) return null;
        List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        if (wayPoints != null) {
            for (NaviLatLng p : wayPoints) {
                if (p == null) return null;
                points.add(p);
            }
        }
        points.add(end);
        return points;
    }

    private AMapNaviPath buildPath(List<NaviLatLng> points, int routeType) {
        List<AMapNaviStep> steps = new ArrayList<>();
        double length = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            double d = distance(points.get(i), points.get(i + 1));
            length += d;
            steps.add(new AMapNaviStep(Collections.singletonList(new AMapNaviLink(Arrays.asList(points.get(i), points.get(i + 1))))));
        }
        double speed = (routeType == ROUTE_RIDE ? RIDE_SPEED : DRIVE_SPEED) / 3.6;
        return new AMapNaviPath(nextPathId++, routeType, new ArrayList<>(points), steps, (int) Math.round(length), (int) Math.round(length / speed));
    }

    /** Great-circle distance in metres. */
    static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, degrees clockwise from north. */
    static double bearing(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The last navigated position, else the device's last known fix; null when none. */
    private NaviLatLng currentPosition() {
        if (lastPosition != null) return lastPosition;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null) return new NaviLatLng(fix.getLatitude(), fix.getLongitude());
            }
        } catch (RuntimeException e) {
            // no permission or no location service: no known position
        }
        return null;
    }

    // ----- navigation -----

    /** Navigates the selected route: 1 by GPS, 2 emulated. False when there is no route. */
    public boolean startNavi(int naviType) {
        if (naviPath == null || (naviType != 1 && naviType != 2)) return false;
        stopNavi();
        guide = new Guide(naviPath, naviType);
        tell(l -> l.onStartNavi(naviType));
        guide.start();
        return true;
    }

    /** Makes the group's selected route the navigator's route (the group's routes its routes) and navigates it. */
    public boolean startNaviWithPath(int naviType, AMapNaviPathGroup pathGroup) {
        if (pathGroup == null || pathGroup.getPathCount() == 0) return false;
        paths.clear();
        for (int i = 0; i < pathGroup.getPathCount(); i++) paths.put(FIRST_ROUTE_ID + i, pathGroup.getPath(i));
        naviPath = pathGroup.getSelectedPath();
        return startNavi(naviType);
    }

    public void stopNavi() {
        if (guide != null) {
            guide.stop();
            guide = null;
        }
    }

    private void tell(Consumer<AMapNaviListener> event) {
        main.post(() -> {
            for (AMapNaviListener l : listeners) event.accept(l);
        });
    }

    /** Follows one route: where the car is on it, what to report, and the end. */
    private final class Guide implements Runnable, LocationListener {
        final AMapNaviPath path;
        final int type;
        final List<NaviLatLng> points;
        final double[] along;
        double travelled;
        int segment;
        boolean crossShown;
        boolean stopped;

        Guide(AMapNaviPath path, int type) {
            this.path = path;
            this.type = type;
            points = path.getCoordList();
            along = new double[points.size()];
            for (int i = 1; i < points.size(); i++) along[i] = along[i - 1] + distance(points.get(i - 1), points.get(i));
        }

        void start() {
            if (type == 2) {
                main.post(this);
                return;
            }
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
            } catch (RuntimeException e) {
                tell(l -> l.onGpsOpenStatus(false));
            }
        }

        void stop() {
            stopped = true;
            main.removeCallbacks(this);
            if (type == 1) {
                try {
                    ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                } catch (RuntimeException ignored) {
                    // nothing was registered
                }
            }
        }

        /** One emulated step: report where the car is, then move on by one second at the emulator speed. */
        @Override
        public void run() {
            if (stopped) return;
            double total = along[along.length - 1];
            NaviLatLng at = pointAt(Math.min(travelled, total));
            report(at, Float.NaN, emulatorSpeed, emulatorSpeed);
            if (travelled >= total) {
                arrive();
                return;
            }
            travelled += emulatorSpeed / 3.6;
            main.postDelayed(this, 1000L);
        }

        /** A GPS fix: the car is where the fix is nearest to the route. */
        @Override
        public void onLocationChanged(Location fix) {
            if (stopped) return;
            NaviLatLng at = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
            double best = Double.MAX_VALUE, bestAlong = travelled;
            for (int i = 0; i + 1 < points.size(); i++) {
                double len = along[i + 1] - along[i];
                double t = len == 0 ? 0 : Math.max(0, Math.min(1, projection(points.get(i), points.get(i + 1), at)));
                double off = distance(at, pointAt(along[i] + t * len));
                if (off < best) {
                    best = off;
                    bestAlong = along[i] + t * len;
                }
            }
            travelled = Math.max(travelled, bestAlong);
            float speed = fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0f;
            report(at, fix.hasBearing() ? fix.getBearing() : Float.NaN, speed, speed > 0 ? speed : DRIVE_SPEED);
            if (along[along.length - 1] - travelled <= ARRIVE_WITHIN) arrive();
        }

        /** Where a lies along a->b, 0 at a and 1 at b (flat approximation, fine for a route's segments). */
        private double projection(NaviLatLng a, NaviLatLng b, NaviLatLng p) {
            double k = Math.cos(Math.toRadians(a.getLatitude()));
            double bx = (b.getLongitude() - a.getLongitude()) * k, by = b.getLatitude() - a.getLatitude();
            double px = (p.getLongitude() - a.getLongitude()) * k, py = p.getLatitude() - a.getLatitude();
            return (px * bx + py * by) / (bx * bx + by * by);
        }

        private NaviLatLng pointAt(double distance) {
            int i = 0;
            while (i + 2 < points.size() && along[i + 1] <= distance) i++;
            double len = along[i + 1] - along[i];
            double t = len == 0 ? 1 : (distance - along[i]) / len;
            NaviLatLng a = points.get(i), b = points.get(i + 1);
            return new NaviLatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()), a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
        }

        /** Tells the listeners the position and the navi info; way points passed; lane and junction info before turns. */
        private void report(NaviLatLng at, float heading, float speedKmh, double infoSpeedKmh) {
            lastPosition = at;
            int now = segment;
            while (now + 2 < points.size() && along[now + 1] <= travelled) now++;
            for (int passed = segment; passed < now; passed++) {
                int wayId = passed;
                if (crossShown) hideCross();
                tell(l -> l.onArrivedWayPoint(wayId));
            }
            segment = now;
            float bearing = Float.isNaN(heading) ? (float) bearing(points.get(segment), points.get(segment + 1)) : heading;
            double total = along[along.length - 1];
            int routeLeft = (int) Math.round(Math.max(0, total - travelled));
            int stepLeft = (int) Math.round(Math.max(0, along[segment + 1] - travelled));
            double mps = infoSpeedKmh / 3.6;
            NaviInfo info = new NaviInfo(routeLeft, (int) Math.round(routeLeft / mps), stepLeft, (int) Math.round(stepLeft / mps), iconAtEndOf(segment));
            AMapNaviLocation location = new AMapNaviLocation(at, bearing, speedKmh, System.currentTimeMillis(), type == 2 ? 1 : 0,
                    segment, 0, segment);
            tell(l -> {
                l.onLocationChange(location);
                l.onNaviInfoUpdate(info);
            });
            if (!crossShown && segment + 2 < points.size() && stepLeft <= CROSS_AHEAD) showCross(iconAtEndOf(segment));
        }

        private int iconAtEndOf(int step) {
            if (step + 2 >= points.size()) return ICON_DESTINATION;
            double turn = (bearing(points.get(step + 1), points.get(step + 2)) - bearing(points.get(step), points.get(step + 1)) + 540) % 360 - 180;
            return Math.abs(turn) < 20 ? ICON_STRAIGHT : turn < 0 ? ICON_LEFT : ICON_RIGHT;
        }

        /** Two lanes; the recommended one on the side of the turn (lane arrows as the turn icons). */
        private void showCross(int icon) {
            crossShown = true;
            Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            image.eraseColor(icon == ICON_LEFT ? Color.BLUE : icon == ICON_RIGHT ? Color.RED : Color.GREEN);
            int[] lanes = {ICON_STRAIGHT, icon};
            int[] recommended = icon == ICON_LEFT ? new int[]{icon, 255} : new int[]{255, icon};
            tell(l -> {
                l.showCross(new AMapNaviCross(image));
                l.showLaneInfo(new AMapLaneInfo(lanes, recommended));
            });
        }

        private void hideCross() {
            crossShown = false;
            tell(l -> {
                l.hideCross();
                l.hideLaneInfo();
            });
        }

        private void arrive() {
            if (crossShown) hideCross();
            stop();
            if (guide == this) guide = null;
            tell(AMapNaviListener::onArriveDestination);
            if (type == 2) tell(AMapNaviListener::onEndEmulatorNavi);
        }
    }
}
