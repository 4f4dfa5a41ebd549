// Stand-in for AMap's navigation SDK (a native engine for Android devices only): a place to route to or from, by name, coordinate and POI id.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public class NaviPoi {
    private final LatLng coordinate;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() { return coordinate; }
}
