// Stand-in for AMap's track parameters (com.amap.api.track): the service and terminal to track.
package com.amap.api.track;

public class TrackParam {
    final long sid;
    final long tid;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }
}
