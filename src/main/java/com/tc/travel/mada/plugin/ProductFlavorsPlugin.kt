/*
 * Reports the build channel to Flutter over flutter_product_flavors_plugin. The
 * product_flavors_info call reads channelName and channelNumber from the application's manifest
 * meta-data and returns both as strings. Any other method answers false. The activity hooks only
 * log, and the engine binding is the only state the lookup needs.
 */
package com.tc.travel.mada.plugin

import android.content.pm.PackageManager
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

// 产品分支
class ProductFlavorsPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private val product_flavors_method = "product_flavors_info"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("ProductFlavorsPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_product_flavors_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("ProductFlavorsPlugin", "call method ${call.method} arguments:${call.arguments}")
        if (call.method == product_flavors_method) {
            result.success(getProductFlavorsInfo())
        } else {
            result.success(false)
        }
    }

    /**
     * Values are turned into strings with Kotlin's toString. A missing meta-data bundle gives
     * "null" for both, and a bundle without channelNumber gives "0", since Bundle.getInt defaults
     * to 0. If the lookup throws, for example when the package is not found, the reply falls back
     * to tc and -1.
     */
    private fun getProductFlavorsInfo():HashMap<String, String> {
        // Before engine attachment both values are null, so no lookup happens and the reply holds
        // "null" for both fields.
        val packageManager = flutterPluginBinding?.getApplicationContext()?.getPackageManager()
        val packageName = flutterPluginBinding?.getApplicationContext()?.getPackageName()
        val resultData = HashMap<String, String>()
        try {
            val ai = packageManager?.getApplicationInfo(packageName?:"", PackageManager.GET_META_DATA)
            val bundle = ai?.metaData
            val channelName = bundle?.getString("channelName")
            val channelNumber = bundle?.getInt("channelNumber")
            resultData["channelName"] = channelName.toString()
            resultData["channelNumber"] = channelNumber.toString()
            Log.i("ProductFlavorsPlugin", "channelName $channelName channelNumber $channelNumber")
        } catch (e: Exception) {
            e.printStackTrace()
            resultData["channelName"] = "tc"
            resultData["channelNumber"] = "-1"
            Log.e("ProductFlavorsPlugin", "e $e")
        }
        return resultData
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clears the handler so that calls arriving after engine detachment are not delivered
        // here.
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("ProductFlavorsPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d("ProductFlavorsPlugin", "onDetachedFromActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }
}
