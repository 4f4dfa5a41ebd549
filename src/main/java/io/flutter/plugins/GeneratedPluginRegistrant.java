/*
 * Adds each plugin to the engine's plugin registry in the listed order, with one try block per
 * plugin. Adding a plugin attaches it to the engine, so the plugin's own setup runs inside these
 * calls. A plugin that throws an Exception there is logged with its pub name and class and then
 * skipped, and the plugins after it still register.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins of the app's Flutter dependencies with the engine.
 */
@Keep
public final class GeneratedPluginRegistrant {
  /**
   * Tag for failures that registerWith logs.
   */
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Nothing is returned, so a plugin that failed to register shows up only in the log.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // Only Exception is caught, so an Error thrown while creating or attaching a plugin still
    // leaves registerWith and stops the remaining registrations.
    try {
      // First in the order, so it is attached before any other plugin.
      flutterEngine.getPlugins().add(new com.example.flutter_tc_plugin.FlutterTcPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tc_plugin, com.example.flutter_tc_plugin.FlutterTcPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.flutter_tc_risk.FlutterTcRiskPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tc_risk, com.example.flutter_tc_risk.FlutterTcRiskPlugin", e);
    }
    try {
      // The web-view plugin, whose package also holds TcWebViewChromeClient.
      flutterEngine.getPlugins().add(new com.tc.flutter.webview.flutter_tc_webview.FlutterTcWebviewPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tc_webview, com.tc.flutter.webview.flutter_tc_webview.FlutterTcWebviewPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.amap.flutter.navi.AMapFlutterNaviPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin amap_flutter_navi, com.amap.flutter.navi.AMapFlutterNaviPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.dranonor.plugin.WsOriginArgPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ws_origin_arg_plugin, com.dranonor.plugin.WsOriginArgPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.amap.flutter.search.AMapFlutterSearchPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin amap_flutter_search, com.amap.flutter.search.AMapFlutterSearchPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.amap.flutter.track.AMapFlutterTrackPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin amap_flutter_track, com.amap.flutter.track.AMapFlutterTrackPlugin", e);
    }
    // This plugin's package also holds LifecycleProvider and MyMethodCallHandler.
    try {
      flutterEngine.getPlugins().add(new com.amap.flutter.map.AMapLBSPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin amap_lbs, com.amap.flutter.map.AMapLBSPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tc.flutter_tc_face_verify.FlutterTcFaceVerifyPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tc_face_verify, com.tc.flutter_tc_face_verify.FlutterTcFaceVerifyPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tc.pay.flutter_tc_pay.FlutterTcPayPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tc_pay, com.tc.pay.flutter_tc_pay.FlutterTcPayPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tc.flutter.mada.rtc.call.FlutterMadaRtcCallPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_mada_rtc_call, com.tc.flutter.mada.rtc.call.FlutterMadaRtcCallPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tc.flutter.tc_traffic_flutter_upgrade.TcTrafficFlutterUpgradePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin tc_traffic_flutter_upgrade, com.tc.flutter.tc_traffic_flutter_upgrade.TcTrafficFlutterUpgradePlugin", e);
    }
    // Registered last; this plugin's package holds MyNsLookup and MyPing.
    try {
      flutterEngine.getPlugins().add(new com.elroro.netdiag.flutter_netdiag.FlutterNetdiagPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_netdiag, com.elroro.netdiag.flutter_netdiag.FlutterNetdiagPlugin", e);
    }
  }
}
