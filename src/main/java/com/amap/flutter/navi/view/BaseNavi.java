/*
 * Each navigator callback declared here has an empty body, so any event that no subclass overrides
 * is silently dropped. Because the class is abstract, any method of the two listener interfaces
 * that is not defined here must come from a concrete subclass, including every view-listener
 * method. The navigator itself sits in a protected field that subclasses share with these
 * callbacks.
 */
package com.amap.flutter.navi.view;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

/**
 * Base of the navigation views: listens to the navigator, doing nothing by default, and holds the
 * navigator. Subclasses override the callbacks they forward and implement the location and the
 * navigation view's callbacks.
 */
public abstract class BaseNavi implements AMapNaviListener, AMapNaviViewListener {
    /**
     * Null by default, and nothing in this class assigns or reads it, so the subclass owns its
     * creation and its use.
     */
    protected AMapNavi mAMapNavi;

    /**
     * Both init outcomes are dropped here, so the navigator's readiness is only reported if a
     * subclass overrides them.
     */
    @Override public void onInitNaviFailure() {}
    @Override public void onInitNaviSuccess() {}
    @Override public void onStartNavi(int type) {}
    @Override public void onTrafficStatusUpdate() {}
    /**
     * There are two text overloads, and overriding only one leaves the other empty, so text that
     * arrives through the other is lost.
     */
    @Override public void onGetNavigationText(int type, String text) {}
    @Override public void onGetNavigationText(String text) {}
    @Override public void onEndEmulatorNavi() {}
    @Override public void onArriveDestination() {}
    @Override public void onArrivedWayPoint(int wayID) {}
    @Override public void onGpsOpenStatus(boolean enabled) {}
    @Override public void onGpsSignalWeak(boolean weak) {}
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) {}
    @Override public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {}
    @Override public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}
    @Override public void showCross(AMapNaviCross aMapNaviCross) {}
    @Override public void hideCross() {}
    @Override public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}
    @Override public void showLaneInfo(AMapLaneInfo laneInfo) {}
    @Override public void hideLaneInfo() {}
    /**
     * Route results come either as id arrays or as result objects, for success and failure alike,
     * and each stays a no-op until it is overridden.
     */
    @Override public void onCalculateRouteSuccess(int[] routeIds) {}
    @Override public void onCalculateRouteSuccess(AMapCalcRouteResult result) {}
    @Override public void onCalculateRouteFailure(int errorCode) {}
    @Override public void onCalculateRouteFailure(AMapCalcRouteResult result) {}
    @Override public void notifyParallelRoad(int parallelRoadType) {}
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {}
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {}
    @Override public void updateAimlessModeStatistics(AimLessModeStat stat) {}
    @Override public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {}
    @Override public void onPlayRing(int soundId) {}
    @Override public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {}
    /**
     * Rerouting after leaving the route and rerouting for congestion are separate events, and both
     * are ignored by default.
     */
    @Override public void onReCalculateRouteForYaw() {}
    @Override public void onReCalculateRouteForTrafficJam() {}
    @Override public void showModeCross(AMapModelCross aMapModelCross) {}
    @Override public void hideModeCross() {}
    @Override public void updateIntervalCameraInfo(AMapNaviCameraInfo pre, AMapNaviCameraInfo next, int laneCount) {}
}
