// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the routes of an independent calculation, numbered by route index from 12 (the route ids the
// engine hands out), one of them selected (the first at the start).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPathGroup {
    /** Route index of the first path of a group. */
    public static final int FIRST_ROUTE_INDEX = 12;
    private final List<AMapNaviPath> paths;
    private int selected;

    public AMapNaviPathGroup(List<AMapNaviPath> paths) { this.paths = paths; }

    public int getPathCount() { return paths.size(); }

    /** The path at position index (0 for the first). */
    public AMapNaviPath getPath(int index) { return index >= 0 && index < paths.size() ? paths.get(index) : null; }

    /** Selects the route with this route index (12 for the first); false when there is none. */
    public boolean selectRouteWithIndex(int routeIndex) {
        int position = routeIndex - FIRST_ROUTE_INDEX;
        if (position < 0 || position >= paths.size()) return false;
        selected = position;
        return true;
    }

    public AMapNaviPath getSelectedPath() { return paths.get(selected); }
}
