/*
 * Connects Flutter method-channel calls to the AMap navigation SDK. doMethodCall switches on the
 * call name, reads typed arguments, then drives the shared AMapNavi instance or the AMapNaviView,
 * and answers through the Result, usually with null, a bare boolean or a {"success": ...} map. The
 * controller keeps state between calls: points stored by one call are read by later route and
 * navigation calls, the emulator flag can persist, and the path group that getCandidateRoutes
 * obtains is what selectCandidateRoute later picks from. So setStartPoint and setEndPoint, or
 * calculateDriveRoutes, should come before startDriveNavi or startRideNavi, and getCandidateRoutes
 * before selectCandidateRoute. View settings follow one pattern: read the view's options (or make
 * new ones when it has none), change them, and pass them back through setViewOptions.
 */
package com.amap.flutter.navi.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.MapStyle;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.flutter.map.MyMethodCallHandler;
import com.amap.flutter.map.utils.LogUtil;
import com.amap.flutter.navi.utils.Const;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviController implements MyMethodCallHandler {
    private static final String CLASS_NAME = "NaviController";
    private static boolean hasStarted = false;
    private final MethodChannel methodChannel;
    private final AMapNaviView naviView;
    private final AMapNavi aMapNavi;
    /**
     * Emulator flag shared across calls. startDriveNavi and startRideNavi overwrite it only when
     * the call carries "isEmulator", so an earlier value carries into later drive starts.
     * changeRoute and selectCandidateRoute read their own argument and leave this field unchanged.
     * It is public, so the owner can also set it.
     */
    public boolean isEmulator;
    /**
     * End point written by setEndPoint and calculateDriveRoutes and null until one of them runs.
     * startDriveNavi and startRideNavi read it as is, and getCandidateRoutes falls back to it when
     * the call gives no end coordinates.
     */
    protected NaviLatLng mEndLatlng = null;
    /**
     * Start point written by setStartPoint and calculateDriveRoutes and read by startDriveNavi and
     * startRideNavi. getCandidateRoutes never reads it; it takes its start only from the call's
     * arguments.
     */
    protected NaviLatLng mStartLatlng = null;
    /**
     * Replaced on every successful independent calculation, even by a null group.
     * selectCandidateRoute refuses to run while it is null and otherwise picks from whichever
     * group arrived last.
     */
    private AMapNaviPathGroup candidatePathGroup; // 保存候选线路组，用于后续选择
    private boolean mapLoaded = false;
    private MethodChannel.Result mapReadyResult;

    /**
     * Stores the three collaborators exactly as given, and any of them may be null. Each call
     * branch checks the one it needs before use. Most branches reply with an error naming the null
     * one; setNaviSettings instead skips the settings that need it.
     */
    public NaviController(MethodChannel methodChannel, AMapNaviView naviView, AMapNavi aMapNavi) {
        this.methodChannel = methodChannel;
        this.naviView = naviView;
        this.aMapNavi = aMapNavi;
    }

    /**
     * The ids come from Const.METHOD_ID_LIST_FOR_NAVI. A call whose name matches no case in
     * doMethodCall falls to the default branch and is answered with notImplemented.
     */
    @Override
    public String[] getRegisterMethodIdArray() {
        return Const.METHOD_ID_LIST_FOR_NAVI;
    }

    /**
     * Every branch except getCandidateRoutes answers the Result before returning;
     * getCandidateRoutes answers later from its route listener. Missing collaborators or arguments
     * produce error(code, message, detail), where the code is usually the method name and the
     * detail says what was null.
     */
    @Override
    public void doMethodCall(final MethodCall methodCall, final MethodChannel.Result result) {
        LogUtil.i(CLASS_NAME, "doMethodCall===>" + methodCall.method);
        switch (methodCall.method) {
            // aMapNavi and naviView are final and set only in the constructor, so this answer
            // never changes for a given controller: success when both were non-null, otherwise an
            // error.
            case "navi#waitForInit":
                LogUtil.i(CLASS_NAME, "METHOD_NAVI_WAIT_FOR_INIT==> aMapNavi=" + (aMapNavi != null) + ", naviView=" + (naviView != null));
                if (aMapNavi != null && naviView != null) {
                    LogUtil.i(CLASS_NAME, "METHOD_NAVI_WAIT_FOR_INIT==> 初始化成功");
                    result.success(null);
                } else {
                    LogUtil.w(CLASS_NAME, "METHOD_NAVI_WAIT_FOR_INIT==> 初始化失败, aMapNavi=" + (aMapNavi != null) + ", naviView=" + (naviView != null));
                    result.error("naviWaitForInit", "naviWaitForInit error", "aMapNavi or naviView is null");
                }
                break;
            case "cleanNaviView":
                //todo 清理导航view
                result.success(null);
                break;
            // The reply is success even when setApiKey skips the key, so a missing context or
            // empty key is not reported back to Flutter.
            case "setApiKey":
                this.setApiKey((Map) methodCall.arguments);
                result.success(null);
                break;
            // Only stores the point and replaces any earlier one; nothing is calculated until a
            // drive, ride or candidate-route call reads it.
            case "setStartPoint":
                this.mStartLatlng = new NaviLatLng(methodCall.<Double>argument("latitude"), methodCall.<Double>argument("longitude"));
                result.success(null);
                break;
            // Only stores the point; getCandidateRoutes can later use it when its own end
            // arguments are absent.
            case "setEndPoint":
                this.mEndLatlng = new NaviLatLng(methodCall.<Double>argument("latitude"), methodCall.<Double>argument("longitude"));
                result.success(null);
                break;
            // Wraps the stored start and end points in one-element lists and uses an empty
            // waypoint list. Success is replied at once, without checking what calculateDriveRoute
            // or startNavi return, and before any route result arrives.
            case "startDriveNavi":
                if (null != aMapNavi) {
                    List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
                    List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
                    ArrayList<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();
                    sList.add(this.mStartLatlng);
                    eList.add(this.mEndLatlng);
                    if (null != methodCall.argument("isEmulator")) {
                        isEmulator = methodCall.<Boolean>argument("isEmulator");
                    }
                    // 检查是否需要重新计算路线
                    boolean reCalculate = methodCall.argument("reCalculate") != null 
                            ? methodCall.<Boolean>argument("reCalculate") : false;
                    // A missing "reCalculate" counts as false. A plain call therefore only starts
                    // navigation and relies on a route requested earlier, for example by
                    // calculateDriveRoutes, while true stops any navigation and requests a fresh
                    // route.
                    if (reCalculate) {
                        LogUtil.i(CLASS_NAME, "[NaviDebug] 🚗 计算路线");
                        // 重置导航并重新计算路线
                        aMapNavi.stopNavi();
                        // This path ignores any "strategy" argument: the tactic is fixed at 0 and
                        // waypoints are empty, unlike calculateDriveRoutes, where the strategy
                        // defaults to 10 and waypoints come from the call.
                        int mRouteCalcTactics = 0;
                        aMapNavi.calculateDriveRoute(sList, eList, mWayPointList, mRouteCalcTactics);
                    } else {
                        // Navigation type is 2 when the isEmulator field is set and 1 otherwise;
                        // the field may still hold a value from an earlier call.
                        aMapNavi.startNavi(isEmulator ? 2 : 1);
                    }
                    result.success(null);
                } else {
                    result.error("startNavi", "startNavi error", "aMapNavi is null");
                }
                break;
            // stopDriveNavi and stopRideNavi make the identical aMapNavi.stopNavi() call and
            // differ only in the case name.
            case "stopDriveNavi":
                if (null != aMapNavi) {
                    aMapNavi.stopNavi();
                    result.success(null);
                } else {
                    result.error("stopNavi", "stopNavi error", "aMapNavi is null");
                }
                break;
            // Only requests a ride route between the stored points. Unlike startDriveNavi, this
            // branch makes no startNavi call, and the emulator flag it reads is only stored in the
            // field.
            case "startRideNavi":
                if (null != aMapNavi) {
                    if (null != methodCall.argument("isEmulator")) {
                        isEmulator = methodCall.<Boolean>argument("isEmulator");
                    }
                    aMapNavi.calculateRideRoute(mStartLatlng, mEndLatlng);
                    result.success(null);
                } else {
                    result.error("startNavi", "startNavi error", "aMapNavi is null");
                }
                break;
            case "stopRideNavi":
                if (null != aMapNavi) {
                    aMapNavi.stopNavi();
                    result.success(null);
                } else {
                    result.error("stopNavi", "stopNavi error", "aMapNavi is null");
                }
                break;
            
            // --- 地图移动 ---
            case "moveCamera":
                if (null != naviView) {
                    Double latitude = methodCall.argument("latitude");
                    Double longitude = methodCall.argument("longitude");
                    Double zoomLevel = methodCall.argument("zoomLevel");
                    
                    if (latitude != null && longitude != null) {
                        AMap aMap = naviView.getMap();
                        if (aMap != null) {
                            LatLng latLng = new LatLng(latitude, longitude);
                            if (zoomLevel != null) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel.floatValue()));
                                LogUtil.i(CLASS_NAME, "moveCamera: 移动地图到 (" + latitude + ", " + longitude + "), zoom=" + zoomLevel);
                            } else {
                                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                                LogUtil.i(CLASS_NAME, "moveCamera: 移动地图到 (" + latitude + ", " + longitude + ")");
                            }
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("success", true);
                            result.success(resultMap);
                        } else {
                            result.error("moveCamera", "moveCamera error", "aMap is null");
                        }
                    } else {
                        result.error("moveCamera", "moveCamera error", "latitude or longitude is null");
                    }
                } else {
                    result.error("moveCamera", "moveCamera error", "naviView is null");
                }
                break;
            
            // --- 路线选择 ---
            case "selectRoute":
                if (null != aMapNavi) {
                    Integer routeId = methodCall.argument("routeId");
                    if (routeId != null) {
                        boolean success = aMapNavi.selectRouteId(routeId);
                        LogUtil.i(CLASS_NAME, "selectRoute: routeId=" + routeId + ", success=" + success);
                        result.success(success);
                    } else {
                        result.error("selectRoute", "selectRoute error", "routeId is null");
                    }
                } else {
                    result.error("selectRoute", "selectRoute error", "aMapNavi is null");
                }
                break;
            
            // --- 切换路线并重新开始导航 ---
            case "changeRoute":
                if (null != aMapNavi) {
                    Integer changeRouteId = methodCall.argument("routeId");
                    Boolean changeEmulator = methodCall.argument("isEmulator");
                    boolean useEmulator = changeEmulator != null ? changeEmulator : false;
                    if (changeRouteId != null) {
                        try {
                            LogUtil.i(CLASS_NAME, "changeRoute: 开始切换路线, routeId=" + changeRouteId + ", isEmulator=" + useEmulator);
                            aMapNavi.stopNavi();
                            LogUtil.i(CLASS_NAME, "changeRoute: 已停止导航");
                            try {
                                Thread.sleep(200L);
                            } catch (InterruptedException e) {
                                LogUtil.e(CLASS_NAME, "changeRoute: sleep interrupted", e);
                            }
                            boolean selected = aMapNavi.selectRouteId(changeRouteId);
                            LogUtil.i(CLASS_NAME, "changeRoute: 选择路线结果=" + selected);
                            if (selected) {
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    LogUtil.e(CLASS_NAME, "changeRoute: sleep interrupted", e);
                                }
                                int naviType = useEmulator ? 2 : 1;
                                aMapNavi.startNavi(naviType);
                                LogUtil.i(CLASS_NAME, "changeRoute: 已重新开始导航, naviType=" + naviType);
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("success", true);
                                result.success(resultMap);
                            } else {
                                result.error("changeRoute", "changeRoute error", "selectRouteId failed");
                            }
                        } catch (Exception e) {
                            LogUtil.e(CLASS_NAME, "changeRoute: 切换路线异常", e);
                            result.error("changeRoute", "changeRoute error", e.getMessage());
                        }
                    } else {
                        result.error("changeRoute", "changeRoute error", "routeId is null");
                    }
                } else {
                    result.error("changeRoute", "changeRoute error", "aMapNavi is null");
                }
                break;
            
            // --- 切换主辅路 ---
            case "switchParallelRoad":
                if (null != aMapNavi) {
                    Integer type = methodCall.argument("type");
                    int switchType = type != null ? type : 0;
                    aMapNavi.switchParallelRoad(switchType);
                    LogUtil.i(CLASS_NAME, "switchParallelRoad: type=" + type);
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("success", true);
                    result.success(resultMap);
                } else {
                    result.error("switchParallelRoad", "switchParallelRoad error", "aMapNavi is null");
                }
                break;
            
            // Overwrites both stored points from the arguments, so later startDriveNavi calls use
            // these coordinates. The four coordinates are assigned to primitive doubles, so each
            // one must be present. Strategy defaults to 10. Success is replied as soon as the
            // request is made; the resulting routes are read later through getNaviRoutes or
            // getRouteId.
            case "calculateDriveRoutes":
                if (null != aMapNavi) {
                    double startLat = methodCall.argument("startLatitude");
                    double startLon = methodCall.argument("startLongitude");
                    double endLat = methodCall.argument("endLatitude");
                    double endLon = methodCall.argument("endLongitude");
                    Integer strategy = methodCall.argument("strategy");
                    int calculateStrategy = strategy != null ? strategy : 10;
                    
                    mStartLatlng = new NaviLatLng(startLat, startLon);
                    mEndLatlng = new NaviLatLng(endLat, endLon);
                    
                    List<NaviLatLng> sList = new ArrayList<>();
                    List<NaviLatLng> eList = new ArrayList<>();
                    List<NaviLatLng> wayPointList = new ArrayList<>();
                    sList.add(mStartLatlng);
                    eList.add(mEndLatlng);
                    
                    // Each waypoint map needs Double "latitude" and "longitude" entries, which are
                    // cast and unboxed. List order becomes the order passed to the SDK; for
                    // example [{latitude: 39.9, longitude: 116.4}] adds one NaviLatLng(39.9,
                    // 116.4).
                    List<Map> wayPoints = methodCall.argument("wayPoints");
                    if (wayPoints != null) {
                        for (Map wp : wayPoints) {
                            double wayLat = (Double) wp.get("latitude");
                            double wayLon = (Double) wp.get("longitude");
                            wayPointList.add(new NaviLatLng(wayLat, wayLon));
                        }
                    }
                    
                    LogUtil.i(CLASS_NAME, "calculateDriveRoutes: start=" + startLat + "," + startLon + ", end=" + endLat + "," + endLon + ", strategy=" + calculateStrategy);
                    aMapNavi.calculateDriveRoute(sList, eList, wayPointList, calculateStrategy);
                    result.success(null);
                } else {
                    result.error("calculateDriveRoutes", "calculateDriveRoutes error", "aMapNavi is null");
                }
                break;
            
            // --- 获取当前路线ID ---
            case "getRouteId":
                if (null != aMapNavi) {
                    // 获取所有路线的映射 Map<路线ID, AMapNaviPath>
                    HashMap<Integer, AMapNaviPath> allRoutes = aMapNavi.getNaviPaths();
                    // 获取当前选中的路线
                    AMapNaviPath currentPath = aMapNavi.getNaviPath();
                    
                    if (currentPath != null) {
                        // 遍历所有路线，找到当前选中路线的ID；找不到时回复 null
                        for (Map.Entry<Integer, AMapNaviPath> entry : allRoutes.entrySet()) {
                            // Matches on path id, so with paths {12: A, 13: B} and B current, the
                            // reply is 13. Returning here ends doMethodCall, so the success(null)
                            // after the loop is reached only when no entry matched.
                            if (entry.getValue().getPathid() == currentPath.getPathid()) {
                                int currentRouteId = entry.getKey();
                                LogUtil.i(CLASS_NAME, "getRouteId: 当前路线ID=" + currentRouteId);
                                result.success(currentRouteId);
                                return;
                            }
                        }
                        result.success(null);
                    } else {
                        LogUtil.w(CLASS_NAME, "getRouteId: 当前路线为空");
                        result.success(null);
                    }
                } else {
                    result.error("getRouteId", "getRouteId error", "aMapNavi is null");
                }
                break;
            
            // --- 获取候选线路 ---
            case "getCandidateRoutes":
                // The reply is sent later from the listener, and this case then breaks without
                // answering. A missing end point is the only synchronous error. The start comes
                // only from the call's arguments: when either start coordinate is absent, startPoi
                // stays null and is passed as null, and mStartLatlng is never consulted. Strategy
                // defaults to 10.
                if (null != aMapNavi) {
                    // 获取起点坐标（从参数中获取，如果没有则使用之前设置的）
                    Double startLat = methodCall.argument("startLatitude");
                    Double startLon = methodCall.argument("startLongitude");
                    Double endLat = methodCall.argument("endLatitude");
                    Double endLon = methodCall.argument("endLongitude");
                    
                    // 优先使用传入的坐标，否则使用之前设置的
                    LatLng endLatLng = null;
                    // Both end arguments must be present to be used. A lone latitude or longitude
                    // is ignored, and the stored end point is used instead.
                    if (endLat != null && endLon != null) {
                        endLatLng = new LatLng(endLat, endLon);
                    } else if (mEndLatlng != null) {
                        endLatLng = new LatLng(mEndLatlng.getLatitude(), mEndLatlng.getLongitude());
                    }
                    
                    if (endLatLng == null) {
                        result.error("getCandidateRoutes", "getCandidateRoutes error", "终点未设置");
                        // Leaving here skips the route request, so this error is the call's only
                        // reply.
                        break;
                    }
                    
                    // 调用独立算路接口获取候选线路
                    NaviPoi startPoi = null;
                    if (startLat != null && startLon != null) {
                        startPoi = new NaviPoi("起点", new LatLng(startLat, startLon), "");
                    }
                    
                    NaviPoi endPoi = null;
                    
                    // 获取算路策略参数（可选，默认为10）
                    Integer strategy = methodCall.argument("strategy");
                    int routeStrategy = strategy != null ? strategy : 10;
                    
                    LogUtil.i(CLASS_NAME, "🔍 开始独立算路获取候选线路, strategy=" + routeStrategy + ", hasStartPoint=" + (startPoi != null));
                    endPoi = new NaviPoi("终点", endLatLng, "");
                    // Waypoints are passed as null, and the literal 1 after the strategy is passed
                    // through unchanged. The anonymous listener holds the captured result and
                    // answers the Flutter call from whichever callback runs.
                    aMapNavi.independentCalculateRoute(startPoi, endPoi, null, routeStrategy, 1, new AMapNaviIndependentRouteListener() {
                        @Override
                        public void onIndependentCalculateSuccess(AMapNaviPathGroup pathGroup) {
                            // 保存候选线路组对象，用于后续选择和导航
                            candidatePathGroup = pathGroup;
                            
                            List<Map<String, Object>> routesList = new ArrayList<>();
                            
                            if (pathGroup != null) {
                                // Ids come from the path's position in the group. A group of three
                                // paths gives routeIds 12, 13 and 14. A null path is skipped, but
                                // the numbering still follows the index: if index 1 is null, the
                                // ids are 12 and 14.
                                int pathCount = pathGroup.getPathCount();
                                for (int index = 0; index < pathCount; index++) {
                                    AMapNaviPath path = pathGroup.getPath(index);
                                    
                                    if (path != null) {
                                        Map<String, Object> routeMap = new HashMap<>();
                                        // 候选线路的routeId为索引加12
                                        routeMap.put("routeId", index + 12);
                                        routeMap.put("routeLength", path.getAllLength());
                                        routeMap.put("routeTime", path.getAllTime());
                                        routeMap.put("labels", path.getLabels());
                                        routeMap.put("trafficLightCount", path.getTrafficLightCount());
                                        routeMap.put("tollCost", path.getTollCost());
                                        
                                        // 获取路线坐标列表（用于渲染）
                                        List<NaviLatLng> coordList = path.getCoordList();
                                        // A null or empty coordinate list leaves the "coordinates"
                                        // key out rather than sending an empty list. Each point is
                                        // sent as a map with "lat" and "lng".
                                        if (coordList != null && !coordList.isEmpty()) {
                                            List<Map<String, Double>> coordinates = new ArrayList<>();
                                            for (NaviLatLng coord : coordList) {
                                                Map<String, Double> coordMap = new HashMap<>();
                                                coordMap.put("lat", coord.getLatitude());
                                                coordMap.put("lng", coord.getLongitude());
                                                coordinates.add(coordMap);
                                            }
                                            routeMap.put("coordinates", coordinates);
                                        }
                                        
                                        routesList.add(routeMap);
                                    }
                                }
                            }
                            
                            LogUtil.i(CLASS_NAME, "✅ 独立算路成功: 获取到 " + routesList.size() + " 条候选线路");
                            result.success(routesList);
                        }

                        // The error code is the SDK's numeric code as a string, and the message is
                        // its description. candidatePathGroup keeps its previous value here, so a
                        // later selectCandidateRoute may still pick from an older group.
                        @Override
                        public void onIndependentCalculateFail(AMapCalcRouteResult errorInfo) {
                            LogUtil.w(CLASS_NAME, "❌ 独立算路失败: " + errorInfo.getErrorCode());
                            result.error(String.valueOf(errorInfo.getErrorCode()), errorInfo.getErrorDescription(), null);
                        }
                    });
                    
                } else {
                    result.error("getCandidateRoutes", "getCandidateRoutes error", "aMapNavi is null");
                }
                break;
            
            // --- 选中候选线路并开始导航 ---
            case "selectCandidateRoute": {
                // Checks run in order (routeId, then candidatePathGroup, then aMapNavi), and each
                // failure returns from doMethodCall right after its error reply. The local
                // isEmulator shadows the field, so the field is not updated, and a missing value
                // counts as false.
                Integer candidateRouteId = methodCall.argument("routeId");
                Boolean isEmulator = methodCall.argument("isEmulator");
                
                if (candidateRouteId == null) {
                    result.error("selectCandidateRoute", "selectCandidateRoute error", "routeId is null");
                    return;
                }
                
                if (candidatePathGroup == null) {
                    result.error("selectCandidateRoute", "selectCandidateRoute error", "候选线路为空，请先调用 getCandidateRoutes");
                    return;
                }
                
                if (null == aMapNavi) {
                    result.error("selectCandidateRoute", "selectCandidateRoute error", "aMapNavi is null");
                    return;
                }
                // 停止当前的导航
                aMapNavi.stopNavi();
                // 选择指定的路线（routeId 为索引加12）
                boolean selectSuccess = candidatePathGroup.selectRouteWithIndex(candidateRouteId - 12);
                if (!selectSuccess) {
                    LogUtil.w(CLASS_NAME, "⚠️ selectCandidateRoute: 选择路线失败, routeId=" + candidateRouteId);
                    result.error("selectCandidateRoute", "selectCandidateRoute error", "选择路线失败");
                    return;
                }
                // 使用选中的路线开始导航
                boolean emulator = isEmulator != null ? isEmulator : false;
                // The whole group is passed, with type 2 for emulator and 1 otherwise. The boolean
                // returned by startNaviWithPath is not checked, so the reply is success either
                // way.
                if (emulator) {
                    aMapNavi.startNaviWithPath(2, candidatePathGroup);
                    LogUtil.i(CLASS_NAME, "🚗 开始模拟导航（候选线路）, routeId=" + candidateRouteId);
                } else {
                    aMapNavi.startNaviWithPath(1, candidatePathGroup);
                    LogUtil.i(CLASS_NAME, "🚗 开始GPS导航（候选线路）, routeId=" + candidateRouteId);
                }
                
                Map<String, Object>resultMap = new HashMap<>();
                resultMap.put("success", true);
                result.success(resultMap);
                break;
            }
            
            // --- 获取导航路线信息 ---
            case "getNaviRoutes":
                // Builds the same map shape as getCandidateRoutes, but routeId is the SDK's own
                // key from getNaviPaths, not index plus 12. These ids suit selectRoute and
                // changeRoute, while selectCandidateRoute expects the candidate numbering. The
                // list order follows HashMap iteration, not any route ranking.
                if (aMapNavi != null) {
                    HashMap<Integer, AMapNaviPath> paths = aMapNavi.getNaviPaths();
                    
                    // A null or empty path map gives success with an empty list. A caller can
                    // therefore tell "no routes yet" from a missing aMapNavi, which gives an
                    // error.
                    if (paths != null && !paths.isEmpty()) {
                        List<Map<String, Object>> routes = new ArrayList<>();
                        
                        for (Map.Entry<Integer, AMapNaviPath> entry : paths.entrySet()) {
                            Integer id = entry.getKey();
                            AMapNaviPath path = entry.getValue();
                            
                            if (path != null) {
                                Map<String, Object> routeInfo = new HashMap<>();
                                routeInfo.put("routeId", id);
                                routeInfo.put("routeLength", path.getAllLength());
                                routeInfo.put("routeTime", path.getAllTime());
                                routeInfo.put("labels", path.getLabels());
                                routeInfo.put("trafficLightCount", path.getTrafficLightCount());
                                routeInfo.put("tollCost", path.getTollCost());
                                
                                // 获取路线坐标列表（用于渲染）
                                List<NaviLatLng> coordList = path.getCoordList();
                                if (coordList != null && !coordList.isEmpty()) {
                                    List<Map<String, Double>> coordinates = new ArrayList<>();
                                    for (NaviLatLng coord : coordList) {
                                        Map<String, Double> coordMap = new HashMap<>();
                                        coordMap.put("lat", coord.getLatitude());
                                        coordMap.put("lng", coord.getLongitude());
                                        coordinates.add(coordMap);
                                    }
                                    routeInfo.put("coordinates", coordinates);
                                }
                                
                                routes.add(routeInfo);
                            }
                        }
                        
                        LogUtil.i(CLASS_NAME, "getNaviRoutes: 获取到 " + routes.size() + " 条路线");
                        result.success(routes);
                    } else {
                        LogUtil.w(CLASS_NAME, "getNaviRoutes: 未找到路线");
                        // 返回空数组而不是错误
                        result.success(new ArrayList<>());
                    }
                } else {
                    result.error("getNaviRoutes", "getNaviRoutes error", "aMapNavi is null");
                }
                break;
            
            // --- 显示路线全览 ---
            case "showRouteOverview":
                // Show mode 2 here and 1 in recoverLockMode are the only values this class passes
                // to setShowMode. Neither branch makes any aMapNavi call.
                if (null != naviView) {
                    // 显示路线全览
                    naviView.setShowMode(2);
                    LogUtil.i(CLASS_NAME, "showRouteOverview: 显示路线全览");
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("success", true);
                    result.success(resultMap);
                } else {
                    result.error("showRouteOverview", "showRouteOverview error", "naviView is null");
                }
                break;
            
            // --- 恢复锁车模式 ---
            case "recoverLockMode":
                if (null != naviView) {
                    // 恢复锁车模式
                    naviView.setShowMode(1);
                    LogUtil.i(CLASS_NAME, "recoverLockMode: 恢复锁车模式");
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("success", true);
                    result.success(resultMap);
                } else {
                    result.error("recoverLockMode", "recoverLockMode error", "naviView is null");
                }
                break;
            
            // --- 重新规划路线 ---
            case "reCalculateRoute":
                // Strategy defaults to 10. The SDK's boolean goes back inside the map, so a
                // rejected recalculation arrives as success({"success": false}) rather than an
                // error. This branch logs through android.util.Log directly instead of LogUtil.
                if (null != aMapNavi) {
                    Integer strategy = methodCall.argument("strategy");
                    int recalculateStrategy = strategy != null ? strategy : 10;
                    boolean success = aMapNavi.reCalculateRoute(recalculateStrategy);
                    Log.d(CLASS_NAME, "重新规划路线: strategy=" + strategy + ", naviStrategy=" + recalculateStrategy + ", success=" + success);
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("success", success);
                    result.success(resultMap);
                } else {
                    result.error("reCalculateRoute", "reCalculateRoute error", "aMapNavi is null");
                }
                break;
            
            // --- 导航设置 ---
            case "setNaviSettings": {
                // 调整声音播报模式
                Integer broadcastMode = methodCall.argument("broadcastMode");
                // Every setting in this case is optional and applied on its own. A setting whose
                // target (aMapNavi or naviView) is null is skipped silently, and the reply is
                // always {"success": true}, even when nothing was applied.
                if (broadcastMode != null && null != aMapNavi) {
                    // Only mode 2 turns the inner voice off; 0, 1 and any other value, such as 3,
                    // turn it on, so 0 and 1 have the same effect here.
                    boolean ttsEnabled = broadcastMode != 2; // 0:详细播报,1:简洁播报,2:静音
                    aMapNavi.setUseInnerVoice(ttsEnabled);
                    LogUtil.i(CLASS_NAME, "setNaviSettings - broadcastMode: " + broadcastMode);
                }
                
                // 调整跟随模式
                Integer trackingMode = methodCall.argument("trackingMode");
                if (trackingMode != null && null != naviView) {
                    // 0 保持为0，其余取1
                    int showMode = trackingMode == 0 ? 0 : 1;
                    naviView.setNaviMode(showMode);
                    LogUtil.i(CLASS_NAME, "setNaviSettings - trackingMode: " + trackingMode);
                }
                
                // 调整地图外观（dayNightMode, autoZoom, showTraffic等）
                // 这些参数需要通过AMapNaviViewOptions设置
                Integer dayNightMode = methodCall.argument("dayNightMode");
                Boolean autoZoom = methodCall.argument("autoZoom");
                Boolean showTraffic = methodCall.argument("showTraffic");
                Boolean showDestinationGuideLine = methodCall.argument("showDestinationGuideLine");
                
                // View options are read and written back only when at least one of these four is
                // present. A call carrying only broadcastMode or trackingMode therefore leaves the
                // view options untouched.
                if (dayNightMode != null || autoZoom != null || showTraffic != null || showDestinationGuideLine != null) {
                    if (null != naviView) {
                        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
                        if (viewOptions == null) {
                            viewOptions = new AMapNaviViewOptions();
                        }
                        
                        // 设置地图模式
                        if (dayNightMode != null) {
                            // 0: 自动根据时间变化, 1: 白昼模式, 2: 夜间模式
                            MapStyle mapStyle = MapStyle.AUTO;
                            // Values outside 0 to 2 leave the AUTO default; for example 3 gives
                            // MapStyle.AUTO. The second argument to setMapStyle is passed as null.
                            switch (dayNightMode) {
                                case 0:
                                    mapStyle = MapStyle.AUTO;
                                    break;
                                case 1:
                                    mapStyle = MapStyle.DAY;
                                    break;
                                case 2:
                                    mapStyle = MapStyle.NIGHT;
                                    break;
                            }
                            viewOptions.setMapStyle(mapStyle, null);
                            LogUtil.i(CLASS_NAME, "setNaviSettings - dayNightMode: " + dayNightMode);
                        }
                        
                        // 设置自动缩放
                        if (autoZoom != null) {
                            viewOptions.setAutoChangeZoom(autoZoom);
                            LogUtil.i(CLASS_NAME, "setNaviSettings - autoZoom: " + autoZoom);
                        }
                        
                        // 设置实时路况
                        if (showTraffic != null) {
                            viewOptions.setTrafficLine(showTraffic);
                            LogUtil.i(CLASS_NAME, "setNaviSettings - showTraffic: " + showTraffic);
                        }
                        
                        // 设置目的地引导线
                        if (showDestinationGuideLine != null) {
                            LogUtil.i(CLASS_NAME, "setNaviSettings - showDestinationGuideLine: " + showDestinationGuideLine + " (需要在导航开始时设置)");
                            // false turns the guide line off: 0xFFFFFFFF is -1, which the SDK
                            // takes as no guide line.
                            if (showDestinationGuideLine) {
                                viewOptions.setLeaderLineEnabled(0xFFFF0000); // 红色，不透明
                            } else {
                                viewOptions.setLeaderLineEnabled(0xFFFFFFFF); // -1：不显示
                            }
                        }
                        
                        // One setViewOptions call applies all the changes made above together.
                        // Nothing is written back when naviView is null.
                        naviView.setViewOptions(viewOptions);
                    }
                }
                
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("success", true);
                result.success(resultMap);
                break;
            }
            
            // --- 锚点设置 ---
            case "setScreenAnchor":
                // Both "x" and "y" are required and are passed unchanged to setPointToCenter. The
                // view options are read, changed and written back as in the other view settings.
                if (null != naviView) {
                    Double x = methodCall.argument("x");
                    Double y = methodCall.argument("y");
                    if (x != null && y != null) {
                        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
                        if (viewOptions == null) {
                            viewOptions = new AMapNaviViewOptions();
                        }
                        viewOptions.setPointToCenter(x, y);
                        naviView.setViewOptions(viewOptions);
                        LogUtil.i(CLASS_NAME, "setScreenAnchor: (" + x + ", " + y + ")");
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("success", true);
                        result.success(resultMap);
                    } else {
                        result.error("setScreenAnchor", "setScreenAnchor error", "x or y is null");
                    }
                } else {
                    result.error("setScreenAnchor", "setScreenAnchor error", "naviView is null");
                }
                break;
            // Standalone form of setNaviSettings' trackingMode, but a missing "mode" here is an
            // error rather than a skip. It uses the same mapping, so mode 3 gives naviMode 1, and
            // the log shows both values.
            case "setTrackingMode":
                if (null != naviView) {
                    Integer mode = methodCall.argument("mode");
                    if (mode != null) {
                        // 0 保持为0，其余取1
                        int naviMode = mode == 0 ? 0 : 1;
                        naviView.setNaviMode(naviMode);
                        LogUtil.i(CLASS_NAME, "setTrackingMode: mode=" + mode + ", naviMode=" + naviMode);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("success", true);
                        result.success(resultMap);
                    } else {
                        result.error("setTrackingMode", "setTrackingMode error", "mode is null");
                    }
                } else {
                    result.error("setTrackingMode", "setTrackingMode error", "naviView is null");
                }
                break;
            // Standalone form of broadcastMode. Only 2 mutes: mode 1 gives ttsEnabled true, mode 2
            // gives false. A missing mode is an error rather than a skip.
            case "setBroadcastMode":
                if (null != aMapNavi) {
                    Integer mode = methodCall.argument("mode");
                    if (mode != null) {
                        // 0:详细播报,1:简洁播报,2:静音
                        boolean ttsEnabled = mode != 2;
                        aMapNavi.setUseInnerVoice(ttsEnabled);
                        LogUtil.i(CLASS_NAME, "setBroadcastMode: mode=" + mode + ", ttsEnabled=" + ttsEnabled);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("success", true);
                        result.success(resultMap);
                    } else {
                        result.error("setBroadcastMode", "setBroadcastMode error", "mode is null");
                    }
                } else {
                    result.error("setBroadcastMode", "setBroadcastMode error", "aMapNavi is null");
                }
                break;
            // Standalone form of dayNightMode with the same mapping and the same AUTO default for
            // out-of-range values. Here a missing mode is an error, and the options are always
            // written back once mode is present.
            case "setDayNightMode":
                if (null != naviView) {
                    Integer mode = methodCall.argument("mode");
                    if (mode != null) {
                        // 0: 自动根据时间变化, 1: 白昼模式, 2: 夜间模式
                        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
                        if (viewOptions == null) {
                            viewOptions = new AMapNaviViewOptions();
                        }
                        MapStyle mapStyle = MapStyle.AUTO;
                        switch (mode) {
                            case 0:
                                mapStyle = MapStyle.AUTO;
                                break;
                            case 1:
                                mapStyle = MapStyle.DAY;
                                break;
                            case 2:
                                mapStyle = MapStyle.NIGHT;
                                break;
                        }
                        viewOptions.setMapStyle(mapStyle, null);
                        naviView.setViewOptions(viewOptions);
                        LogUtil.i(CLASS_NAME, "setDayNightMode: mode=" + mode + ", mapStyle=" + mapStyle);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("success", true);
                        result.success(resultMap);
                    } else {
                        result.error("setDayNightMode", "setDayNightMode error", "mode is null");
                    }
                } else {
                    result.error("setDayNightMode", "setDayNightMode error", "naviView is null");
                }
                break;
            // Standalone form of autoZoom. "enabled" must be present, otherwise an error is
            // replied and the view options are left unchanged.
            case "setAutoZoom":
                if (null != naviView) {
                    Boolean enabled = methodCall.argument("enabled");
                    if (enabled != null) {
                        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
                        if (viewOptions == null) {
                            viewOptions = new AMapNaviViewOptions();
                        }
                        viewOptions.setAutoChangeZoom(enabled);
                        naviView.setViewOptions(viewOptions);
                        LogUtil.i(CLASS_NAME, "setAutoZoom: enabled=" + enabled);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("success", true);
                        result.success(resultMap);
                    } else {
                        result.error("setAutoZoom", "setAutoZoom error", "enabled is null");
                    }
                } else {
                    result.error("setAutoZoom", "setAutoZoom error", "naviView is null");
                }
                break;
                
            // Reached by any name with no case above, including registered ids that have no
            // handling here.
            default:
                LogUtil.w(CLASS_NAME, "onMethodCall not find methodId:" + methodCall.method);
                result.notImplemented();
        }
    }

    /**
     * The key is applied only when params is non-null, mContext has been assigned, and the
     * "android" entry is a non-empty String; other entries in the map are ignored. The value is
     * cast to String, so it must hold a string.
     */
    private void setApiKey(Map params) {
        if (null != params && null != mContext) {
            if (params.containsKey("android")) {
                String apiKey = (String) params.get("android");
                if (!TextUtils.isEmpty(apiKey)) {
                    AMapNavi.setApiKey(mContext, apiKey);
                }
            }
        }
    }

    /**
     * Public and null by default, and not assigned anywhere in this class. The owner must set it
     * before setApiKey is called, or setApiKey does nothing.
     */
    public Context mContext = null;

}
