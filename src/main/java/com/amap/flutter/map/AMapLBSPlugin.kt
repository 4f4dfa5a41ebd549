/*
 * Bridges a Flutter method channel to the AMap location SDK. When the plugin attaches to the
 * engine, it builds one long-lived AMapLocationClient with a shared option object and registers
 * itself as that client's listener. Dart calls arrive in onMethodCall and start or stop that
 * client, make a one-off client for a single fix, or pass the privacy consent flag to the SDK by
 * reflection. Every fix, from either kind of client, goes through toMap and is pushed back on the
 * same channel as "locationUpdate".
 */
package com.amap.flutter.map

import android.app.Activity
import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.lang.reflect.Method

class AMapLBSPlugin :FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
    AMapLocationListener, PluginRegistry.RequestPermissionsResultListener {
    private var channel: MethodChannel? = null
    private var mContext: Context? = null
    private var mActivity: Activity? = null
    private var activityBinding: ActivityPluginBinding? = null

    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    var mLocationOption: AMapLocationClientOption? = null

    private var mLocationClient: AMapLocationClient? = null

    /**
     * Runs before any channel call can arrive, so mLocationClient and mLocationOption are set by
     * the time onMethodCall uses them: Transport purpose, a 5000 ms HTTP timeout, and this plugin
     * as listener.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding = binding

        channel = MethodChannel(binding.binaryMessenger,  "com.ly.mada/amaplbs")
        mContext = binding.applicationContext
        channel?.setMethodCallHandler(this)

        //初始化定位
        //创建AMapLocationClient对象
        mLocationClient = AMapLocationClient(binding.applicationContext)

        //创建AMapLocationClientOption对象，并设置参数
        mLocationOption = AMapLocationClientOption()

        mLocationOption!!.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport
        mLocationOption!!.httpTimeOut = 5000
        mLocationClient!!.setLocationOption(mLocationOption)
        mLocationClient!!.setLocationListener(this)
    }

    /**
     * Only stops updates on the shared client; the channel handler is cleared so later Dart calls
     * are no longer delivered here.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
       channel?.setMethodCallHandler(null)
        mLocationClient?.stopLocation()
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        mActivity = null
    }

    /**
     * Keeps the activity and its binding, and registers for permission results until
     * onDetachedFromActivity removes the listener.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
        activityBinding = binding
        binding.addRequestPermissionsResultListener(this)
    }

    /**
     * Does nothing, so mActivity and the permission listener stay as they were across a
     * configuration change.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Returning false tells Flutter this plugin did not handle the permission result, leaving
        // it to other listeners.
        return false
    }

    /**
     * Unknown methods answer false. An exception from any branch is printed and answered as an
     * error named after the method.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "setUserAgreePrivacy" -> {
                    // A missing "isAgree" argument counts as agreement.
                    val isAgree = call.argument<Boolean>("isAgree") ?: true
                    // Only "hasAgree" is passed, so the updatePrivacyShow branch of
                    // updatePrivacyStatement is skipped on this path.
                    updatePrivacyStatement(mapOf("hasAgree" to isAgree))

                    result.success(true)
                }

                "startUpdatingLocation" -> {
                    // The fixes follow as "locationUpdate".
                    startUpdatingLocation()
                    result.success(null)
                }
                "stopUpdatingLocation" -> {
                    stopUpdatingLocation()
                    result.success(null)
                }
                "startSingleLocation" -> {
                    startSingleLocation(result)
                }
                "requestAlwaysAuthorization" -> {
                    // Both authorization calls answer null without asking for anything on Android.
                    result.success(null)
                }
                "requestWhenInUseAuthorization" -> {
                    result.success(null)
                }
                else -> result.success(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.error(call.method, e.message, null)
        }
    }

    /**
     * Looks up static SDK methods at run time and invokes them with a null receiver.
     * Boolean::class.java is the primitive boolean class, so the lookup matches (Context, boolean,
     * boolean) and (Context, boolean) signatures. A lookup or invoke failure is dropped and the
     * call continues.
     */
    private fun updatePrivacyStatement(privacyShowMap: Map<String, Any>?){
        if(privacyShowMap != null) {
            // Runs only when both keys are present; each value is cast with as Boolean, so a
            // non-Boolean value throws ClassCastException up to onMethodCall.
            if(privacyShowMap.containsKey("hasContains") && privacyShowMap.containsKey("hasShow")) {
                val hasContains = privacyShowMap["hasContains"] as Boolean
                val hasShow = privacyShowMap["hasShow"] as Boolean

                try {
                    val method: Method = AMapLocationClient::class.java.getMethod("updatePrivacyShow", Context::class.java, Boolean::class.java, Boolean::class.java)
                    method.invoke(null, mContext, hasContains, hasShow)
                } catch ( e: Throwable) {
                }
            }
            if(privacyShowMap.containsKey("hasAgree")) {
                val hasAgree = privacyShowMap["hasAgree"] as Boolean
                try {
                    val method: Method = AMapLocationClient::class.java.getMethod("updatePrivacyAgree", Context::class.java, Boolean::class.java)
                    method.invoke(null, mContext, hasAgree)
                } catch (e: Throwable) {
                }
            }
        }
    }

    private fun stopUpdatingLocation() {
        mLocationClient?.stopLocation()
    }

    private fun startUpdatingLocation() {
        mLocationClient?.startLocation()
    }

    /** A client of its own gives one fix, pushed like the others and answered on result. */
    private fun startSingleLocation(result: MethodChannel.Result) {
        // Each call gets a fresh client, so single fixes do not disturb the continuous updates of
        // mLocationClient.
        val client = AMapLocationClient(mContext)
        client.setLocationOption(mLocationOption)
        // Stopping before answering keeps a later fix from reaching the same result a second time.
        client.setLocationListener { location ->
            client.stopLocation()
            onLocationChanged(location)
            result.success(toMap(location, location?.errorCode ?: -1, location?.errorInfo))
        }
        client.startLocation()
    }


    /**
     * Fields of a null location stay null. success is true only for error 0, and the code is sent
     * as a string; reason.toString() turns a null reason into "null". Example: a null location
     * arrives with error -1, giving success false, errorCode "-1" and errorMsg "null".
     */
    fun toMap(location: AMapLocation?, error: Int, reason: String? ) : MutableMap<String, Any?> {
        return hashMapOf(
            "name" to location?.poiName,
            "address" to location?.address,
            "provider" to location?.provider,
            "latitude" to location?.latitude,
            "longitude" to location?.longitude,
            "altitude" to location?.altitude,
            "accuracy" to location?.accuracy,
            "cityCode" to location?.cityCode,
            "nation" to location?.country,
            "province" to location?.province,
            "city" to location?.city,
            "district" to location?.district,
            "street" to location?.street,
            "streetNo" to location?.streetNum,
            "bearing" to location?.bearing,
            "time" to location?.time,
            "success" to (error == 0),
            "errorCode" to error.toString(),
            "errorMsg" to reason.toString(),
            "speed" to location?.speed
        )
    }


    /**
     * Listener of mLocationClient, and also called by startSingleLocation; nothing is sent while
     * channel is null.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        // 定位回调，将定位信息发送给 Flutter
        // A null location has no error code of its own: it is reported as -1.
        channel?.invokeMethod("locationUpdate", toMap(location, location?.errorCode ?: -1, location?.errorInfo))
    }

    fun onStatusUpdate(name: String?, status: Int, desc: String?) {
        Log.d("LBS", "name"+name + " status:" + status + "  desc:" + desc)
    }

    private fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn.invoke()
        } catch (e: IllegalStateException) {
            Log.e("LBS", "----ignoreIllegalState:"+e)
        }
    }
}
