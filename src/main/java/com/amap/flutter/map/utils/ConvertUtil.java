package com.amap.flutter.map.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.MapsInitializer;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Converts values that arrive from Dart and applies the settings they carry.
 */
public class ConvertUtil {
    private static final String CLASS_NAME = "ConvertUtil";

    /** Screen density of the last created view, for dp to px conversions. */
    public static float density;

    /** SDK classes holding the privacy statics, looked up by name so none is a compile dependency. */
    private static final String[] PRIVACY_CLASSES = {
            "com.amap.api.location.AMapLocationClient",
            "com.amap.api.services.core.ServiceSettings",
    };

    /** A Boolean as Dart sends it, or null for any other value. */
    public static Boolean toBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : null;
    }

    /**
     * Hands the privacy statement {hasContains, hasShow, hasAgree} to every AMap SDK class present:
     * updatePrivacyShow(context, hasContains, hasShow) when both are given, updatePrivacyAgree(
     * context, hasAgree) when it is given.
     */
    public static void setPrivacyStatement(Context context, Object object) {
        if (!(object instanceof Map)) {
            return;
        }
        Map<?, ?> privacyMap = (Map<?, ?>) object;
        Boolean hasContains = toBoolean(privacyMap.get("hasContains"));
        Boolean hasShow = toBoolean(privacyMap.get("hasShow"));
        Boolean hasAgree = toBoolean(privacyMap.get("hasAgree"));
        for (String className : PRIVACY_CLASSES) {
            if (hasContains != null && hasShow != null) {
                invokeStatic(className, "updatePrivacyShow", context, hasContains, hasShow);
            }
            if (hasAgree != null) {
                invokeStatic(className, "updatePrivacyAgree", context, hasAgree);
            }
        }
    }

    private static void invokeStatic(String className, String methodName, Object... args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    method.invoke(null, args);
                    return;
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.i(CLASS_NAME, "setPrivacyStatement: " + className + " not present");
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "setPrivacyStatement " + className + "." + methodName, e);
        }
    }

    /** Applies the Android key of {"android": key, "iOS": key} to the map SDK. */
    public static void checkApiKey(Object object) {
        if (!(object instanceof Map)) {
            return;
        }
        Object androidKey = ((Map<?, ?>) object).get("android");
        if (androidKey instanceof String && !TextUtils.isEmpty((String) androidKey)) {
            MapsInitializer.setApiKey((String) androidKey);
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
