// Stand-in for the Tencent location SDK (Android-only): a fix. The stand-in's fixes come from
// Android's LocationManager, so the address fields (no reverse geocoding here) are empty.
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    int ERROR_OK = 0;

    int getSourceProvider();

    int getFakeProbability();

    String getFakeReason();

    boolean isMockGps();

    String getName();

    String getAddress();

    String getProvider();

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    String getCityCode();

    int getAreaStat();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getStreet();

    String getStreetNo();

    String getTown();

    String getVillage();

    float getBearing();

    long getTime();

    float getSpeed();

    String getCityPhoneCode();

    List<Object> getPoiList();
}
