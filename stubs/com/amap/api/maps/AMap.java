// Stand-in for AMap's map controller (the SDK renders natively on Android devices only): keeps the
// map type and the camera (centre and zoom level) that moves set.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMap {
    private int mapType = 1;
    private LatLng cameraTarget;
    private float zoomLevel = 10f;

    public void setMapType(int type) { mapType = type; }

    /** Applies the move at once (a plain view has nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) zoomLevel = update.zoom;
    }

    public float getZoomLevel() { return zoomLevel; }
}
