// Stand-in for AMap's map SDK CameraUpdateFactory (native renderer): builds camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Moves the centre to latLng and sets the zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom); }

    /** Moves the centre to latLng, keeping the zoom level. */
    public static CameraUpdate changeLatLng(LatLng latLng) { return new CameraUpdate(latLng, null); }
}
