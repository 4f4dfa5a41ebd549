// Stand-in for AMap's navigation SDK (a native engine for Android devices only): what the navigator
// tells its listeners, always on the main looper.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onInitNaviFailure();
    void onInitNaviSuccess();
    void onStartNavi(int type);
    void onTrafficStatusUpdate();
    void onLocationChange(AMapNaviLocation location);
    void onGetNavigationText(int type, String text);
    void onGetNavigationText(String text);
    void onEndEmulatorNavi();
    void onArriveDestination();
    void onArrivedWayPoint(int wayID);
    void onGpsOpenStatus(boolean enabled);
    void onGpsSignalWeak(boolean weak);
    void onNaviInfoUpdate(NaviInfo naviInfo);
    void onNaviRouteNotify(AMapNaviRouteNotifyData data);
    void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos);
    void showCross(AMapNaviCross aMapNaviCross);
    void hideCross();
    void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);
    void showLaneInfo(AMapLaneInfo laneInfo);
    void hideLaneInfo();
    void onCalculateRouteSuccess(int[] routeIds);
    void onCalculateRouteSuccess(AMapCalcRouteResult result);
    void onCalculateRouteFailure(int errorCode);
    void onCalculateRouteFailure(AMapCalcRouteResult result);
    void notifyParallelRoad(int parallelRoadType);
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos);
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo);
    void updateAimlessModeStatistics(AimLessModeStat stat);
    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
    void onPlayRing(int soundId);
    void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos);
    void onReCalculateRouteForYaw();
    void onReCalculateRouteForTrafficJam();
    void showModeCross(AMapModelCross aMapModelCross);
    void hideModeCross();
    void updateIntervalCameraInfo(AMapNaviCameraInfo pre, AMapNaviCameraInfo next, int laneCount);
}
