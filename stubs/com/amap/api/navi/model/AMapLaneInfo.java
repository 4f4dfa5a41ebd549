// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the lanes ahead: each lane's arrows (backgroundLane) and the recommended ones (frontLane).
package com.amap.api.navi.model;

public class AMapLaneInfo {
    public int[] backgroundLane;
    public int[] frontLane;

    public AMapLaneInfo(int[] backgroundLane, int[] frontLane) {
        this.backgroundLane = backgroundLane;
        this.frontLane = frontLane;
    }
}
