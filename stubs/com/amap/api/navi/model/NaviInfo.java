// Stand-in for AMap's navigation SDK (a native engine for Android devices only): what navigation reports at each step: distance (m) and time (s) left on the route and on the
// current step, road names, and the turn icon for the end of the current step.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;
    private final String currentRoadName;
    private final String nextRoadName;
    private final int iconType;

    public NaviInfo(int pathRetainDistance, int pathRetainTime, int curStepRetainDistance, int curStepRetainTime,
                    String currentRoadName, String nextRoadName, int iconType) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
        this.iconType = iconType;
    }

    public int getPathRetainDistance() { return pathRetainDistance; }

    public int getPathRetainTime() { return pathRetainTime; }

    public int getCurStepRetainDistance() { return curStepRetainDistance; }

    public int getCurStepRetainTime() { return curStepRetainTime; }

    public String getCurrentRoadName() { return currentRoadName; }

    public String getNextRoadName() { return nextRoadName; }

    public int getIconType() { return iconType; }
}
