/*
 * Hosts a navigation map inside a Flutter platform view and connects it to Dart over one method
 * channel per view. The constructor reads the creation map, builds and configures the navigation
 * view, wraps it with a traffic progress bar in a FrameLayout, picks a navigator instance, and
 * routes every method id that NaviController registers to that controller. Navigator and view
 * callbacks such as route results, guidance updates, cross images, lane info, parallel-road flags,
 * arrival and location are turned into plain maps and sent to Dart with invokeMethod. Listeners
 * are attached in the lifecycle onCreate and removed in onDestroy, onNaviBackClick or dispose. The
 * disposed flag makes later calls to those teardown paths skip their teardown work.
 */
package com.amap.flutter.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.MapStyle;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.TrafficProgressBar;
import com.amap.flutter.amap_flutter_map.R;
import com.amap.flutter.map.LifecycleProvider;
import com.amap.flutter.map.MyMethodCallHandler;
import com.amap.flutter.map.utils.ConvertUtil;
import com.amap.flutter.map.utils.LogUtil;
import com.amap.flutter.navi.core.NaviController;
import com.amap.flutter.navi.view.BaseNavi;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AMap Navigation Platform View
 * 高德导航平台视图，负责导航视图的管理和生命周期处理
 */
public class AMapNaviPlatformView extends BaseNavi implements MethodChannel.MethodCallHandler, DefaultLifecycleObserver, ActivityPluginBinding.OnSaveInstanceStateListener, ParallelRoadListener, PlatformView {
    /**
     * Carries calls from Dart and every event sent back to it. dispose clears its handler, but
     * outgoing invokeMethod calls are not gated.
     */
    private final MethodChannel methodChannel;
    /**
     * Assigned near the end of the constructor's try block, so it stays null if an earlier step
     * throws; every registered Dart method is forwarded to it.
     */
    private NaviController naviController;
    private AMapNaviView mAMapNaviView;
    private Context mContext;
    /**
     * Maps a Dart method name to its handler. Every entry points at naviController, and the map is
     * filled once by initMyMethodCallHandlerMap.
     */
    private final Map<String, MyMethodCallHandler> myMethodCallHandlerMap;
    /**
     * Set to true only as the last step of dispose, so a dispose that throws part-way leaves it
     * false.
     */
    private boolean disposed = false;
    /**
     * If either isDriving or isRiding is true, the navigator comes from the plugin's shared
     * instance, and teardown only mutes the built-in voice instead of stopping and destroying the
     * navigator.
     */
    private boolean isDriving = false;   // 是否是自驾导航
    private boolean isRiding = false;    // 是否骑行导航
    /**
     * Sent back to Dart as "mapId" in the close-button event so the Dart side can tell which view
     * was closed.
     */
    private int viewId;
    /**
     * Set after the constructor's onCreate(null) succeeds, so the lifecycle onCreate does not
     * create the view a second time.
     */
    private boolean isNaviViewCreated = false;  // 标记 NaviView 是否已创建
    private static final String CLASS_NAME = "AMapNaviPlatformView";

    // 默认转向图标资源
    private int[] defaultIconTypes = new int[]{R.drawable.caricon, R.drawable.caricon, R.drawable.amap_navi_lbs_sou2,
            R.drawable.amap_navi_lbs_sou3, R.drawable.amap_navi_lbs_sou4, R.drawable.amap_navi_lbs_sou5,
            R.drawable.amap_navi_lbs_sou6, R.drawable.amap_navi_lbs_sou7, R.drawable.amap_navi_lbs_sou8,
            R.drawable.amap_navi_lbs_sou9, R.drawable.amap_navi_lbs_sou10, R.drawable.amap_navi_lbs_sou11,
            R.drawable.amap_navi_lbs_sou12, R.drawable.amap_navi_lbs_sou13, R.drawable.amap_navi_lbs_sou14,
            R.drawable.amap_navi_lbs_sou15, R.drawable.amap_navi_lbs_sou16, R.drawable.amap_navi_lbs_sou17,
            R.drawable.amap_navi_lbs_sou18, R.drawable.amap_navi_lbs_sou7, R.drawable.amap_navi_lbs_sou20};
    
    // 容器视图和 TrafficProgressBar
    private FrameLayout mContainerView;
    /**
     * Refreshed from onNaviInfoUpdate with the current path length and remaining distance; stays
     * null if construction fails before it is created.
     */
    private TrafficProgressBar mTrafficBarView;

