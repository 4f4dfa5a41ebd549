/*
 * Serves a set of device and system queries from Dart on the "com.ly.mada/utils" channel, chosen
 * by method name. Most answers come from DeviceIdUtils using the application context saved at
 * engine attach; when that context is missing those calls answer null instead of failing. Boot
 * time is computed here from the system clocks, and crash reporting is started here through
 * CrashReport.
 */
package com.example.flutter_tc_plugin.plugin

import android.content.Context
import android.os.SystemClock
import com.example.flutter_tc_plugin.util.DeviceIdUtils
import com.example.flutter_tc_plugin.util.getHarmonyOsVersion
import com.tencent.bugly.crashreport.CrashReport
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @description Utils Plugin
 **/
class UtilsPlugin: FlutterPlugin, MethodCallHandler {
    private var applicationContext: Context? = null

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private var channel : MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.ly.mada/utils")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
             "driverIsRoot" -> {
                 // Root status goes back as the string "1" or "0", not a boolean.
                 if (DeviceIdUtils.isDeviceRooted) {
                     result.success("1")
                 } else {
                     result.success("0")
                 }
            }
            "getSystemResetTime" -> {
                // Always answers an empty string.
                result.success("")
            }
            "getBootTime" -> {
                val time = SystemClock.elapsedRealtime()
                val currentTime = System.currentTimeMillis()
                // Boot moment is wall time minus time since boot, e.g. 1,000,000 ms now and
                // 400,000 ms elapsed give 600,000 ms since the epoch.
                val bootTime = currentTime - time
                // Formatted in the device's default locale and time zone.
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val dateStr = formatter.format(Date(bootTime))
                result.success(dateStr)
            }
            "setUpCrashSdk" -> {
                CrashReport.initCrashReport(
                    applicationContext, "YOUR_BUGLY_APP_ID",
                    false
                )
                // Replies null once the init call returns.
                result.success(null)
            }
            "getIP" -> {
                // With no stored context the reply is null.
                val ip = applicationContext?.let { DeviceIdUtils.getIPAddress(it) }
                result.success(ip)
            }
            "getBattery" -> {
                val battery = applicationContext?.let {DeviceIdUtils.getCurrentBatteryPercentage(it)}
                result.success(battery)
            }
            "getBSSID" -> {
                // Only this query is guarded; a failure here answers an empty string.
                try {
                    result.success(applicationContext?.let { DeviceIdUtils.getWiFiBSSID(it) })
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.success("")
                }
            }
            "getNetworkType" -> {
                result.success(applicationContext?.let { DeviceIdUtils.getCurrentNetworkType(it) });
            }

            "harmonyOsVersion" -> {
                result.success(getHarmonyOsVersion());
            }
            else -> {
                // Unknown names get notImplemented, unlike the other plugins, which answer false.
                result.notImplemented()
            }
        }
    }
}
