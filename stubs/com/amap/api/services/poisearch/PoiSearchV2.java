// Stand-in for AMap's POI search (com.amap.api.services.poisearch): searches the small POI table
// in PoiTable by keyword, type and city, or within the bound's radius (nearest first), and hands
// the page asked for (pageSize per page, pageNum 1 or below for the first) to the listener on the
// main looper, from a worker thread. Refused (AMapException) until privacy is agreed through
// ServiceSettings.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Searches only the fixed in-memory PoiTable on one shared worker thread, never AMap's online
 * service, so no network or API key is involved and results come from those few rows alone.
 */
public class PoiSearchV2 {
    private static final int CODE_SUCCESS = AMapException.CODE_AMAP_SUCCESS;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int code);

        void onPoiItemSearched(PoiItemV2 item, int code);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;
        private LatLonPoint location;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() { return pageSize; }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public int getPageNum() { return pageNum; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }

        public boolean isCityLimit() { return cityLimit; }

        public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }

        /** The reference point of the search, when one is set. */
        public LatLonPoint getLocation() { return location; }

        public void setLocation(LatLonPoint location) { this.location = location; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        if (!ServiceSettings.isPrivacyAgreed()) throw new AMapException("privacy not agreed (ServiceSettings.updatePrivacyAgree)");
        this.query = query;
    }

    public SearchBound getBound() { return bound; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final SearchBound b = bound;
        WORKER.execute(() -> {
            PoiResultV2 result = search(query, b);
            // The listener always gets the success code, even for an empty page; AMap's real SDK
            // reports network, key or quota failures through this same callback with its error
            // codes.
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, CODE_SUCCESS));
        });
    }

    private static PoiResultV2 search(Query q, SearchBound b) {
        List<PoiItemV2> found = new ArrayList<>();
        for (PoiItemV2 poi : PoiTable.POIS) {
            if (matches(poi, q) && (b == null || distance(b.center, poi) <= b.radiusInMeters)
                    && (!q.cityLimit || inCity(poi, q.city))) {
                found.add(poi);
            }
        }
        if (b != null) {
            found.sort(Comparator.comparingDouble(poi -> distance(b.center, poi)));
        } else if (!TextUtils.isEmpty(q.city)) {
            found.sort(Comparator.comparing(poi -> !inCity(poi, q.city)));
        }
        int size = Math.max(q.pageSize, 1);
        int from = Math.min((Math.max(q.pageNum, 1) - 1) * size, found.size());
        return new PoiResultV2(q, new ArrayList<>(found.subList(from, Math.min(from + size, found.size()))), found.size());
    }

    /** Any "|"-separated keyword in the name or type, and any "|"-separated type as code prefix or in the type. */
    private static boolean matches(PoiItemV2 poi, Query q) {
        return anyOf(q.query, k -> contains(poi.getTitle(), k) || contains(poi.getTypeDes(), k))
                && anyOf(q.category, t -> poi.getTypeCode().startsWith(t) || contains(poi.getTypeDes(), t));
    }

    private interface Test { boolean of(String part); }

    private static boolean anyOf(String list, Test test) {
        if (TextUtils.isEmpty(list)) return true;
        for (String part : list.split("\\|")) {
            if (!part.trim().isEmpty() && test.of(part.trim())) return true;
        }
        return false;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** The city given by name (with or without its suffix), city code or adcode. */
    private static boolean inCity(PoiItemV2 poi, String city) {
        return TextUtils.isEmpty(city) || poi.getCityName().startsWith(city) || city.equals(poi.getCityCode())
                || city.equals(poi.getAdCode());
    }

    private static double distance(LatLonPoint from, PoiItemV2 poi) {
        float[] metres = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude(), metres);
        return metres[0];
    }
}
