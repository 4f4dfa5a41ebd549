/*
 * Creates navigation platform views for Flutter, decoding creation arguments with the standard
 * message codec. Before each view is built, it applies process-wide settings taken from the
 * arguments: screen density, privacy statement, API key check and debug logging.
 */
package com.amap.flutter.navi;

import android.content.Context;
import android.util.DisplayMetrics;

import com.amap.flutter.map.LifecycleProvider;
import com.amap.flutter.map.utils.ConvertUtil;
import com.amap.flutter.map.utils.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class AMapPlatformNaviViewFactory extends PlatformViewFactory {
    private static final String CLASS_NAME = "AMapPlatformViewFactory";
    private final BinaryMessenger binaryMessenger;
    /**
     * Handed to every view built, so each view can read the plugin's current activity lifecycle.
     */
    private final LifecycleProvider lifecycleProvider;

    public AMapPlatformNaviViewFactory(BinaryMessenger binaryMessenger, LifecycleProvider lifecycleProvider) {
        super(StandardMessageCodec.INSTANCE);
        this.binaryMessenger = binaryMessenger;
        this.lifecycleProvider = lifecycleProvider;

    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        AMapNaviOptionsBuilder builder = new AMapNaviOptionsBuilder();
        Map<String, Object> params = null;
        // Setup failures are only logged, and the view is still built afterwards. Because all
        // steps share one try block, an exception from an earlier key such as privacyStatement
        // skips the later apiKey and debugMode handling.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A static field, so the density of the most recently created view's context applies
            // to every later reader.
            ConvertUtil.density = dm.density ;
            // If args is null or not a map, the resulting exception leaves params null, and build
            // receives null.
            params = (Map<String, Object>) args;
            LogUtil.i(CLASS_NAME, "create params==>" + params);
            if (params.containsKey("privacyStatement")) {
                ConvertUtil.setPrivacyStatement(context, params.get("privacyStatement"));
            }
            if (params.containsKey("apiKey")) {
                ConvertUtil.checkApiKey(params.get("apiKey"));
            }
            if(params.containsKey("debugMode")){
                LogUtil.isDebugMode = ConvertUtil.toBoolean(params.get("debugMode"));
            }
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "create", e);
        }
        return builder.build(
                id,
                context,
                binaryMessenger,
                lifecycleProvider,
                params
        );
    }
}
