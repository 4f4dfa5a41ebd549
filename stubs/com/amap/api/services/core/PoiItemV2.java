// Stand-in for AMap's point of interest (com.amap.api.services.core): one row of the POI table.
package com.amap.api.services.core;

import java.util.Collections;
import java.util.List;

/**
 * Fields are final and set only by this constructor, unlike the SDK's PoiItemV2, which fills
 * province, city and area names through setters.
 */
public class PoiItemV2 {
    private final String poiId, title, typeCode, typeDes, provinceName, cityName, cityCode, adName, adCode, snippet;
    private final LatLonPoint latLonPoint;

    public PoiItemV2(String poiId, String title, String typeCode, String typeDes, LatLonPoint latLonPoint,
                     String provinceName, String cityName, String cityCode, String adName, String adCode, String snippet) {
        this.poiId = poiId;
        this.title = title;
        this.typeCode = typeCode;
        this.typeDes = typeDes;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adName = adName;
        this.adCode = adCode;
        this.snippet = snippet;
    }

    public String getPoiId() { return poiId; }

    public String getTitle() { return title; }

    public String getTypeCode() { return typeCode; }

    public String getTypeDes() { return typeDes; }

    public LatLonPoint getLatLonPoint() { return latLonPoint; }

    public String getProvinceName() { return provinceName; }

    public String getCityName() { return cityName; }

    public String getCityCode() { return cityCode; }

    public String getAdName() { return adName; }

    public String getAdCode() { return adCode; }

    /** The address. */
    public String getSnippet() { return snippet; }

    /** The table holds no photos. */
    public List<String> getPhotos() { return Collections.emptyList(); }
}
