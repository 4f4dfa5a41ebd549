// Stand-in for AMap's navigation SDK (a native engine for Android devices only): told of the navigation view's close and back buttons.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();

    boolean onNaviBackClick();
}
