// Stand-in for AMap's navigation SDK (a native engine for Android devices only): whether a parallel (main/side) road or an elevated road runs beside the current one (0: none).
package com.amap.api.navi.enums;

public class AMapNaviParallelRoadStatus {
    private final int mParallelRoadStatusFlag;
    private final int mElevatedRoadStatusFlag;

    public AMapNaviParallelRoadStatus(int parallelRoadStatusFlag, int elevatedRoadStatusFlag) {
        mParallelRoadStatusFlag = parallelRoadStatusFlag;
        mElevatedRoadStatusFlag = elevatedRoadStatusFlag;
    }

    public int getmParallelRoadStatusFlag() { return mParallelRoadStatusFlag; }

    public int getmElevatedRoadStatusFlag() { return mElevatedRoadStatusFlag; }
}
