// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the settings of
// a navigation view. The plain view draws no map: only the map style (day or night) is kept.
package com.amap.api.navi;

import com.amap.api.navi.enums.MapStyle;

public class AMapNaviViewOptions {
    private MapStyle mapStyle = MapStyle.AUTO;

    public void setLayoutVisible(boolean visible) {}
    public void setTrafficBarEnabled(boolean enabled) {}
    public void setRealCrossDisplayShow(boolean show) {}
    public void setModeCrossDisplayShow(boolean show) {}
    public void setLockMapDelayed(long millis) {}
    public void setMapStyle(MapStyle style, String customStylePath) { mapStyle = style; }
    public void setAutoChangeZoom(boolean auto) {}
    public void setTrafficLine(boolean show) {}
    public void setLeaderLineEnabled(int color) {}
    public void setSettingMenuEnabled(boolean enabled) {}
    public void setAfterRouteAutoGray(boolean gray) {}
    public void setPointToCenter(double x, double y) {}

    public MapStyle getMapStyle() { return mapStyle; }
}
