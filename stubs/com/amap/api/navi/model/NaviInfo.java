// Stand-in for AMap's navigation SDK (a native engine for Android devices only): what navigation reports at each step: distance (m) and time (s) left on the route and on the
// current step, and the turn icon for the end of the current step.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;
    private final int iconType;

    public NaviInfo(int pathRetainDistance, int pathRetainTime, int curStepRetainDistance, int curStepRetainTime, int iconType) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
        this.iconType = iconType;
    }

    public int getPathRetainDistance() { return pathRetainDistance; }

    public int getPathRetainTime() { return pathRetainTime; }

    public int getCurStepRetainDistance() { return curStepRetainDistance; }

    public int getCurStepRetainTime() { return curStepRetainTime; }

    /** Straight routes have no road names. */
    public String getCurrentRoadName() { return null; }

    public String getNextRoadName() { return null; }

    public int getIconType() { return iconType; }
}
