// Stand-in for AMap's map controller (the SDK renders natively on Android devices only): the plain
// navigation view draws no map, so map type and camera moves change nothing.
package com.amap.api.maps;

public final class AMap {
    public void setMapType(int type) {}

    public void animateCamera(CameraUpdate update) {}
}
