// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the outcome of a route calculation: the new route ids, or an error code (0 is success) and its description.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int[] routeid;
    private final int errorCode;
    private final String errorDescription;

    public AMapCalcRouteResult(int[] routeid, int errorCode, String errorDescription) {
        this.routeid = routeid;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int[] getRouteid() { return routeid; }

    public int getErrorCode() { return errorCode; }

    public String getErrorDescription() { return errorDescription; }
}
