// Stand-in for AMap's navigation SDK (a native engine for Android devices only): told of the parallel-road state.
package com.amap.api.navi;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;

public interface ParallelRoadListener {
    void notifyParallelRoad(AMapNaviParallelRoadStatus status);
}
