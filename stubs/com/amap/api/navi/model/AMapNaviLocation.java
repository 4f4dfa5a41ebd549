// Stand-in for AMap's navigation SDK (a native engine for Android devices only): a position on the route during navigation: coordinate, bearing (degrees), speed (km/h),
// time (ms), location type (0: GPS, 1: emulated) and where on the path (step, link, point).
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;
    private final float speed;
    private final Long time;
    private final int locationType;
    private final int curStepIndex;
    private final int curLinkIndex;
    private final int curPointIndex;

    public AMapNaviLocation(NaviLatLng coord, float bearing, float speed, long time, int locationType,
                            int curStepIndex, int curLinkIndex, int curPointIndex) {
        this.coord = coord;
        this.bearing = bearing;
        this.speed = speed;
        this.time = time;
        this.locationType = locationType;
        this.curStepIndex = curStepIndex;
        this.curLinkIndex = curLinkIndex;
        this.curPointIndex = curPointIndex;
    }

    public NaviLatLng getCoord() { return coord; }

    public float getBearing() { return bearing; }

    public float getSpeed() { return speed; }

    public Long getTime() { return time; }

    public int getLocationType() { return locationType; }

    public int getCurStepIndex() { return curStepIndex; }

    public int getCurLinkIndex() { return curLinkIndex; }

    public int getCurPointIndex() { return curPointIndex; }
}
