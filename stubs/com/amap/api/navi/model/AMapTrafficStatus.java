// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the traffic state of a stretch of the route (status 0: unknown), length in metres.
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int status;
    private final int length;

    public AMapTrafficStatus(int status, int length) {
        this.status = status;
        this.length = length;
    }

    public int getStatus() { return status; }

    public int getLength() { return length; }
}
