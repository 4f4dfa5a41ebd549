// Stand-in for AMap's location client options (com.amap.api.location): the settings the app
// makes, kept for the client.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { Transport }

    private AMapLocationPurpose locationPurpose;
    private long httpTimeOut = 30000;

    public AMapLocationPurpose getLocationPurpose() { return locationPurpose; }

    public void setLocationPurpose(AMapLocationPurpose purpose) { locationPurpose = purpose; }

    public long getHttpTimeOut() { return httpTimeOut; }

    public void setHttpTimeOut(long millis) { httpTimeOut = millis; }
}
