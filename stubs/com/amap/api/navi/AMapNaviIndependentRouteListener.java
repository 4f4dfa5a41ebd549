// Stand-in for AMap's navigation SDK (a native engine for Android devices only): told the outcome of an independent route calculation.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPathGroup;

public interface AMapNaviIndependentRouteListener {
    void onIndependentCalculateSuccess(AMapNaviPathGroup pathGroup);

    void onIndependentCalculateFail(AMapCalcRouteResult result);
}
