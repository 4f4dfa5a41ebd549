package com.amap.flutter.navi.utils;

/**
 * Method ids of the navigation view's channel.
 */
public class Const {
    /**
     * The methods NaviController handles.
     */
    public static final String[] METHOD_ID_LIST_FOR_NAVI = {
            "navi#waitForInit",
            "cleanNaviView",
            "setApiKey",
            "setStartPoint",
            "setEndPoint",
            "startDriveNavi",
            "stopDriveNavi",
            "startRideNavi",
            "stopRideNavi",
            "moveCamera",
            "selectRoute",
            "changeRoute",
            "switchParallelRoad",
            "calculateDriveRoutes",
            "getRouteId",
            "getCandidateRoutes",
            "selectCandidateRoute",
            "getNaviRoutes",
            "showRouteOverview",
            "recoverLockMode",
            "reCalculateRoute",
            "setNaviSettings",
            "setScreenAnchor",
            "setTrackingMode",
            "setBroadcastMode",
            "setDayNightMode",
            "setAutoZoom",
    };
}
