// Stand-in for AMap's map SDK CameraUpdate (native renderer): a camera move, which the plain map
// does not draw.
package com.amap.api.maps;

public final class CameraUpdate {
    CameraUpdate() {}
}
