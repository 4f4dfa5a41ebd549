// Stand-in for AMap's answer to a terminal creation (com.amap.api.track.query.model): success,
// and the new terminal id.
package com.amap.api.track.query.model;

public class AddTerminalResponse {
    private final boolean success;
    private final long tid;

    public AddTerminalResponse(boolean success, long tid) {
        this.success = success;
        this.tid = tid;
    }

    public boolean isSuccess() { return success; }

    public long getTid() { return tid; }
}
