// Stand-in for AMap's navigation SDK (a native engine for Android devices only): a stretch of road of a step, as a list of points.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviLink {
    private final List<NaviLatLng> coords;

    public AMapNaviLink(List<NaviLatLng> coords) { this.coords = coords; }

    public List<NaviLatLng> getCoords() { return coords; }
}
