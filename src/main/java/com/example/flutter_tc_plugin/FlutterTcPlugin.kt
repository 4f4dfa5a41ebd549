/*
 * Registers the "flutter_tc_plugin" channel, which answers only getPlatformVersion. On every
 * engine attach it runs initPlugin, which sets up a utility library and then enables or disables
 * push collection and analytics depending on the saved privacy consent. The companion also
 * supplies fresh instances of six other plugins.
 */
package com.example.flutter_tc_plugin

import android.app.Application
import android.os.Build
import cn.jiguang.api.utils.JCollectionAuth
import com.blankj.utilcode.util.Utils
import com.example.flutter_tc_plugin.plugin.GpsPlugin
import com.example.flutter_tc_plugin.plugin.LBSPlugin
import com.example.flutter_tc_plugin.plugin.OAuthHelper
import com.example.flutter_tc_plugin.plugin.OriginArgPlugin
import com.example.flutter_tc_plugin.plugin.ProductFlavorsPlugin
import com.example.flutter_tc_plugin.plugin.ShortcutPlugin
import com.example.flutter_tc_plugin.plugin.UtilsPlugin
import com.example.flutter_tc_plugin.util.DeviceIdUtils
import com.example.flutter_tc_plugin.util.MadaJPushChannelHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterTcPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Utils.init runs first, ahead of the consent branch. The native library load comes last and
     * runs whether or not consent was given.
     */
    companion object {
        /**
         * 初始化插件依赖的 SDK
         */
        fun initPlugin(app: Application) {
            // 初始化工具库
            Utils.init(app)

            // 如果同意了隐私策略
            if (DeviceIdUtils.isAgreePrivacy(app)) {
                // This catches Throwable so that a failure here still lets JCollectionAuth and
                // TalkingData be set up.
                try {
                    MadaJPushChannelHelper.createChannels4Oppo(app)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                JCollectionAuth.setAuth(app, true)
                JCollectionAuth.enableAutoWakeup(app, true)
                DeviceIdUtils.initTalkingDataSDK(app)
            }
            // 如果未同意隐私策略
            else {
                // Without consent, collection auth and auto-wakeup are both switched off.
                JCollectionAuth.setAuth(app, false)
                JCollectionAuth.enableAutoWakeup(app, false)
            }

            // 加载 so 库
            try {
                // Only Exception is caught here, so an Error thrown while loading propagates out
                // of initPlugin.
                OAuthHelper.loadSoLibrary()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Each call builds new plugin instances.
         */
        fun getPlugins(): Set<FlutterPlugin> {
            return setOf(
                ProductFlavorsPlugin(),
                OriginArgPlugin(),
                UtilsPlugin(),
                ShortcutPlugin(),
                GpsPlugin(),
                LBSPlugin()
            )
        }
    }

    private lateinit var channel : MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_tc_plugin")
        channel.setMethodCallHandler(this)
        // applicationContext is cast to Application. Because this runs on every attach, the SDK
        // setup is repeated for each engine.
        initPlugin(flutterPluginBinding.applicationContext as Application)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlatformVersion") {
            // The reply is "Android " followed by the OS release string, for example "Android 13".
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // The channel field stays assigned after this; the next attach replaces it with a new
        // channel.
        channel.setMethodCallHandler(null)
    }
}