    /**
     * Builds the channel outside the try block. Every later step runs inside a catch of Throwable
     * that only logs, so a failed step leaves the remaining fields null and skips observer
     * registration.
     */
    AMapNaviPlatformView(int id, Context context, BinaryMessenger messenger, LifecycleProvider lifecycleProvider, Map<String, Object> map) {
        this.mContext = context;
        // The channel name is derived from the platform view id; for id 3 it is
        // "amap_flutter_navi_3", and the Dart side must open the same name.
        this.methodChannel = new MethodChannel(messenger, "amap_flutter_navi_" + id);
        this.methodChannel.setMethodCallHandler(this);
        myMethodCallHandlerMap = new HashMap<>(8);
        this.viewId = id;
        
        // 记录初始化参数
        LogUtil.i(CLASS_NAME, "<init> viewId=" + id + ", isDriving=" + map.containsKey("isDriving") + ", isRiding=" + map.containsKey("isRiding"));
        
        try {
            // 设置 API Key
            if (map.containsKey("apiKey")) {
                // A value that is not a String throws ClassCastException here; the outer catch
                // logs it and the rest of setup is skipped.
                String apiKey = (String) map.get("apiKey");
                AMapNavi.setApiKey(mContext, apiKey);
            }
            if (map.containsKey("isDriving")) {
                // Unboxing a null value throws NullPointerException, which aborts setup the same
                // way as a bad apiKey.
                this.isDriving = (Boolean) map.get("isDriving");
            }
            if (map.containsKey("isRiding")) {
                this.isRiding = (Boolean) map.get("isRiding");
            }
            
            // 初始化 NaviView
            LogUtil.i(CLASS_NAME, "<init> 开始创建 AMapNaviView");
            this.mAMapNaviView = new AMapNaviView(mContext);
            LogUtil.i(CLASS_NAME, "<init> AMapNaviView 创建完成，mAMapNaviView=" + (mAMapNaviView != null));
            
            if (mAMapNaviView != null) {
                LogUtil.i(CLASS_NAME, "<init> 调用 mAMapNaviView.onCreate");
                // The view is created at once with no saved state, so it is usable before any
                // lifecycle event arrives. isNaviViewCreated records this for the lifecycle
                // onCreate.
                mAMapNaviView.onCreate(null);
                isNaviViewCreated = true;
                
                LogUtil.i(CLASS_NAME, "<init> onCreate 完成，设置导航模式");
                // This initial mode is overridden below when the creation map has a trackingMode
                // key.
                mAMapNaviView.setNaviMode(0);
                mAMapNaviView.getMap().setMapType(4);
                
                // 配置 AMapNaviView 选项
                AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
                // If the view returns no options, every option step is skipped, but the container
                // and traffic bar are still built.
                if (options != null) {
                    // When showMapUI is absent, the UI stays visible.
                    boolean showUI = true;
                    if (map.containsKey("showMapUI")) {
                        showUI = (Boolean) map.get("showMapUI");
                    }
                    
                    LogUtil.i(CLASS_NAME, "<init> 设置地图 UI 显示: showMapUI=" + showUI);
                    // 使用 setLayoutVisible 隐藏底层导航组件
                    options.setLayoutVisible(showUI);
                    
                    // 禁用路况调节开关（使用自定义的 TrafficProgressBar）
                    options.setTrafficBarEnabled(false);
                    
                    // 如果外部UI模式，隐藏放大图
                    if (!showUI) {
                        // With the UI hidden, both the real and the model cross enlargements are
                        // turned off in the view itself.
                        options.setRealCrossDisplayShow(false);
                        options.setModeCrossDisplayShow(false);
                    }
                    
                    // 设置地图选项
                    options.setLockMapDelayed(10000L);// 10s 自动锁车
                    
                    // 处理日夜模式
                    if (map.containsKey("dayNightMode")) {
                        // Read through Number so that an Integer or a Long from Dart both work.
                        // For example, 2 maps to NIGHT, and an out-of-range value such as 5 falls
                        // to the default branch and gives AUTO.
                        int nightType = ((Number) map.get("dayNightMode")).intValue();
                        MapStyle mapStyle = MapStyle.AUTO;
                        switch (nightType) {
                            case 0:
                                mapStyle = MapStyle.AUTO;
                                break;
                            case 1:
                                mapStyle = MapStyle.DAY;
                                break;
                            case 2:
                                mapStyle = MapStyle.NIGHT;
                                break;
                            default:
                                mapStyle = MapStyle.AUTO;
                                break;
                        }
                        // The second argument is passed as null in both branches.
                        options.setMapStyle(mapStyle, null);
                        LogUtil.i(CLASS_NAME, "<init> 设置日夜模式: mode=" + nightType + ", mapStyle=" + mapStyle);
                    } else {
                        // 默认自动切换日夜模式
                        options.setMapStyle(MapStyle.AUTO, null);
                    }
                    
                    // 处理车头方向
                    if (map.containsKey("trackingMode")) {
                        int trackingType = ((Number) map.get("trackingMode")).intValue();
                        // Any non-zero value collapses to 1. For example, trackingMode 2 gives
                        // naviMode 1, and only 0 keeps mode 0.
                        int mode = trackingType == 0 ? 0 : 1;
                        mAMapNaviView.setNaviMode(mode);
                        LogUtil.i(CLASS_NAME, "<init> 设置车头方向: trackingMode=" + trackingType + ", naviMode=" + mode);
                    }
                    
                    // 处理自动缩放
                    if (map.containsKey("autoZoom")) {
                        Object autoZoomObj = map.get("autoZoom");
                        // A key present with a null value leaves the SDK's zoom behaviour as it
                        // is; a non-Boolean value throws and aborts setup.
                        if (autoZoomObj != null) {
                            boolean isAutoZoom = (boolean) autoZoomObj;
                            options.setAutoChangeZoom(isAutoZoom);
                            LogUtil.i(CLASS_NAME, "<init> 设置自动缩放: autoZoom=" + isAutoZoom);
                        }
                    }
                    
                    // 处理实时路况
                    if (map.containsKey("showTraffic")) {
                        Object trafficObj = map.get("showTraffic");
                        // Same rule as autoZoom: a null value is ignored, and an absent key leaves
                        // the traffic line setting at its default.
                        if (trafficObj != null) {
                            boolean showTraffic = (boolean) trafficObj;
                            options.setTrafficLine(showTraffic);
                            LogUtil.i(CLASS_NAME, "<init> 设置显示路况: showTraffic=" + showTraffic);
                        }
                    }
                    
                    // 处理路线方向（指引线）
                    if (map.containsKey("showVectorline")) {
                        Object vectorlineObj = map.get("showVectorline");
                        // A key that is present but null or false hides the line (0xFFFFFFFF is
                        // -1, which the SDK takes as no line). An absent key leaves it untouched.
                        if (vectorlineObj != null && (boolean) vectorlineObj) {
                            options.setLeaderLineEnabled(0xFFFF0000); // 红色指引线
                        } else {
                            options.setLeaderLineEnabled(0xFFFFFFFF); // -1：不显示指引线
                        }
                    }
                    
                    // 禁用设置菜单
                    options.setSettingMenuEnabled(false);
                    // 设置走过的路线自动变灰
                    options.setAfterRouteAutoGray(true);
                    
                    // The options object was edited after getViewOptions, and the edits take
                    // effect when it is written back here.
                    mAMapNaviView.setViewOptions(options);
                }
                
                // 创建容器视图（使用 FrameLayout 包裹 MapView 和 TrafficProgressBar）
                LogUtil.i(CLASS_NAME, "<init> 创建容器视图和自定义 TrafficProgressBar");
                // The navigation view is added first, so the traffic bar added later is drawn
                // above it, since FrameLayout draws later children on top.
                mContainerView = new FrameLayout(mContext);
                mContainerView.addView(mAMapNaviView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                
                // 创建自定义 TrafficProgressBar
                mTrafficBarView = new TrafficProgressBar(mContext);
                // Each traffic state gets a fixed colour parsed from a hex string;
                // Color.parseColor throws on a malformed string.
                mTrafficBarView.setUnknownTrafficColor(Color.parseColor("#0091FF"));
                mTrafficBarView.setSmoothTrafficColor(Color.parseColor("#00BA1F"));
                mTrafficBarView.setSlowTrafficColor(Color.parseColor("#FFBA00"));
                mTrafficBarView.setJamTrafficColor(Color.parseColor("#F31D20"));
                mTrafficBarView.setVeryJamTrafficColor(Color.parseColor("#A8090B"));
                
                // 计算屏幕高度并设置 TrafficProgressBar 的位置和高度
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The bar size comes from the full display, not from this view's size, and is
                // computed only once. For example, a 2400 px display at density 3 gives a 480 px
                // top margin and a 1200 px bar height.
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int screenHeight = outMetrics.heightPixels;
                int topMargin = (int) (160 * outMetrics.density); // 160dp 转 px
                int trafficBarHeight = screenHeight / 2;
                
                // 设置 TrafficProgressBar 的布局参数
                FrameLayout.LayoutParams trafficBarLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        trafficBarHeight);
                // Anchors the bar to the top-right corner, pushed down by topMargin.
                trafficBarLayoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
                trafficBarLayoutParams.topMargin = topMargin;
                mContainerView.addView(mTrafficBarView, trafficBarLayoutParams);
                
                LogUtil.i(CLASS_NAME, "<init> TrafficProgressBar 配置完成: topMargin=" + topMargin + "px, height=" + trafficBarHeight + "px (屏幕高度的一半)");
                LogUtil.i(CLASS_NAME, "<init> 导航视图配置完成");
            }

            // 初始化 AMapNavi（用于自驾导航或骑行导航）
            LogUtil.i(CLASS_NAME, "<init> 初始化 AMapNavi, isDriving=" + this.isDriving + ", isRiding=" + this.isRiding);
            // 根据导航类型选择不同的初始化方式
            if (!this.isRiding && !this.isDriving) {
                // With neither flag set, the global instance is used, and teardown will later stop
                // and destroy it.
                this.mAMapNavi = AMapNavi.getInstance(mContext);
            } else {
                // 自驾导航和骑行导航：从 AMapFlutterNaviPlugin 获取单例
                this.mAMapNavi = AMapFlutterNaviPlugin.getNaviInstance();
                // The plugin may not have created its shared navigator yet; in that case the
                // global instance is used, though the flags still mark this view as driving or
                // riding for teardown.
                if (this.mAMapNavi == null) {
                    LogUtil.i(CLASS_NAME, "<init> AMapNavi 单例为 null，创建新实例");
                    this.mAMapNavi = AMapNavi.getInstance(mContext);
                }
            }
            LogUtil.i(CLASS_NAME, "<init> AMapNavi 初始化完成，mAMapNavi=" + (mAMapNavi != null));

            // 创建 NaviController（传入 MethodChannel 以便回调）
            naviController = new NaviController(methodChannel, mAMapNaviView, this.mAMapNavi);
            // The context is set on the controller's field after construction rather than passed
            // to the constructor.
            naviController.mContext = mContext;
            LogUtil.i(CLASS_NAME, "<init> NaviController 创建完成");
            
            // 初始化方法调用处理映射
            initMyMethodCallHandlerMap();

            // 添加生命周期监听
            lifecycleProvider.getLifecycle().addObserver(this);
            // initMyMethodCallHandlerMap must run after naviController exists. Observer
            // registration comes last; a LifecycleRegistry already past CREATED replays the missed
            // events, so onCreate below can run immediately.
            LogUtil.i(CLASS_NAME, "<init> 初始化完成");
        } catch (Throwable e) {
            // 记录初始化失败，但不抛出异常
            LogUtil.e(CLASS_NAME, "<init>", e);
        }
    }
    
