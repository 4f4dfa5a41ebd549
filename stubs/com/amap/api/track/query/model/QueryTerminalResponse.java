// Stand-in for AMap's answer to a terminal query (com.amap.api.track.query.model): success, and
// the terminal id (0 when the service has no terminal of that name).
package com.amap.api.track.query.model;

public class QueryTerminalResponse {
    private final boolean success;
    private final long tid;

    public QueryTerminalResponse(boolean success, long tid) {
        this.success = success;
        this.tid = tid;
    }

    public boolean isSuccess() { return success; }

    public long getTid() { return tid; }
}
