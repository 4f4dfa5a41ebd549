// Stand-in for AMap's navigation view (the SDK draws the map natively on Android devices only): a
// plain view keeping its options, its map controller and the navi mode (0 car up / 1 north up) and
// show mode (1 locked on the car / 2 route overview) that it saves and restores with its state.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private final AMap map = new AMap();
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private int naviMode;
    private int showMode = 1;

    public AMapNaviView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            naviMode = savedInstanceState.getInt("amap_navi_mode", naviMode);
            showMode = savedInstanceState.getInt("amap_show_mode", showMode);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("amap_navi_mode", naviMode);
        outState.putInt("amap_show_mode", showMode);
    }

    public void onDestroy() {}

    public AMap getMap() { return map; }

    public AMapNaviViewOptions getViewOptions() { return viewOptions; }

    public void setViewOptions(AMapNaviViewOptions options) { viewOptions = options; }

    public void setNaviMode(int mode) { naviMode = mode; }

    public int getNaviMode() { return naviMode; }

    public void setShowMode(int mode) { showMode = mode; }

    public int getShowMode() { return showMode; }

    /** The plain view has no close or back button: the listener is never told. */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {}
}
