package com.amap.flutter.map.utils;

import android.util.Log;

/**
 * Logs with the plugin's tag prefix. Debug and info lines are written only in debug mode; warnings
 * and errors always.
 */
public class LogUtil {
    private static final String TAG = "AMapFlutter_";
    public static boolean isDebugMode = false;

    public static void d(String className, String message) {
        if (isDebugMode) {
            Log.d(TAG + className, message);
        }
    }

    public static void i(String className, String message) {
        if (isDebugMode) {
            Log.i(TAG + className, message);
        }
    }

    public static void w(String className, String message) {
        Log.w(TAG + className, message);
    }

    public static void e(String className, String methodName, Throwable e) {
        Log.e(TAG + className, methodName + " exception!!", e);
    }
}
