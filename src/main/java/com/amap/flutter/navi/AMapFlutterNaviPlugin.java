/*
 * Connects the Flutter engine to the native navigation SDK. On the first engine attachment it
 * opens the navigation method channel, registers the separate route-planning handler and the
 * factory for navigation platform views. Activity callbacks keep a Lifecycle that the factory
 * reads on demand. Method calls lazily obtain the shared static AMapNavi instance and a
 * NaviController, then delegate to it. sendRoute reads the current navigation path and pushes it
 * to Dart over the same channel.
 */
package com.amap.flutter.navi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.flutter.navi.core.NaviController;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapFlutterNaviPlugin implements  MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    /**
     * onMethodCall receives calls only when they are sent on this channel name.
     */
    private static final String CHANNEL_METHOD_NAVI = "amap_flutter_navi";
    private Context mContext = null;
    private MethodChannel naviChannel = null;
    /**
     * Static, so every plugin instance shares it, and onDetachedFromEngine does not clear it. It
     * stays null until the first method call creates it.
     */
    protected static AMapNavi mAMapNavi;
    private NaviController naviController;
    /**
     * Null whenever no activity is attached. The view factory reads this field through a lambda,
     * so it sees the current value when each view is created.
     */
    private Lifecycle lifecycle;
    /**
     * Returns null until onMethodCall has run at least once on some instance.
     */
    public static AMapNavi getNaviInstance() {
        return mAMapNavi;
    }
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only the first attachment sets the context and the channel. After that mContext is
        // non-null until detached, so later attachments of this instance change nothing.
        if (mContext == null) {
            mContext = flutterPluginBinding.getApplicationContext();
            BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
            MethodChannel methodChannel = new MethodChannel(
                    messenger,
                    CHANNEL_METHOD_NAVI
            );
            methodChannel.setMethodCallHandler(this);
            naviChannel = methodChannel;
            RoutePlanHandler.registerWith(flutterPluginBinding, mContext);
            // Passing a lambda rather than the field's value means the factory reads lifecycle
            // only when a view is created. At this point the field may still be null.
            flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("com.amap.flutter.navi",
                    new AMapPlatformNaviViewFactory(messenger, () -> lifecycle));
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) { lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding); }

    @Override
    public void onDetachedFromActivityForConfigChanges() { lifecycle = null; }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) { lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding); }

    @Override
    public void onDetachedFromActivity() { lifecycle = null; }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Unhooks the handler so that no further calls reach this instance. Clearing mContext lets
        // a later onAttachedToEngine run its setup again.
        if (naviChannel != null) {
            naviChannel.setMethodCallHandler(null);
        }
        naviChannel = null;
        naviController = null;
        mContext = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            // The checked AMapException is rethrown unchecked, so a failure here propagates out of
            // onMethodCall without reaching the controller.
            if (null == mAMapNavi) {
                mAMapNavi = AMapNavi.getInstance(mContext);
            }
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        // Created on the first call after each attachment, because onDetachedFromEngine clears it.
        // Later calls reuse it.
        if (null == naviController) {
            naviController = new NaviController(naviChannel, null, mAMapNavi);
            naviController.mContext = mContext;
        }
        naviController.doMethodCall(call,result);
    }
    /**
     * Requires mAMapNavi to hold a calculated path and the channel to be attached. Sends steps,
     * routeTime, routeLength and routeType, where each point is a [longitude, latitude] pair. For
     * example, one step with one two-point link gives steps = [{links:[{path:[[lng1, lat1], [lng2,
     * lat2]]}]}].
     */
    public void sendRoute() {
        // 发送合并路
        // 数据部分 一次发送对应 NaviLatLng 集合
        List<AMapNaviStep> aMapNaviSteps = mAMapNavi.getNaviPath().getSteps();
        List<Map<String, List<Map<String, List<List<Number>>>>>> aMapSteps = new ArrayList<>();
        for (int i = 0; i < aMapNaviSteps.size(); i++) {
            AMapNaviStep step = aMapNaviSteps.get(i);
            List<AMapNaviLink> aMapNaviLinks = step.getLinks();
            List<Map<String, List<List<Number>>>> aMapLinks = new ArrayList<>();
            for (int j = 0; j < aMapNaviLinks.size(); j++) {
                List<NaviLatLng> naviPathLinks = aMapNaviLinks.get(j).getCoords();
                List<List<Number>> aMapNaviLinkPoint = new ArrayList<>();
                HashMap<String, List<List<Number>>> aMapNaviLink = new HashMap<>();
                for (int k = 0; k < naviPathLinks.size(); k++) {
                    NaviLatLng naviPathLink = naviPathLinks.get(k);
                    List<Number> pos = new ArrayList<>();
                    pos.add(naviPathLink.getLongitude());
                    pos.add(naviPathLink.getLatitude());
                    aMapNaviLinkPoint.add(pos);
                }
                aMapNaviLink.put("path",aMapNaviLinkPoint);
                aMapLinks.add(aMapNaviLink);
            }
            Map<String, List<Map<String, List<List<Number>>>>>  item = new HashMap<>();
            item.put("links",aMapLinks);
            aMapSteps.add(item);

        }
        Map<String, Object> naviRouteUpdate = new HashMap<>();
        naviRouteUpdate.put("steps",aMapSteps);
        AMapNaviPath path = mAMapNavi.getNaviPath();
        naviRouteUpdate.put("routeTime",path.getAllTime());
        naviRouteUpdate.put("routeLength",path.getAllLength());
        naviRouteUpdate.put("routeType",path.getRouteType());
        naviChannel.invokeMethod("onNaviRouteUpdate",naviRouteUpdate);
    }
}
