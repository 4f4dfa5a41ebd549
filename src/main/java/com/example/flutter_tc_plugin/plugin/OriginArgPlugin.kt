/*
 * Gives Dart a device identifier two ways: a unique id straight from DeviceUtils, or a map holding
 * an id and the name of its source. The map path runs only with an activity attached: OAuthHelper
 * delivers a result to deviceIdAndType, which initializes the SDK in DeviceIdUtils if needed and,
 * half a second later on the main thread, tries the oaid, then the Android ID, then gives empty
 * strings. Every map reply goes through resultDeviceIdAndType, which ignores a second reply on the
 * same Result. The activity lifecycle callbacks set and clear mActivity, the state the whole path
 * shares.
 */
package com.example.flutter_tc_plugin.plugin

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThreadUtils
import com.example.flutter_tc_plugin.util.DeviceIdUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * OriginArgPlugin
 */
class OriginArgPlugin() : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Compared with call.method in onMethodCall.
     */
    private val device_id_method: String = "device_id"
    private val device_id_and_type: String = "device_id_and_type"
    private var channel: MethodChannel? = null
    /**
     * Null whenever no activity is bound; deviceIdAndType and the device_id_and_type branch both
     * need it.
     */
    var mActivity: Activity? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    // ────────────────────────────────
    // 🔧 v2 embedding 生命周期
    // ────────────────────────────────

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("OriginArgPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "origin_arg_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("OriginArgPlugin","call method ${call.method} arguments:${call.arguments}");
        when {
            call.method == device_id_method -> {
                result.success(DeviceUtils.getUniqueDeviceId())
            }
            call.method == device_id_and_type -> {
                try {
                    // The reply is sent from the OAuthHelper callback, through deviceIdAndType,
                    // not from this branch; with no activity attached it is the empty answer.
                    mActivity?.let { OAuthHelper.init(it) { oAuthResult ->
                        Log.d("OriginArgPlugin","oAuthResult: $oAuthResult")
                        deviceIdAndType(result, oAuthResult)
                    } } ?: resultDeviceIdAndType(result, "", "")
                }catch (e: UnsatisfiedLinkError){
                    // When native code cannot load, the lookup still runs with no OAuth result, so
                    // the oaid steps are skipped and the Android ID is tried.
                    deviceIdAndType(result,null)
                    e.printStackTrace();
                }

            }
            else -> {
                // Unknown methods get false rather than notImplemented.
                result.success(false)
            }
        }
    }
    private fun deviceIdAndType(result: MethodChannel.Result,oAuthResult:OAuthHelper.OAuthResult?) {
        // The activity is captured here, so the delayed task keeps using it even if mActivity is
        // cleared before it runs.
        val activity = mActivity ?: return
        // The init runs only while DeviceIdUtils reports it not done yet.
        if (!DeviceIdUtils.isInitTalkingDataSDK) {
            Log.d("OriginArgPlugin","initTalkingDataSDK 开始")
            DeviceIdUtils.initTalkingDataSDK(activity.applicationContext)
            Log.d("OriginArgPlugin","initTalkingDataSDK 结束")
        }
        // The reply is sent asynchronously, 500 ms later on the main thread, after the SDK init
        // above.
        ThreadUtils.runOnUiThreadDelayed(Runnable  {
            try {
                val oaid = oAuthResult?.oaid
                Log.d("OriginArgPlugin","获取OAID: $oaid")
                if (oaid != null && !TextUtils.isEmpty(oaid)) {
                    // An oaid whose first eight characters are all '0' is logged as malformed and
                    // skipped, so the Android ID is tried next.
                    if (oaid.startsWith("00000000")) {
                        Log.e("OriginArgPlugin", "deviceIdAndType 获取设备id格式异常，deviceId:$oaid")
                    } else {
                        resultDeviceIdAndType(result, oaid, "oaid")
                        return@Runnable
                    }

                }
                val androidId = DeviceIdUtils.getAndroidId(activity)
                Log.d("OriginArgPlugin","获取AndroidId: $androidId")
                if (androidId != null && !TextUtils.isEmpty(androidId)) {
                    resultDeviceIdAndType(result, androidId, "androidId")
                    return@Runnable
                }
                val deviceId = oAuthResult?.oaid
                Log.d("OriginArgPlugin","获取deviceId: $deviceId")
                if (deviceId != null && !TextUtils.isEmpty(deviceId) && !deviceId.startsWith("00000000")) {
                    resultDeviceIdAndType(result, deviceId, "deviceId")
                    return@Runnable
                }
                Log.e("OriginArgPlugin","获取deviceId失败!!")
                // Reached when no source gave a usable id; both fields come back empty.
                resultDeviceIdAndType(result, "", "")
            } catch (e: Exception) {
                Log.e("OriginArgPlugin", "获取deviceId失败!!$e")
                // Any exception in the lookup also ends in the empty answer, so Dart always gets
                // the same map shape.
                resultDeviceIdAndType(result, "", "")
            }
        }, 500)
    }

    /**
     * Builds the reply map, e.g. ("abc", "androidId") becomes {deviceId=abc,
     * deviceIdType=androidId}.
     */
    private fun resultDeviceIdAndType(result: MethodChannel.Result, deviceId: String, deviceIdType: String) {
        val resultMap = HashMap<String, String>()
        resultMap["deviceId"] = deviceId
        resultMap["deviceIdType"] = deviceIdType
        // A Result accepts one reply; a second success throws IllegalStateException, which is
        // dropped here.
        ignoreIllegalState {
            result.success(resultMap)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity is kept for identifier lookups until it detaches; a config change hands
        // over the new one.
        mActivity = binding.activity
        Log.d("OriginArgPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d("OriginArgPlugin", "onDetachedFromActivity")
        mActivity = null
    }

    /**
     * Config changes reuse the plain detach and attach, so mActivity is null between the two
     * calls.
     */
    override fun onDetachedFromActivityForConfigChanges() { onDetachedFromActivity() }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) { onAttachedToActivity(binding) }

    /**
     * Runs fn and suppresses only IllegalStateException; any other exception still reaches the
     * caller.
     */
    private fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn()
        } catch (_: IllegalStateException) {
            Log.d("OriginArgPlugin", "捕获 Reply already submitted 异常问题")
            // 忽略这个异常
        }
    }
}
