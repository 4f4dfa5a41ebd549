// Stand-in for AMap's POI search result (com.amap.api.services.poisearch): one page of matches,
// the number of all matches, and the query.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItemV2;

import java.util.List;

public class PoiResultV2 {
    private final PoiSearchV2.Query query;
    private final List<PoiItemV2> pois;
    private final int count;

    PoiResultV2(PoiSearchV2.Query query, List<PoiItemV2> pois, int count) {
        this.query = query;
        this.pois = pois;
        this.count = count;
    }

    public PoiSearchV2.Query getQuery() { return query; }

    public List<PoiItemV2> getPois() { return pois; }

    public int getCount() { return count; }
}
