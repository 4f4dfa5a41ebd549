// Stand-in for AMap's location fix (com.amap.api.location): an Android Location. The address
// fields come from the Geocoder's address for the fix, when there is one (no city code: that is
// AMap's own numbering).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private String poiName, address, country, province, city, district, street, streetNum;

    AMapLocation(Location fix) {
        super(fix);
    }

    void setAddress(Address a) {
        poiName = a.getFeatureName();
        address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        country = a.getCountryName();
        province = a.getAdminArea();
        city = a.getLocality();
        district = a.getSubLocality();
        street = a.getThoroughfare();
        streetNum = a.getSubThoroughfare();
    }

    /** A fix from the device's providers is a success (code 0). */
    public int getErrorCode() { return 0; }

    public String getErrorInfo() { return "success"; }

    public String getPoiName() { return poiName; }

    public String getAddress() { return address; }

    public String getCityCode() { return null; }

    public String getCountry() { return country; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getStreet() { return street; }

    public String getStreetNum() { return streetNum; }
}
