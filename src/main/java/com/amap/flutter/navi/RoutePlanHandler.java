/*
 * Serves the route-planning method channel: it computes several driving routes between two points,
 * selects one of them by id and switches built-in voice on or off. calculateDriveRoutes is
 * asynchronous. It stores the caller's result, registers this object as a navigation listener and
 * starts the calculation; the success or failure callback later answers that stored result and
 * unregisters the listener. All three calls lazily obtain the navigation instance from the stored
 * context. Only the two AMapCalcRouteResult callbacks do any work.
 */
package com.amap.flutter.navi;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.flutter.map.utils.LogUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePlanHandler implements MethodChannel.MethodCallHandler, AMapNaviListener {

  private static final String CLASS_NAME = "RoutePlanHandler";
  private static final String CHANNEL_NAME = "amap_flutter_route_plan";

  private Context mContext;
  private MethodChannel methodChannel;
  /**
   * Filled by whichever of the three handlers runs first, then reused by later calls.
   */
  private AMapNavi mAMapNavi;
  /**
   * Holds at most one unanswered calculateDriveRoutes result. A new call answers any held result
   * with an error and replaces it, and the callbacks clear it once answered.
   */
  private MethodChannel.Result pendingResult;

  /**
   * Called from the navigation plugin's first engine attachment. Each call creates a new handler
   * bound to a new channel.
   */
  public static void registerWith(
      FlutterPlugin.FlutterPluginBinding binding,
      Context context) {
    MethodChannel channel =
        new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
    RoutePlanHandler handler = new RoutePlanHandler(context, channel);
    channel.setMethodCallHandler(handler);
  }

  private RoutePlanHandler(Context context, MethodChannel channel) {
    this.mContext = context;
    this.methodChannel = channel;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Any other method name answers notImplemented. calculateDriveRoutes answers later from a
    // callback instead of here.
    LogUtil.i(CLASS_NAME, "onMethodCall: " + call.method);

    if ("calculateDriveRoutes".equals(call.method)) {
      calculateDriveRoutes(call, result);
    } else if ("selectRoute".equals(call.method)) {
      selectRoute(call, result);
    } else if ("setBroadcastMode".equals(call.method)) {
      setBroadcastMode(call, result);
    } else {
      result.notImplemented();
    }
  }

  /**
   * 选择路线
   */
  private void selectRoute(MethodCall call, MethodChannel.Result result) {
    try {
      // A missing routeId, a routeId of the wrong type, or any other exception (including failure
      // to obtain the instance) answers false rather than an error.
      Integer routeId = call.argument("routeId");
      if (routeId == null) {
        LogUtil.w(CLASS_NAME, "selectRoute: routeId is null");
        result.success(false);
        return;
      }

      // 确保实例已初始化
      if (mAMapNavi == null) {
        mAMapNavi = AMapNavi.getInstance(mContext);
      }

      LogUtil.i(CLASS_NAME, "selectRoute: routeId=" + routeId);
      // Answers with whatever boolean the SDK returns for this id.
      boolean selected = mAMapNavi.selectRouteId(routeId);
      LogUtil.i(CLASS_NAME, "selectRoute result: " + selected);

      result.success(selected);
    } catch (Exception e) {
      LogUtil.w(CLASS_NAME, "selectRoute error: " + e.getMessage());
      result.success(false);
    }
  }

  /**
   * 设置播报模式
   */
  private void setBroadcastMode(MethodCall call, MethodChannel.Result result) {
    try {
      Integer mode = call.argument("mode");
      if (mode == null) {
        LogUtil.w(CLASS_NAME, "setBroadcastMode: mode is null");
        result.success(false);
        return;
      }

      // 确保实例已初始化
      if (mAMapNavi == null) {
        mAMapNavi = AMapNavi.getInstance(mContext);
      }

      // 设置播报模式：mode 为 2 时不使用内置语音
      boolean makeUseTTS = (mode != 2);
      // Every mode other than 2 turns built-in voice on: mode 0 or 1 gives true, and mode 2 gives
      // false. Once this call succeeds the result is true, whatever the mode.
      mAMapNavi.setUseInnerVoice(makeUseTTS);

      LogUtil.i(CLASS_NAME, "🔊 设置播报模式: " + mode);
      result.success(true);
    } catch (Exception e) {
      LogUtil.w(CLASS_NAME, "setBroadcastMode error: " + e.getMessage());
      result.success(false);
    }
  }

  /**
   * 算路
   */
  private void calculateDriveRoutes(MethodCall call, MethodChannel.Result result) {
    try {
      // 解析参数
      Double startLat = call.argument("startLatitude");
      Double startLng = call.argument("startLongitude");
      Double endLat = call.argument("endLatitude");
      Double endLng = call.argument("endLongitude");
      Integer strategy = call.argument("strategy");

      // Rejected before pendingResult is touched, so a call missing a coordinate leaves an earlier
      // pending calculation still waiting.
      if (startLat == null || startLng == null || endLat == null || endLng == null) {
        result.error("INVALID_ARGUMENT", "起终点坐标不能为空", null);
        return;
      }

      // 保存回调
      if (pendingResult != null) {
        // Answers the older caller first so that its Dart future completes. Whichever callback
        // arrives next answers the result that is pending, which is now the new one.
        pendingResult.error("ROUTE_PLAN_ERROR", "superseded by a newer calculateDriveRoutes", null);
      }
      // Stored before the instance is obtained, so if anything below throws, the catch recognizes
      // this result as its own and clears it.
      pendingResult = result;

      // 确保实例已初始化
      if (mAMapNavi == null) {
        mAMapNavi = AMapNavi.getInstance(mContext);
      }

      // 设置多路径算路模式
      mAMapNavi.setMultipleRouteNaviMode(true);

      // 设置监听器
      mAMapNavi.addAMapNaviListener(this);

      // 构建起点
      List<NaviLatLng> startPoints = new ArrayList<>();
      startPoints.add(new NaviLatLng(startLat, startLng));

      // 构建终点
      List<NaviLatLng> endPoints = new ArrayList<>();
      endPoints.add(new NaviLatLng(endLat, endLng));

      // 策略
      int routeStrategy = strategy != null ? strategy : 10;

      // Before this point the listener is added, so this object is already listening when the
      // calculation reports back. The listener is added again on every call and removed by the
      // callback or catch that finishes the request. Without a strategy argument, 10 is used.
      LogUtil.i(CLASS_NAME, "calculateDriveRoutes: start=" + startLat + "," + startLng +
          ", end=" + endLat + "," + endLng + ", strategy=" + routeStrategy);

      // 执行算路
      mAMapNavi.calculateDriveRoute(startPoints, endPoints, null, routeStrategy);

    } catch (Exception e) {
      LogUtil.w(CLASS_NAME, "calculateDriveRoutes error: " + e.getMessage());
      // Clears only state this call owns. For example, an argument of the wrong type throws before
      // pendingResult is reassigned, so the earlier pending request stays in place.
      if (pendingResult == result) {
        pendingResult = null;
        if (mAMapNavi != null) {
          mAMapNavi.removeAMapNaviListener(this);
        }
      }
      // This caller gets the error on every failing path, separately from the cleanup above.
      result.error("ROUTE_PLAN_ERROR", e.getMessage(), null);
    }
  }

  @Override
  public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    LogUtil.i(CLASS_NAME, "onCalculateRouteSuccess");
    // Returns without answering anything when no request is waiting.
    if (pendingResult == null) {
      return;
    }

    try {
      // 获取所有 routeId
      int[] routeIds = result.getRouteid();

      // 从实例获取所有路径
      HashMap<Integer, AMapNaviPath> pathMap = mAMapNavi.getNaviPaths();

      List<Map<String, Object>> routes = new ArrayList<>();
      for (int routeId : routeIds) {
        // Ids missing from the map are skipped, so routes can be shorter than routeIds. For ids
        // [12, 13] with only 12 mapped, one route is sent.
        AMapNaviPath path = pathMap.get(routeId);
        if (path != null) {
          Map<String, Object> routeInfo = new HashMap<>();
          routeInfo.put("routeId", routeId);
          routeInfo.put("routeLength", path.getAllLength());
          routeInfo.put("routeTime", path.getAllTime());
          routeInfo.put("labels", path.getLabels());          // 路线标签
          routeInfo.put("trafficLightCount", path.getTrafficLightCount()); // 红绿灯数量
          routeInfo.put("tollCost", path.getTollCost());      // 过路费
          
          // 获取路线点坐标（用于绘制路线）
          List<NaviLatLng> coordList = path.getCoordList();
          // coordinates is left out, not sent empty, when the path has no points. Each point is a
          // {lat, lng} map, unlike the [lng, lat] pairs that sendRoute pushes.
          if (coordList != null && !coordList.isEmpty()) {
            List<Map<String, Double>> coordinates = new ArrayList<>();
            for (NaviLatLng coord : coordList) {
              Map<String, Double> point = new HashMap<>();
              point.put("lat", coord.getLatitude());
              point.put("lng", coord.getLongitude());
              coordinates.add(point);
            }
            routeInfo.put("coordinates", coordinates);
            LogUtil.i(CLASS_NAME, "Route: id=" + routeId + ", points=" + coordinates.size());
          }
          
          routes.add(routeInfo);
          LogUtil.i(CLASS_NAME, "Route: id=" + routeId + ", length=" + path.getAllLength() + ", time=" + path.getAllTime());
        }
      }

      Map<String, Object> data = new HashMap<>();
      data.put("routes", routes);

      // Sends {routes: [...]}. An empty list still counts as success.
      pendingResult.success(data);

    } catch (Exception e) {
      LogUtil.w(CLASS_NAME, "onCalculateRouteSuccess error: " + e.getMessage());
      // An exception while building the payload becomes a ROUTE_PLAN_ERROR for the same caller.
      pendingResult.error("ROUTE_PLAN_ERROR", e.getMessage(), null);
    } finally {
      // Runs after both success and error, so either way the request is finished and the listener
      // detached.
      pendingResult = null;
      if (mAMapNavi != null) {
        mAMapNavi.removeAMapNaviListener(this);
      }
    }
  }

  @Override
  public void onCalculateRouteFailure(AMapCalcRouteResult result) {
    LogUtil.w(CLASS_NAME, "onCalculateRouteFailure: " + result.getErrorCode());
    if (pendingResult != null) {
      // The SDK error code becomes the channel error code as a string; for example, 3 is sent as
      // "3".
      pendingResult.error(String.valueOf(result.getErrorCode()), result.getErrorDescription(), null);
      pendingResult = null;
    }
    // The listener is removed even when no request is pending.
    if (mAMapNavi != null) {
      mAMapNavi.removeAMapNaviListener(this);
    }
  }

  // ========== AMapNaviListener 空实现 ==========

  @Override
  public void onInitNaviFailure() {}

  @Override
  public void onInitNaviSuccess() {}

  @Override
  public void onStartNavi(int type) {}

  @Override
  public void onTrafficStatusUpdate() {}

  @Override
  public void onLocationChange(AMapNaviLocation location) {}

  @Override
  public void onGetNavigationText(int type, String text) {}

  @Override
  public void onGetNavigationText(String text) {}

  @Override
  public void onEndEmulatorNavi() {}

  @Override
  public void onArriveDestination() {}

  @Override
  public void onArrivedWayPoint(int wayID) {}

  @Override
  public void onGpsOpenStatus(boolean enabled) {}

  @Override
  public void onGpsSignalWeak(boolean weak) {}

  @Override
  public void onNaviInfoUpdate(NaviInfo naviInfo) {}

  @Override
  public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {}

  @Override
  public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}

  @Override
  public void showCross(AMapNaviCross aMapNaviCross) {}

  @Override
  public void hideCross() {}

  @Override
  public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}

  @Override
  public void showLaneInfo(AMapLaneInfo laneInfo) {}

  @Override
  public void hideLaneInfo() {}

  /**
   * The int-array overload stays empty, because route results arrive through the
   * AMapCalcRouteResult overload above.
   */
  @Override
  public void onCalculateRouteSuccess(int[] routeIds) {}

  @Override
  public void notifyParallelRoad(int parallelRoadType) {}

  @Override
  public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {}

  @Override
  public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {}

  @Override
  public void updateAimlessModeStatistics(AimLessModeStat stat) {}

  @Override
  public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {}

  @Override
  public void onPlayRing(int soundId) {}

  @Override
  public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {}

  /**
   * Likewise empty; failures are reported through the AMapCalcRouteResult overload.
   */
  @Override
  public void onCalculateRouteFailure(int errorCode) {}

  @Override
  public void onReCalculateRouteForYaw() {}

  @Override
  public void onReCalculateRouteForTrafficJam() {}

  @Override
  public void showModeCross(AMapModelCross aMapModelCross) {}

  @Override
  public void hideModeCross() {}

  @Override
  public void updateIntervalCameraInfo(AMapNaviCameraInfo pre, AMapNaviCameraInfo next, int laneCount) {}
}
