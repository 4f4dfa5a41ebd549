/*
 * Exposes a Flutter method channel through which Dart code starts the Bugly crash reporter.
 * onAttachedToEngine stores the application context and then registers this object as the handler,
 * so onMethodCall can only run after the context is set. onDetachedFromEngine removes the handler
 * so no further calls reach it.
 */
package com.tc.travel.mada.plugin

import android.content.Context

import com.tencent.bugly.crashreport.CrashReport

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UtilsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private var applicationContext: Context? = null
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.ly.mada/utils")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only "setUpCrashSdk" is acted on; every other method name is answered notImplemented.
        if (call.method == "setUpCrashSdk") {
            // The third argument is Bugly's debug flag, passed here as false.
            CrashReport.initCrashReport(
                applicationContext, "YOUR_BUGLY_APP_ID",
                false
            )
            result.success(null)
        } else {
            result.notImplemented()
        }
    }
}
