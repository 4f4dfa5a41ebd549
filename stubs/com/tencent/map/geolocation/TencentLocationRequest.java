// Stand-in for the Tencent location SDK (Android-only): the settings of a location request.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private long interval = 10000;
    private int requestLevel;
    private boolean allowGPS = true;

    public static TencentLocationRequest create() { return new TencentLocationRequest(); }

    public long getInterval() { return interval; }

    public TencentLocationRequest setInterval(long interval) { this.interval = interval; return this; }

    public int getRequestLevel() { return requestLevel; }

    public TencentLocationRequest setRequestLevel(int requestLevel) { this.requestLevel = requestLevel; return this; }

    public boolean isAllowGPS() { return allowGPS; }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) { this.allowGPS = allowGPS; return this; }

    // No direction sensor, indoor positioning or location modes here: these settings change nothing.
    public TencentLocationRequest setAllowDirection(boolean allowDirection) { return this; }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) { return this; }

    public TencentLocationRequest setLocMode(int locMode) { return this; }
}
