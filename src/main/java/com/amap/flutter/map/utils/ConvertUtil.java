package com.amap.flutter.map.utils;

/**
 * Converts the values that arrive from Dart.
 */
public class ConvertUtil {

    // --- used by AMapFlutterSearchPlugin ---
    /**
     * A Dart bool arrives as Boolean; any other value gives null.
     */
    public static Boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
