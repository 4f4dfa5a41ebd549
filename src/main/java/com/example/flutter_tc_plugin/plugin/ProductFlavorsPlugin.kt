/*
 * Tells Dart which distribution channel the app was built for, as a map with channelName and
 * channelNumber. The name comes from the channel VasDolly wrote into the package, else from the
 * "channelName" manifest meta-data, else a fixed default, and the number is looked up in
 * ChannelConfig.channels. The stored engine binding is the only source of the context these
 * lookups need, and the activity callbacks do nothing beyond logging.
 */
package com.example.flutter_tc_plugin.plugin

import android.content.pm.PackageManager
import android.util.Log
import com.example.flutter_tc_plugin.util.ChannelConfig
import com.tencent.vasdolly.helper.ChannelReaderUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ProductFlavorsPlugin() : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private val product_flavors_method: String = "product_flavors_info"
    private var channel: MethodChannel? = null
    /**
     * Kept so getProductFlavorsInfo can reach the application context and its package manager.
     */
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    // ────────────────────────────────
    // 🔧 v2 embedding 生命周期
    // ────────────────────────────────

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("ProductFlavorsPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_product_flavors_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("ProductFlavorsPlugin","call method ${call.method} arguments:${call.arguments}");
        when {
            call.method == product_flavors_method -> {
                result.success(getProductFlavorsInfo())
            }
            else -> {
                // Any other method name gets false, not notImplemented.
                result.success(false)
            }
        }
    }

    /**
     * 获取productFlavors信息
     */
    private fun getProductFlavorsInfo(): HashMap<String, String> {
        val resultMap = HashMap<String, String>()
        try {
            //VasDolly市场渠道
            val channelName: String = ChannelReaderUtil.getChannel(flutterPluginBinding?.applicationContext)
            if (channelName.isNotEmpty()) {
                val channelInfo = ChannelConfig.channels[channelName]
                resultMap["channelName"] = channelName
                // A name missing from ChannelConfig.channels leaves channelInfo null, and
                // null.toString() gives the text "null", e.g. {channelName=abc,
                // channelNumber=null}.
                resultMap["channelNumber"] = channelInfo?.channelNumberValue.toString()
            } else {
                // 获取 meta 值
                val packageManager = flutterPluginBinding?.applicationContext?.packageManager //获取packagemanager
                // Without a binding the package name is empty, getApplicationInfo throws, and the
                // catch fallback applies.
                val applicationInfo = packageManager?.getApplicationInfo(flutterPluginBinding?.applicationContext?.packageName?:"", PackageManager.GET_META_DATA)
                val value = applicationInfo?.metaData?.getString("channelName")
                if (!value.isNullOrEmpty()) {
                    val channelInfo = ChannelConfig.channels[value]
                    resultMap["channelName"] = value
                    resultMap["channelNumber"] = channelInfo?.channelNumberValue.toString()
                } else {
                    // Default used when neither source names a channel.
                    resultMap["channelName"] = "MADA"
                    resultMap["channelNumber"] = "0"
                }
            }
            Log.i("ProductFlavorsPlugin", resultMap.toString())
            return resultMap
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback for any exception, kept apart from the default by its number "-1".
            resultMap["channelName"] = "tc"
            resultMap["channelNumber"] = "-1"
            Log.e("ProductFlavorsPlugin","e $e")
        }
        return resultMap
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("ProductFlavorsPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d("ProductFlavorsPlugin", "onDetachedFromActivity")
    }

    /**
     * No activity state is held, so config changes need no handling.
     */
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
}
