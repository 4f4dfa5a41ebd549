/*
 * Answers two Dart calls on the "com.ly.mada/gps" channel: whether any location provider is on,
 * and a request to open the system location settings screen. Attaching to the engine stores the
 * application context and registers this object as handler, and both answers depend on that
 * context being set first.
 */
package com.example.flutter_tc_plugin.plugin

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class GpsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private var channel: MethodChannel? = null
  private var applicationContext: Context? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, "com.ly.mada/gps")
    channel?.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the stored context stays referenced.
    channel?.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "isGpsEnabled" -> result.success(checkGpsEnabled())
      "openLocationSettings" -> result.success(openLocationSettings())
      else -> result.notImplemented()
    }
  }

  private fun checkGpsEnabled(): Boolean {
    // The safe cast gives null when no context is stored or the service is not a LocationManager,
    // so both checks below compare null with true and the answer is false instead of an exception.
    val locationManager = applicationContext?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    // Either provider is enough, e.g. GPS off with network location on gives true.
    return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true ||
           locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
  }

  private fun openLocationSettings(): Boolean {
    val context = applicationContext ?: return false
    // Reports true once the settings activity was started, and false when no activity handles the
    // action.
    return try {
      val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
      // The start comes from the application context, not an activity, so a new task flag is
      // needed.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent)
      true
    } catch (e: ActivityNotFoundException) {
      false
    }
  }
}
