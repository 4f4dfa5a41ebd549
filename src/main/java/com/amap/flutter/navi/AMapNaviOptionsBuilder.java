/*
 * Wraps construction of the navigation platform view so that any Throwable from the constructor is
 * logged and becomes a null view instead of propagating.
 */
package com.amap.flutter.navi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amap.flutter.map.LifecycleProvider;
import com.amap.flutter.map.utils.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

class AMapNaviOptionsBuilder {

    private static final String CLASS_NAME = "AMapNaviOptionsBuilder";

    AMapNaviOptionsBuilder() {
    }

    AMapNaviPlatformView build(
            int id,
            @NonNull Context context,
            @NonNull BinaryMessenger binaryMessenger,
            @NonNull LifecycleProvider lifecycleProvider,
            Map<String, Object> params) {
        try {
            return new AMapNaviPlatformView(
                    id,
                    context,
                    binaryMessenger,
                    lifecycleProvider,
                    params
            );
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "build", e);
        }
        // Reached only when construction threw, so callers receive null in that case.
        return null;
    }

}
