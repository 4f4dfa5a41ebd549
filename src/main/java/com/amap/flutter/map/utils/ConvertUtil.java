package com.amap.flutter.map.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;

import java.util.Map;

/**
 * Converts values that arrive from Dart and applies the settings they carry.
 */
public class ConvertUtil {
    /** Screen density of the last created view, for dp to px conversions. */
    public static float density;

    /** A Boolean as Dart sends it, or null for any other value. */
    public static Boolean toBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : null;
    }

    /**
     * Hands the privacy statement {hasContains, hasShow, hasAgree} to the location and search SDKs:
     * the show flags when both are given, the agreement when it is given.
     */
    public static void setPrivacyStatement(Context context, Object object) {
        if (!(object instanceof Map)) {
            return;
        }
        Map<?, ?> privacyMap = (Map<?, ?>) object;
        Boolean hasContains = toBoolean(privacyMap.get("hasContains"));
        Boolean hasShow = toBoolean(privacyMap.get("hasShow"));
        Boolean hasAgree = toBoolean(privacyMap.get("hasAgree"));
        if (hasContains != null && hasShow != null) {
            AMapLocationClient.updatePrivacyShow(context, hasContains, hasShow);
            ServiceSettings.updatePrivacyShow(context, hasContains, hasShow);
        }
        if (hasAgree != null) {
            AMapLocationClient.updatePrivacyAgree(context, hasAgree);
            ServiceSettings.updatePrivacyAgree(context, hasAgree);
        }
    }

    /** Applies the view's Android key, a String as its creation arguments give it, to the map SDK. */
    public static void checkApiKey(Object apiKey) {
        if (apiKey instanceof String && !TextUtils.isEmpty((String) apiKey)) {
            MapsInitializer.setApiKey((String) apiKey);
        }
    }

    /** The values joined by the separator, e.g. {1, 2} and "|" give "1|2"; null gives "". */
    public static String joinArrays(int[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(values[i]);
            }
        }
        return builder.toString();
    }
}
