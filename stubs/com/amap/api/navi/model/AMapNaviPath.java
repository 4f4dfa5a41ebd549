// Stand-in for AMap's navigation SDK (a native engine for Android devices only): a calculated route: its points (start, way points, end), one step per straight segment,
// length (m), time (s), id and type (1: drive, 2: ride).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final long pathid;
    private final int routeType;
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(long pathid, int routeType, List<NaviLatLng> coordList, List<AMapNaviStep> steps, int allLength, int allTime) {
        this.pathid = pathid;
        this.routeType = routeType;
        this.coordList = coordList;
        this.steps = steps;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public long getPathid() { return pathid; }

    public int getRouteType() { return routeType; }

    public List<NaviLatLng> getCoordList() { return coordList; }

    public List<AMapNaviStep> getSteps() { return steps; }

    public int getAllLength() { return allLength; }

    public int getAllTime() { return allTime; }

    /** Straight routes have no labels, lights or tolls. */
    public String getLabels() { return ""; }

    public int getTrafficLightCount() { return 0; }

    public int getTollCost() { return 0; }
}
