/*
 * Answers Flutter method calls on the "ws_origin_arg_plugin" channel, and only "ws_device_id"
 * produces a real value. For that method it returns the Android ID from DeviceUtils, or
 * DeviceUtils' unique device id when the Android ID is null or empty. Every other method name gets
 * false. The engine attach registers this instance as the channel handler, and the engine detach
 * removes it. The Activity binding is stored in a field.
 */
package com.dranonor.plugin

import android.app.Activity
import android.util.Log

import com.blankj.utilcode.util.DeviceUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WsOriginArgPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private val device_id_method = "ws_device_id"
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var mActivity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("OriginArgPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        // The channel name must match the string the Dart side uses, or calls never reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ws_origin_arg_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("OriginArgPlugin", "call method ${call.method} arguments:${call.arguments}")
        when (call.method) {
            device_id_method -> {
                // Fall back to the unique device id when no Android ID is available
                val deviceId = DeviceUtils.getAndroidID()
                // isNullOrEmpty treats null and an empty string the same way, so both take the
                // fallback branch.
                if (deviceId.isNullOrEmpty()) {
                    result.success(DeviceUtils.getUniqueDeviceId())
                } else {
                    result.success(deviceId)
                }
            }
            else -> {
                // Unknown method names reply with success(false) rather than notImplemented, so
                // the Dart caller gets false instead of a MissingPluginException.
                result.success(false)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops the engine routing calls here; the channel field itself keeps
        // its reference.
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
        Log.d("OriginArgPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        Log.d("OriginArgPlugin", "onDetachedFromActivity")
    }
}
