// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the routes of an independent calculation, by index from 0 (navigated, they get the route ids
// the engine hands out, from 12), one of them selected (the first at the start).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPathGroup {
    /** Route id the engine gives the first path of a group when it navigates the group. */
    public static final int FIRST_ROUTE_ID = 12;
    private final List<AMapNaviPath> paths;
    private int selected;

    public AMapNaviPathGroup(List<AMapNaviPath> paths) { this.paths = paths; }

    public int getPathCount() { return paths.size(); }

    /** The path at position index (0 for the first). */
    public AMapNaviPath getPath(int index) { return index >= 0 && index < paths.size() ? paths.get(index) : null; }

    /** Selects the route at this index (0 for the first, as getPath); false when there is none. */
    public boolean selectRouteWithIndex(int index) {
        if (index < 0 || index >= paths.size()) return false;
        selected = index;
        return true;
    }

    public AMapNaviPath getSelectedPath() { return paths.get(selected); }
}
