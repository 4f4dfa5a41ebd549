// Stand-in for AMap's location client (com.amap.api.location): fixes come from Android's
// LocationManager (the enabled GPS and network providers) and reach the listener on the main
// looper, with the address from Android's Geocoder where one is present. No fix is asked for until
// the user's agreement has been given through updatePrivacyAgree; the show flags, the API key and
// the options change nothing for the device's providers.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    /** Milliseconds between fixes asked of each provider. */
    private static final long INTERVAL_MS = 2000;

    private static volatile boolean privacyAgreed;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private final LocationListener providerListener = location -> {
        AMapLocationListener l = listener;
        if (l == null) return;
        AMapLocation fix = new AMapLocation(location);
        try {
            List<Address> found = Geocoder.isPresent()
                    ? new Geocoder(AMapLocationClient.this.context).getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty()) fix.setAddress(found.get(0));
        } catch (Exception e) {
            Log.w(TAG, "no address for the fix", e);
        }
        l.onLocationChanged(fix);
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void setApiKey(String key) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Asks the enabled providers for fixes; refused (logged) without agreement or permission. */
    public void startLocation() {
        if (!privacyAgreed) {
            Log.w(TAG, "privacy not agreed (updatePrivacyAgree): no location");
            return;
        }
        locationManager.removeUpdates(providerListener);
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0f, providerListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(providerListener);
    }
}