    /**
     * 初始化方法调用处理映射
     * 将 NaviController 支持的方法注册到本地映射表
     */
    private void initMyMethodCallHandlerMap() {
        // A null or empty array leaves the map empty, so every Dart call gets notImplemented.
        // Duplicate ids simply overwrite the entry with the same controller.
        String[] methodArray = naviController.getRegisterMethodIdArray();
        if (methodArray != null && methodArray.length > 0) {
            for (String methodId : methodArray) {
                myMethodCallHandlerMap.put(methodId, naviController);
            }
        }
    }
    
    /**
     * 导航初始化成功回调
     */
    @Override
    public void onInitNaviSuccess() {
        // Only delegates to BaseNavi; nothing is sent to Dart for this event.
        super.onInitNaviSuccess();
    }
    
    /**
     * 算路成功回调
     * 将算路结果发送到 Flutter
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult routeResult) {
        // BaseNavi handles the result before it is forwarded.
        super.onCalculateRouteSuccess(routeResult);
        
        LogUtil.i(CLASS_NAME, "onCalculateRouteSuccess");
        
        // 获取路径列表
        int[] routeIds = routeResult.getRouteid();
        
        // 直接从导航引擎获取路径详情
        HashMap<Integer, AMapNaviPath> naviPaths = mAMapNavi.getNaviPaths();
        // Only ids that have a path in getNaviPaths are added, so the list sent to Dart can be
        // shorter than routeIds.
        ArrayList<Map<String, Object>> routes = new ArrayList<>();
        
        // 遍历所有路径
        for (int routeId : routeIds) {
            AMapNaviPath path = naviPaths.get(routeId);
            if (path != null) {
                Map<String, Object> routeInfo = new HashMap<>();
                routeInfo.put("routeId", routeId);
                routeInfo.put("routeLength", path.getAllLength());      // 路线长度
                routeInfo.put("routeTime", path.getAllTime());          // 预计时间
                routeInfo.put("labels", path.getLabels());              // 路线标签
                routeInfo.put("trafficLightCount", path.getTrafficLightCount()); // 红绿灯数量
                routeInfo.put("tollCost", path.getTollCost());          // 过路费
                
                // 添加路线坐标点
                List<NaviLatLng> coordList = path.getCoordList();
                // A null or empty coordinate list leaves the "coordinates" key out of that route,
                // rather than sending an empty list.
                if (coordList != null && !coordList.isEmpty()) {
                    ArrayList<Map<String, Double>> coordinates = new ArrayList<>();
                    for (NaviLatLng coord : coordList) {
                        Map<String, Double> point = new HashMap<>();
                        point.put("lat", coord.getLatitude());
                        point.put("lng", coord.getLongitude());
                        coordinates.add(point);
                    }
                    routeInfo.put("coordinates", coordinates);
                    LogUtil.i(CLASS_NAME, "Route: id=" + routeId + ", points=" + coordinates.size());
                }
                
                routes.add(routeInfo);
                LogUtil.i(CLASS_NAME, "Route: id=" + routeId + ", length=" + path.getAllLength() + ", time=" + path.getAllTime() + ", labels=" + path.getLabels());
            }
        }
        
        // 准备回调数据
        Map<String, Object> callbackData = new HashMap<>();
        // The list is wrapped under "routes" even when it is empty, so Dart always receives that
        // key.
        callbackData.put("routes", routes);
        
        // 调用 Flutter 的 onCalculateRouteSuccess 回调
        methodChannel.invokeMethod("onCalculateRouteSuccess", callbackData);
    }
    
    /**
     * 算路失败回调
     * 将算路错误信息发送到 Flutter
     */
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult routeResult) {
        super.onCalculateRouteFailure(routeResult);
        
        // 记录算路失败日志
        LogUtil.w(CLASS_NAME, "onCalculateRouteFailure: errorCode=" + routeResult.getErrorCode() + ", errorDescription=" + routeResult.getErrorDescription());
        
        // 准备错误数据
        Map<String, Object> errorData = new HashMap<>();
        // The same two values that were logged are forwarded under the keys "errorCode" and
        // "errorMessage".
        errorData.put("errorCode", routeResult.getErrorCode());
        errorData.put("errorMessage", routeResult.getErrorDescription());

        methodChannel.invokeMethod("onCalculateRouteFailure", errorData);
    }

    /**
     * Returns null if construction failed before the controller was built.
     */
    public NaviController getNaviController() {
        return naviController;
    }

    /**
     * Dispatches purely by method name. Unknown names get notImplemented, and after dispose clears
     * the handler, no calls arrive here.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        MyMethodCallHandler handler = myMethodCallHandlerMap.get(methodCall.method);
        if (handler != null) {
            handler.doMethodCall(methodCall, result);
        } else {
            LogUtil.w(CLASS_NAME, "onMethodCall, the methodId: " + methodCall.method + ", not implemented");
            result.notImplemented();
        }
    }

    /**
     * Returns at once if the view is already disposed. Otherwise it attaches both navigator
     * listeners, sets the emulator speed, runs the view's create step if the constructor did not,
     * and registers this object as the view listener.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        LogUtil.i(CLASS_NAME, "onCreate==> 生命周期回调, disposed=" + disposed + ", isNaviViewCreated=" + isNaviViewCreated);
        try {
            if (disposed) {
                LogUtil.w(CLASS_NAME, "onCreate==> 已销毁，跳过");
                return;
            }
            
            // 设置导航监听器
            LogUtil.i(CLASS_NAME, "onCreate==> 添加导航监听器");
            // Listeners are attached on the lifecycle create, not in the constructor, so
            // navigation callbacks only start after that. They are removed in onDestroy,
            // onNaviBackClick and dispose.
            mAMapNavi.addAMapNaviListener(this);
            // Both listeners must be added before navigation starts, or route and guidance
            // callbacks are not delivered to this view.
            mAMapNavi.addParallelRoadListener(this);
            LogUtil.i(CLASS_NAME, "onCreate==> 监听器添加完成，当前对象: " + this.getClass().getSimpleName());
            
            // 设置模拟导航速度
            mAMapNavi.setEmulatorNaviSpeed(75);
            
            // NaviView 未创建时补调 onCreate
            if (mAMapNaviView != null) {
                // This flag is false here only when the constructor's onCreate(null) did not
                // complete, so on this path the view's create step runs at most once.
                if (!isNaviViewCreated) {
                    LogUtil.i(CLASS_NAME, "onCreate==> 调用 mAMapNaviView.onCreate");
                    mAMapNaviView.onCreate(null);
                    isNaviViewCreated = true;
                } else {
                    LogUtil.i(CLASS_NAME, "onCreate==> NaviView 已创建，跳过 onCreate");
                }
                // The back-click and cancel callbacks of the navigation view reach onNaviBackClick
                // and onNaviCancel through this registration.
                mAMapNaviView.setAMapNaviViewListener(this);
            }
            LogUtil.i(CLASS_NAME, "onCreate==> 完成");
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onCreate", e);
        }
    }

    /**
     * onStart, onResume, onPause and onStop only log; the navigation view receives no resume or
     * pause call from here.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        LogUtil.i(CLASS_NAME, "onStart==>");
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        LogUtil.i(CLASS_NAME, "onResume==>");
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        LogUtil.i(CLASS_NAME, "onPause==>");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        LogUtil.i(CLASS_NAME, "onStop==>");
    }

    /**
     * Sends onCloseBtnClick with mapId before checking disposed, so Dart is notified even after
     * dispose. It then runs the same teardown as onDestroy, and returns false only when already
     * disposed; it returns true otherwise, even if teardown threw.
     */
    @Override
    public boolean onNaviBackClick() {
        LogUtil.i(CLASS_NAME, "onNaviBackClick==>");
        
        // 发送关闭按钮点击事件到 Flutter
        Map<String, Object> eventData = new HashMap<>();
        // Dart receives the view id so it can match the event to the right widget.
        eventData.put("mapId", viewId);
        methodChannel.invokeMethod("onCloseBtnClick", eventData);
        
        // 停止导航，释放资源
        try {
            if (disposed) {
                return false;
            }
            // 销毁 NaviView
            if (mAMapNaviView != null) {
                mAMapNaviView.onDestroy();
            }
            // 移除监听器
            mAMapNavi.removeAMapNaviListener(this);
            // Listeners are removed before the navigator may be destroyed, so no further callbacks
            // reach this view.
            mAMapNavi.removeParallelRoadListener(this);
            // 非自驾、非骑行时停止并销毁导航
            if (!isDriving && !isRiding) {
                // Only free navigation stops the navigator and destroys the global instance;
                // driving and riding keep the shared instance alive.
                if (mAMapNavi != null) {
                    mAMapNavi.stopNavi();
                    AMapNavi.destroy();
                }
            }
            // 关闭语音播报
            if (isDriving || isRiding) {
                // Driving and riding keep the navigator, so the built-in voice is muted instead.
                mAMapNavi.setUseInnerVoice(false, false);
            }
            // This step does not set disposed, so a later lifecycle onDestroy runs the same
            // teardown again.
            destroyMapViewIfNecessary();
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onDestroy", e);
        }
        
        return true;
    }
    
    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Lifecycle counterpart of onNaviBackClick, with the same steps but no event sent to Dart.
        LogUtil.i(CLASS_NAME, "onDestroy==>");
        try {
            if (disposed) {
                return;
            }
            // 销毁 NaviView
            if (mAMapNaviView != null) {
                mAMapNaviView.onDestroy();
            }
            // 移除监听器
            mAMapNavi.removeAMapNaviListener(this);
            mAMapNavi.removeParallelRoadListener(this);
            // 非自驾、非骑行时停止并销毁导航
            if (!isDriving && !isRiding) {
                if (mAMapNavi != null) {
                    mAMapNavi.stopNavi();
                    AMapNavi.destroy();
                }
            }
            // 关闭语音播报
            if (isDriving || isRiding) {
                mAMapNavi.setUseInnerVoice(false, false);
            }
            destroyMapViewIfNecessary();
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onDestroy", e);
        }
    }

    /**
     * 导航界面关闭按钮点击回调
     * 通知 Flutter，非自驾、非骑行时停止并销毁导航
     */
    @Override
    public void onNaviCancel() {
        // 发送关闭按钮点击事件到 Flutter
        Map<String, Object> eventData = new HashMap<>();
        // Uses the same onCloseBtnClick event as a back click, but removes no listeners and leaves
        // the view alive; only free navigation stops and destroys the navigator.
        eventData.put("mapId", viewId);
        methodChannel.invokeMethod("onCloseBtnClick", eventData);
        
        // 如果不是自驾/骑行，停止并销毁导航
        if (!isDriving && !isRiding) {
            if (mAMapNavi != null) {
                mAMapNavi.stopNavi();
                AMapNavi.destroy();
            }
        }
    }

    /**
     * Forwards the bundle to the view unless the view is disposed or was never built.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        LogUtil.i(CLASS_NAME, "onSaveInstanceState==>");
        try {
            if (!disposed && mAMapNaviView != null) {
                mAMapNaviView.onSaveInstanceState(bundle);
            }
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onSaveInstanceState", e);
        }
    }

    /**
     * Runs the view's create step again with the saved bundle; isNaviViewCreated is neither
     * checked nor changed here.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        LogUtil.i(CLASS_NAME, "onRestoreInstanceState==>");
        try {
            if (!disposed && mAMapNaviView != null) {
                mAMapNaviView.onCreate(bundle);
            }
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "onRestoreInstanceState", e);
        }
    }

    /**
     * Falls back to the bare navigation view when the container was not built, and returns null if
     * neither view exists.
     */
    @Override
    public View getView() {
        LogUtil.i(CLASS_NAME, "getView==>");
        // 优先返回包含 TrafficProgressBar 的容器视图
        return mContainerView != null ? mContainerView : mAMapNaviView;
    }

    /**
     * Safe to call twice because of the disposed check. It neither stops the navigator nor mutes
     * voice; those steps happen only in onDestroy and onNaviBackClick.
     */
    @Override
    public void dispose() {
        LogUtil.i(CLASS_NAME, "dispose==>");
        try {
            if (disposed) {
                return;
            }
            // The handler is cleared first so Dart calls stop reaching this view, then the
            // navigator listeners are removed, since onDestroy does nothing once disposed.
            methodChannel.setMethodCallHandler(null);
            if (mAMapNavi != null) {
                mAMapNavi.removeAMapNaviListener(this);
                mAMapNavi.removeParallelRoadListener(this);
            }
            destroyMapViewIfNecessary();
            // Set last, so if an earlier step throws, a later dispose or lifecycle onDestroy will
            // try the teardown again.
            disposed = true;
        } catch (Throwable e) {
            LogUtil.e(CLASS_NAME, "dispose", e);
        }
    }

    /**
     * 销毁地图视图
     */
    private void destroyMapViewIfNecessary() {
        // Guards only against a null view; it keeps no flag, so each call forwards onDestroy to
        // the view again.
        if (mAMapNaviView == null) {
            return;
        }
        mAMapNaviView.onDestroy();
    }
    
    /**
     * 导航信息更新回调
     * 将导航信息和转向图标类型发送到 Flutter
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // BaseNavi always sees the update; a null info then returns without sending anything to
        // Dart.
        super.onNaviInfoUpdate(naviInfo);
        
        if (naviInfo == null) {
            return;
        }
        
        // 记录导航信息
        LogUtil.d(CLASS_NAME, "onNaviInfoUpdate: routeDist=" + naviInfo.getPathRetainDistance() + 
                ", segDist=" + naviInfo.getCurStepRetainDistance() + 
                ", nextRoad=" + (naviInfo.getNextRoadName() != null ? naviInfo.getNextRoadName() : "null") + 
                ", iconType=" + naviInfo.getIconType());
        
        // 准备回调数据
        Map<String, Object> naviInfoData = new HashMap<>();
        // Dart gets remaining distance and time for the whole route and the current step. Road
        // names are sent as "" instead of null, so those keys always hold strings.
        naviInfoData.put("routeRemainDistance", naviInfo.getPathRetainDistance());      // 路线剩余距离
        naviInfoData.put("routeRemainTime", naviInfo.getPathRetainTime());              // 路线剩余时间
        naviInfoData.put("segmentRemainDistance", naviInfo.getCurStepRetainDistance()); // 当前路段剩余距离
        naviInfoData.put("segmentRemainTime", naviInfo.getCurStepRetainTime());         // 当前路段剩余时间
        String currentRoadName = naviInfo.getCurrentRoadName();
        naviInfoData.put("currentRoadName", currentRoadName != null ? currentRoadName : ""); // 当前道路名称
        String nextRoadName = naviInfo.getNextRoadName();
        naviInfoData.put("nextRoadName", nextRoadName != null ? nextRoadName : "");     // 下一道路名称
        
        // 获取转向图标类型
        int iconType = naviInfo.getIconType();
        naviInfoData.put("iconType", iconType);
        
        // 调用 Flutter 的 onNaviInfoUpdate 回调
        methodChannel.invokeMethod("onNaviInfoUpdate", naviInfoData);
        
        // 更新自定义 TrafficProgressBar
        if (mTrafficBarView != null && mAMapNavi != null) {
            // The bar is skipped when there is no current path. For a path of length 12000 with
            // 4500 remaining, update receives 12000 and 4500 together with the traffic statuses.
            AMapNaviPath path = mAMapNavi.getNaviPath();
            if (path != null) {
                int allDis = path.getAllLength();
                // 获取路况信息
                List<AMapTrafficStatus> trafficStatuses = mAMapNavi.getTrafficStatuses(0, 0);
                mTrafficBarView.update(allDis, naviInfo.getPathRetainDistance(), trafficStatuses);
            }
        }
        
        // 发送转向图标类型更新事件
        Map<String, Object> turnIconData = new HashMap<>();
        // The same iconType goes to Dart twice per update, once inside onNaviInfoUpdate and once
        // here, with the image always null.
        turnIconData.put("turnIconType", iconType);
        // 转向图标图片数据传 null
        turnIconData.put("turnIconImage", null);
        methodChannel.invokeMethod("onTurnIconUpdate", turnIconData);
        
        LogUtil.d(CLASS_NAME, "onNaviInfoUpdate: 发送转向图标类型更新, iconType=" + iconType);
    }
    
    /**
     * 显示路口放大图
     * 将路口放大图的 Bitmap 编码为 Base64 发送到 Flutter
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        // BaseNavi handles the cross first. A null cross returns without an event; otherwise the
        // bitmap is sent to Dart as Base64 PNG text.
        LogUtil.d(CLASS_NAME, "showCross: ===== 子类回调被触发 =====");
        
        super.showCross(aMapNaviCross);
        LogUtil.d(CLASS_NAME, "showCross: super.showCross 调用完成");
        
        LogUtil.d(CLASS_NAME, "showCross: aMapNaviCross=" + (aMapNaviCross != null));
        if (aMapNaviCross == null) {
            LogUtil.w(CLASS_NAME, "showCross: aMapNaviCross is null");
            return;
        }
        
        try {
            Bitmap bitmap = aMapNaviCross.getBitmap();
            LogUtil.d(CLASS_NAME, "showCross: 获取 bitmap, bitmap=" + (bitmap != null) + 
                (bitmap != null ? ", width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() : ""));
            
            String base64Image = null;
            if (bitmap != null) {
                // 将 Bitmap 转换为 byte[]，再编码为 Base64
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                // NO_WRAP yields a single line without line breaks, so Dart can decode the string
                // directly.
                base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                LogUtil.d(CLASS_NAME, "showCross: 图片编码成功, size=" + imageBytes.length + " bytes, base64Length=" + base64Image.length());
            } else {
                LogUtil.w(CLASS_NAME, "showCross: bitmap is null");
            }
            
            // 准备回调数据
            Map<String, Object> crossInfoData = new HashMap<>();
            // The event is still sent when the bitmap is missing, with crossImage set to null.
            crossInfoData.put("crossImage", base64Image);
            
            LogUtil.d(CLASS_NAME, "showCross: 发送路口放大图到Flutter, crossImage=" + (base64Image != null ? "有图片数据" : "null"));
            
            // 调用 Flutter 的 onShowCrossImage 事件
            methodChannel.invokeMethod("onShowCrossImage", crossInfoData);
            
            LogUtil.d(CLASS_NAME, "showCross: methodChannel.invokeMethod 调用完成");
        } catch (Exception e) {
            LogUtil.e(CLASS_NAME, "showCross error", e);
        }
    }
    
    /**
     * 隐藏路口放大图
     */
    @Override
    public void hideCross() {
        // 调用父类方法
        super.hideCross();
        
        // Sends an empty map under onHideCrossImage, the same event name hideModeCross uses, so
        // Dart cannot tell which kind of cross was hidden.
        LogUtil.d(CLASS_NAME, "hideCross: 回调触发");
        
        // 准备事件数据
        Map<String, Object> eventData = new HashMap<>();
        
        // 调用 Flutter 的 onHideCrossImage 事件
        methodChannel.invokeMethod("onHideCrossImage", eventData);
        
        LogUtil.d(CLASS_NAME, "hideCross: methodChannel.invokeMethod 调用完成");
    }
    
    /**
     * 显示模拟路口放大图
     * 将图片数据解码为 Bitmap，再编码为 Base64 发送到 Flutter
     */
    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        // Decodes the model-cross buffer and re-encodes it as PNG, so Dart receives the same
        // format as in showCross whatever format the buffer holds.
        LogUtil.d(CLASS_NAME, "showModeCross: ===== 模拟路口放大图回调被触发 =====");
        
        super.showModeCross(aMapModelCross);
        LogUtil.d(CLASS_NAME, "showModeCross: super.showModeCross 调用完成");
        
        LogUtil.d(CLASS_NAME, "showModeCross: aMapModelCross=" + (aMapModelCross != null));
        if (aMapModelCross == null) {
            LogUtil.w(CLASS_NAME, "showModeCross: aMapModelCross is null");
            return;
        }
        
        try {
            // 获取模拟路口放大图图片数据（byte[]）
            byte[] picBuf = aMapModelCross.getPicBuf1();
            LogUtil.d(CLASS_NAME, "showModeCross: 获取 picBuf, picBuf=" + (picBuf != null) + 
                (picBuf != null ? ", length=" + picBuf.length : ""));
            
            String base64Image = null;
            // An empty buffer is not passed to decodeByteArray; it is treated the same as null.
            if (picBuf != null && picBuf.length > 0) {
                // 将 byte[] 转换为 Bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(picBuf, 0, picBuf.length);
                // decodeByteArray returns null for bytes it cannot parse, which leads to a null
                // crossImage rather than an exception.
                LogUtil.d(CLASS_NAME, "showModeCross: 解码 bitmap, bitmap=" + (bitmap != null) + 
                    (bitmap != null ? ", width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() : ""));
                
                if (bitmap != null) {
                    // 将 Bitmap 转换为 Base64
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    LogUtil.d(CLASS_NAME, "showModeCross: 图片编码成功, size=" + imageBytes.length + " bytes, base64Length=" + base64Image.length());
                } else {
                    LogUtil.w(CLASS_NAME, "showModeCross: bitmap decode failed");
                }
            } else {
                LogUtil.w(CLASS_NAME, "showModeCross: picBuf is null or empty");
            }
            
            // 准备回调数据
            Map<String, Object> crossInfoData = new HashMap<>();
            // Sent under the same onShowCrossImage event and key as a real cross, so Dart handles
            // both kinds alike.
            crossInfoData.put("crossImage", base64Image);
            
            LogUtil.d(CLASS_NAME, "showModeCross: 发送路口放大图事件到Flutter, crossImage=" + (base64Image != null ? "有图片数据" : "null"));
            
            // 调用 Flutter 的 onShowCrossImage 事件
            methodChannel.invokeMethod("onShowCrossImage", crossInfoData);
            
            LogUtil.d(CLASS_NAME, "showModeCross: methodChannel.invokeMethod 调用完成");
        } catch (Exception e) {
            LogUtil.e(CLASS_NAME, "showModeCross error", e);
        }
    }
    
    /**
     * 隐藏模拟路口放大图
     */
    @Override
    public void hideModeCross() {
        // 调用父类方法
        super.hideModeCross();
        
        // Shares the onHideCrossImage event with hideCross.
        LogUtil.d(CLASS_NAME, "hideModeCross: 回调触发");
        
        // 准备事件数据
        Map<String, Object> eventData = new HashMap<>();
        
        // 调用 Flutter 的 onHideCrossImage 事件
        methodChannel.invokeMethod("onHideCrossImage", eventData);
        
        LogUtil.d(CLASS_NAME, "hideModeCross: methodChannel.invokeMethod 调用完成");
    }
    
    /**
     * 显示车道信息
     * 将车道信息转换为字符串发送到 Flutter
     */
    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {
        // 调用父类方法
        super.showLaneInfo(laneInfo);
        
        // BaseNavi always sees the lane info; a null value then returns without an event.
        if (laneInfo == null) {
            return;
        }
        
        LogUtil.d(CLASS_NAME, "showLaneInfo: 回调触发");
        
        // 准备回调数据
        Map<String, Object> laneInfoData = new HashMap<>();
        // 使用 ConvertUtil.joinArrays 转换车道信息为字符串
        laneInfoData.put("laneBackInfo", ConvertUtil.joinArrays(laneInfo.backgroundLane, "|"));
        // Both lane arrays are turned into strings by ConvertUtil.joinArrays with "|" as
        // separator, giving keys "laneBackInfo" and "laneSelectInfo".
        laneInfoData.put("laneSelectInfo", ConvertUtil.joinArrays(laneInfo.frontLane, "|"));
        
        // 调用 Flutter 的 onShowLaneInfo 事件
        methodChannel.invokeMethod("onShowLaneInfo", laneInfoData);
        
        LogUtil.d(CLASS_NAME, "onShowLaneInfo: methodChannel.invokeMethod 调用完成");
    }
    
    /**
     * 隐藏车道信息
     */
    @Override
    public void hideLaneInfo() {
        // 调用父类方法
        super.hideLaneInfo();
        
        // Sends an empty map so Dart only learns that the lane display ended.
        LogUtil.d(CLASS_NAME, "hideLaneInfo: 回调触发");
        
        // 准备事件数据
        Map<String, Object> eventData = new HashMap<>();
        
        // 调用 Flutter 的 onHideLaneInfo 事件
        methodChannel.invokeMethod("onHideLaneInfo", eventData);
        
        LogUtil.d(CLASS_NAME, "onHideLaneInfo: methodChannel.invokeMethod 调用完成");
    }

    /**
     * 通知平行路
     * 将平行路和高架路状态转发到 Flutter
     */
    @Override
    public void notifyParallelRoad(AMapNaviParallelRoadStatus roadStatus) {
        // Does not call a superclass method. A null status is sent as 0 for both flags, so Dart
        // always receives both keys.
        LogUtil.d(CLASS_NAME, "notifyParallelRoad: 回调触发");

        if (roadStatus == null) {
            // 发送状态 0 到 Flutter
            LogUtil.d(CLASS_NAME, "notifyParallelRoad: roadStatus为空，发送状态0");
            HashMap<String, Object> roadStatusMap = new HashMap<>();
            roadStatusMap.put("parallelRoadStatus", 0);
            roadStatusMap.put("elevatedRoadStatus", 0);
            methodChannel.invokeMethod("onNotifyParallelRoad", roadStatusMap);
            return;
        }

        // 获取平行路状态标志
        int parallelFlag = roadStatus.getmParallelRoadStatusFlag();
        // 获取高架路状态标志
        int elevatedFlag = roadStatus.getmElevatedRoadStatusFlag();

        // Both flags are forwarded unchanged as ints.
        LogUtil.d(CLASS_NAME, "notifyParallelRoad: parallelFlag=" + parallelFlag + ", elevatedFlag=" + elevatedFlag);

        // 发送平行路和高架路状态到 Flutter
        HashMap<String, Object> roadStatusMap = new HashMap<>();
        roadStatusMap.put("parallelRoadStatus", parallelFlag);
        roadStatusMap.put("elevatedRoadStatus", elevatedFlag);
        methodChannel.invokeMethod("onNotifyParallelRoad", roadStatusMap);
    }
    
    /**
     * 到达目的地回调
     * 将事件转发到 Flutter
     */
    @Override
    public void onArriveDestination() {
        // If both flags are set, "drive" wins; with neither set, the type is "unknown".
        super.onArriveDestination();
        LogUtil.i(CLASS_NAME, "onArriveDestination: 到达目的地");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("naviType", isDriving ? "drive" : (isRiding ? "ride" : "unknown"));
        methodChannel.invokeMethod("onArriveDestination", eventData);
    }

    /**
     * Simulated navigation ending is reported under the same onArriveDestination event with the
     * same naviType rule, so Dart cannot tell it from a real arrival by the event name.
     */
    @Override
    public void onEndEmulatorNavi() {
        super.onEndEmulatorNavi();
        // 模拟导航结束，按到达目的地事件转发到 Flutter
        LogUtil.i(CLASS_NAME, "onEndEmulatorNavi: 模拟导航结束");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("naviType", isDriving ? "drive" : (isRiding ? "ride" : "unknown"));
        methodChannel.invokeMethod("onArriveDestination", eventData);
    }
    
    /**
     * 位置变化回调
     * 将位置信息转发到 Flutter
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // No superclass call is made, and a null location sends nothing.
        if (location == null) {
            return;
        }
        
        // 准备位置数据
        Map<String, Object> locationData = new HashMap<>();
        
        // 获取坐标
        NaviLatLng naviLatLng = location.getCoord();
        // Without a coordinate, the latitude and longitude keys are left out while the other
        // fields are still sent.
        if (naviLatLng != null) {
            locationData.put("latitude", naviLatLng.getLatitude());
            locationData.put("longitude", naviLatLng.getLongitude());
        }
        
        // 获取方向角（航向角）
        locationData.put("heading", location.getBearing());
        
        // 获取速度
        locationData.put("speed", location.getSpeed());
        
        // 获取时间戳（转换为秒，保留小数）
        Long timestamp = location.getTime();
        // Milliseconds become fractional seconds: for example, 12345 ms becomes 12.345. A null
        // time is sent as the integer 0, not a double.
        if (timestamp != null) {
            locationData.put("timestamp", timestamp / 1000.0);
        } else {
            locationData.put("timestamp", 0);
        }
        
        // 定位类型非 0 时视为网络导航
        int locationType = location.getLocationType();
        // Location type 0 gives false; any other value gives true.
        locationData.put("isNetworkNavi", locationType != 0);
        
        // 添加路线索引信息
        locationData.put("currentSegmentIndex", location.getCurStepIndex());
        // The step, link and point indices locate the vehicle within the current route.
        locationData.put("currentLinkIndex", location.getCurLinkIndex());
        locationData.put("currentPointIndex", location.getCurPointIndex());
        
        // 调用 Flutter 的 onLocationChange 回调
        methodChannel.invokeMethod("onLocationChange", locationData);
    }
}
