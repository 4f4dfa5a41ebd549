/*
 * Answers two Flutter calls on origin_arg_plugin that report a device identifier. device_id
 * returns the utility library's unique device id directly. device_id_and_type first waits for
 * OAuthHelper.init on the attached activity. deviceIdAndType then runs DeviceIdUtils' SDK setup if
 * needed and, 500 ms later on the UI thread, picks the first non-empty id from this sequence:
 * OAID, MEID read by reflection, Android ID, then OAID again. Each reply to that call is a map
 * with deviceId and deviceIdType, holding empty strings when nothing is found or an exception
 * occurs.
 */
package com.tc.travel.mada.plugin

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThreadUtils
import com.example.flutter_tc_plugin.plugin.OAuthHelper
import com.tc.travel.mada.util.DeviceIdUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** 获取系统原生的参数 */
class OriginArgPlugin : FlutterPlugin, ActivityAware,  MethodCallHandler {
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private val device_id_method = "device_id"
    private val device_id_and_type = "device_id_and_type"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("OriginArgPlugin", "onAttachedToEngine")
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "origin_arg_plugin");
        channel?.setMethodCallHandler(this)
    }

    /**
     * Set and cleared by the activity hooks; both steps of device_id_and_type need it.
     */
    var mActivity: Activity? = null

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("OriginArgPlugin", "call method ${call.method} arguments:${call.arguments}")
        if (call.method == device_id_method) {
            result.success(DeviceUtils.getUniqueDeviceId())
        } else if (call.method == device_id_and_type) {
            // With no attached activity the reply is an empty id and type.
            mActivity?.let {
               //获取设备信息
                OAuthHelper.init(it){
                    Log.d("OriginArgPlugin", "oAuthResult: $it")
                    // Inside this callback, it is the OAuthResult, which shadows the activity from
                    // the outer let.
                    deviceIdAndType(result,it)
                }
            } ?: resultDeviceIdAndType(result, "", "")
        } else {
            // Other method names answer false.
            result.success(false)
        }
    }

    private fun deviceIdAndType(result: Result,
                                oAuthResult: OAuthHelper.OAuthResult) {
        // If the activity was detached before the OAuth callback arrived, this call gets no reply.
        mActivity?.let {
            // Initialisation runs only while the flag reports that it has not been done.
            if(!DeviceIdUtils.isInitTalkingDataSDK) {
                Log.d("OriginArgPlugin","initTalkingDataSDK 开始")
                //先初始化TalkingDataSDK
                DeviceIdUtils.initTalkingDataSDK(it.applicationContext)
                Log.d("OriginArgPlugin","initTalkingDataSDK 结束")
            }
            //UI线程500毫秒后再执行本代码
            ThreadUtils.runOnUiThreadDelayed(object : Runnable {
                override fun run() {
                    try {
                        val oaid = oAuthResult.oaid //检索OAID
                        Log.d("OriginArgPlugin","获取OAID: $oaid")
                        // The fallback order sets the type label. For example, an empty OAID and a
                        // null MEID with a non-empty Android ID reply with that Android ID and the
                        // type androidId.
                        if (oaid != null && !TextUtils.isEmpty(oaid)) {
                            resultDeviceIdAndType(result, oaid, "oaid");
                        } else {
                            val imei = DeviceIdUtils.getMEIDByReflect(it)
                            Log.d("OriginArgPlugin", "获取imei: $imei")
                            if (imei != null && !TextUtils.isEmpty(imei)) {
                                resultDeviceIdAndType(result, imei, "imei");
                            } else {
                                val androidId =
                                   DeviceIdUtils.getAndroidId(it)
                                Log.d("OriginArgPlugin", "获取AndroidId: $androidId")
                                if (androidId != null && !TextUtils.isEmpty(androidId)) {
                                    resultDeviceIdAndType(result, androidId, "androidId");
                                } else {
                                    val deviceUuid = oAuthResult.oaid
                                    Log.d("OriginArgPlugin","获取deviceId: $deviceUuid")
                                    if (deviceUuid != null && !TextUtils.isEmpty(deviceUuid)) {
                                        resultDeviceIdAndType(result, deviceUuid, "deviceId");
                                    } else {
                                        Log.e("OriginArgPlugin", "获取deviceId失败!!")
                                        resultDeviceIdAndType(result, "", "");
                                    }
                                }
                            }
                        }
                    } catch (e: Exception){
                        // Any exception in the chain still answers, with empty strings, so the
                        // Dart call does not wait forever.
                        Log.e("OriginArgPlugin", "获取deviceId失败!!$e")
                        resultDeviceIdAndType(result, "", "");
                    }
                }
            }, 500)
        }
    }

    /**
     * Packs an id and its type label into the two-key map that every device_id_and_type reply
     * uses.
     */
    private fun resultDeviceIdAndType(result: Result, deviceId: String, deviceIdType: String) {
        val resultData = HashMap<String, String>()
        resultData["deviceId"] = deviceId
        resultData["deviceIdType"] = deviceIdType
        result.success(resultData)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
        Log.d("OriginArgPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d("OriginArgPlugin", "onDetachedFromActivity")
        mActivity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
