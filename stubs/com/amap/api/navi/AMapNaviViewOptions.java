// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the settings of
// a navigation view, kept as set.
package com.amap.api.navi;

import com.amap.api.navi.enums.MapStyle;

public class AMapNaviViewOptions {
    private boolean layoutVisible = true;
    private boolean trafficBarEnabled = true;
    private boolean realCrossDisplay = true;
    private boolean modeCrossDisplay = true;
    private long lockMapDelayed = 5000L;
    private MapStyle mapStyle = MapStyle.AUTO;
    private boolean autoChangeZoom = true;
    private boolean trafficLine = true;
    private int leaderLineColor = -1;
    private boolean settingMenuEnabled = true;
    private boolean afterRouteAutoGray;
    private double pointToCenterX = 0.5;
    private double pointToCenterY = 0.5;

    public void setLayoutVisible(boolean visible) { layoutVisible = visible; }
    public void setTrafficBarEnabled(boolean enabled) { trafficBarEnabled = enabled; }
    public void setRealCrossDisplayShow(boolean show) { realCrossDisplay = show; }
    public void setModeCrossDisplayShow(boolean show) { modeCrossDisplay = show; }
    public void setLockMapDelayed(long millis) { lockMapDelayed = millis; }
    /** The custom style path is not used: the stand-in has only the built-in styles. */
    public void setMapStyle(MapStyle style, String customStylePath) { mapStyle = style; }
    public void setAutoChangeZoom(boolean auto) { autoChangeZoom = auto; }
    public void setTrafficLine(boolean show) { trafficLine = show; }
    /** Colour (ARGB) of the line from the car to the destination. */
    public void setLeaderLineEnabled(int color) { leaderLineColor = color; }
    public void setSettingMenuEnabled(boolean enabled) { settingMenuEnabled = enabled; }
    public void setAfterRouteAutoGray(boolean gray) { afterRouteAutoGray = gray; }
    /** The car's place on the screen as fractions of the width and height. */
    public void setPointToCenter(double x, double y) { pointToCenterX = x; pointToCenterY = y; }

    public MapStyle getMapStyle() { return mapStyle; }
}
