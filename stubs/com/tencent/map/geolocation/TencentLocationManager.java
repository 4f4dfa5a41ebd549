// Stand-in for the Tencent location SDK (Android-only): requests go to Android's LocationManager
// (GPS when the request allows it and it is enabled, else the network provider). Every request
// fails while the user has not agreed to the privacy policy.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TencentLocationManager {
    /** Codes returned by the request methods besides TencentLocation.ERROR_OK. */
    private static final int ERROR_PRIVACY_NOT_AGREED = 1;
    private static final int ERROR_NO_PROVIDER = 2;
    private static final int ERROR_NO_PERMISSION = 3;

    private static volatile boolean userAgreePrivacy;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new ConcurrentHashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setUserAgreePrivacy(boolean agree) { userAgreePrivacy = agree; }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // One manager per application.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new TencentLocationManager(context);
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(request, listener, looper, false);
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(request, listener, looper, true);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener registered = listener == null ? null : listeners.remove(listener);
        if (registered != null) locationManager.removeUpdates(registered);
    }

    /**
     * The request level is never read here, so REQUEST_LEVEL_ADMIN_AREA gets no nation, province
     * or city in the fix, unlike the real SDK, which fills those administrative fields at that
     * level.
     */
    private int request(TencentLocationRequest request, TencentLocationListener listener, Looper looper, boolean single) {
        if (!userAgreePrivacy) return ERROR_PRIVACY_NOT_AGREED;
        if (request == null) request = TencentLocationRequest.create();
        String provider = request.isAllowGPS() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) return ERROR_NO_PROVIDER;
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (single) removeUpdates(listener);
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onProviderEnabled(String name) { listener.onStatusUpdate(name, 1, "enabled"); }

            @Override
            public void onProviderDisabled(String name) { listener.onStatusUpdate(name, 0, "disabled"); }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {}
        };
        try {
            listeners.put(listener, forward);
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, forward,
                    looper != null ? looper : Looper.getMainLooper());
            return TencentLocation.ERROR_OK;
        } catch (SecurityException e) {
            listeners.remove(listener);
            return ERROR_NO_PERMISSION;
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) { this.location = location; }

        @Override public int getSourceProvider() { return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0; }

        @Override public int getFakeProbability() { return isMockGps() ? 100 : 0; }

        @Override public String getFakeReason() { return isMockGps() ? "mock" : ""; }

        @Override public boolean isMockGps() { return location.isMock(); }

        @Override public String getName() { return ""; }

        @Override public String getAddress() { return ""; }

        @Override public String getProvider() { return location.getProvider(); }

        @Override public double getLatitude() { return location.getLatitude(); }

        @Override public double getLongitude() { return location.getLongitude(); }

        @Override public double getAltitude() { return location.getAltitude(); }

        @Override public float getAccuracy() { return location.getAccuracy(); }

        @Override public String getCityCode() { return ""; }

        @Override public int getAreaStat() { return 0; }

        @Override public String getNation() { return ""; }

        @Override public String getProvince() { return ""; }

        @Override public String getCity() { return ""; }

        @Override public String getDistrict() { return ""; }

        @Override public String getStreet() { return ""; }

        @Override public String getStreetNo() { return ""; }

        @Override public String getTown() { return ""; }

        @Override public String getVillage() { return ""; }

        @Override public float getBearing() { return location.getBearing(); }

        @Override public long getTime() { return location.getTime(); }

        @Override public float getSpeed() { return location.getSpeed(); }

        @Override public String getCityPhoneCode() { return ""; }

        @Override public List<Object> getPoiList() { return Collections.emptyList(); }
    }
}
