/*
 * Bridges a Flutter method channel to the Tencent location SDK on Android. Dart calls arrive in
 * onMethodCall, which sets privacy consent, asks for location permissions through EasyPermissions
 * on the attached activity, or starts and stops location requests on the manager created when the
 * engine attaches. Continuous fixes come back through this object's own listener and are pushed to
 * Dart as locationUpdate calls, while a single fix answers its pending call directly. Both kinds
 * of fix go through the same toMap conversion. The engine must be attached before location calls
 * do anything, and permission requests also need an activity, which is held only between activity
 * attach and detach.
 */
package com.example.flutter_tc_plugin.plugin

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.annotation.NonNull

import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the continuous-update listener itself, so removeUpdates(this) in stopUpdatingLocation
 * and onDetachedFromEngine cancels the updates started by startUpdatingLocation.
 */
class LBSPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    TencentLocationListener, PluginRegistry.RequestPermissionsResultListener {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null


    /**
     * Null until onAttachedToEngine. Every use goes through ?., so a location call made before
     * attach is skipped rather than throwing.
     */
    private var mLocationManager: TencentLocationManager? = null
    /**
     * Set only while an activity is attached. When it is null, requirePermission does nothing, yet
     * the Dart call still gets its null reply.
     */
    private var mActivity: Activity? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ly.mada/lbs")
        channel!!.setMethodCallHandler(this)

        // Consent is reset to not agreed on each engine attach and stays that way until Dart calls
        // setUserAgreePrivacy. The manager comes from the application context, so it is not tied
        // to any activity.
        TencentLocationManager.setUserAgreePrivacy(false)
        mLocationManager = TencentLocationManager.getInstance(flutterPluginBinding.applicationContext)

    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops continuous updates so this listener is not invoked after the engine has gone.
        mLocationManager?.removeUpdates(this)
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
        mActivity = binding.activity

        // Permission results reach onRequestPermissionsResult only through this registration. A
        // reattach after a configuration change registers again with the new binding.
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, so the activity is dropped until
        // reattach.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        mActivity = null
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        try {
            when (call.method) {
                "setUserAgreePrivacy" ->{
                    // A missing isAgree argument reads as null and falls back to true, so a call
                    // without arguments grants consent.
                    val isAgree = call.argument<Boolean>("isAgree")
                    TencentLocationManager.setUserAgreePrivacy(isAgree ?: true)
                    result.success(true)
                }
                "requestAlwaysAuthorization" -> {
                    // Both authorization calls reply null at once, and the permission outcome is
                    // never sent back to Dart.
                    requirePermission()
                    result.success(null)
                }

                "requestWhenInUseAuthorization" -> {
                    requirePermission()
                    result.success(null)
                }

                "startUpdatingLocation" -> {
                    // This branch and startSingleLocation send their own replies.
                    startUpdatingLocation(result)
                }
                "stopUpdatingLocation" -> {
                    stopUpdatingLocation()
                    result.success(null)
                }
                "startSingleLocation" -> {
                    startSingleLocation(result)
                }
                else -> {
                    // An unknown method gets false rather than a not-implemented reply.
                    result.success(false)
                }
            }
        }catch (e: Exception){
            // The exception is only printed, and this handler sends no reply for the call.
            e.printStackTrace()
        }
    }


    /**
     * Requested below Android Q, and from R onward while fine location is not yet held.
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Adds background location. Holding every entry here is what counts as granted on Q and later.
     */
    private val permissionsForQ = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private fun requirePermission() {
        mActivity?.apply {
            // Both authorization methods end here, and the permission set depends on the SDK level
            // and, from Android R, on whether fine location is already held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (EasyPermissions.hasPermissions(
                        this.applicationContext,
                        *permissionsForQ
                    )
                ) {
                    Log.d("LBS", "权限通过")
                } else {
                    // Request code 1 is shared by both branches, and results are forwarded to
                    // EasyPermissions whatever their code. From Android R, background location
                    // asked together with foreground location is refused, so it is asked once
                    // fine location is held.
                    EasyPermissions.requestPermissions(
                        this,
                        "需要权限",
                        1,
                        *if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                            !EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        ) permissions else permissionsForQ
                    )
                }
            } else {
                if (EasyPermissions.hasPermissions(
                        this,
                        *permissions
                    )
                ) {
                    Log.d("LBS", "权限通过")
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "需要权限",
                        1,
                        *permissions
                    )
                }
            }
        }
    }

    private fun stopUpdatingLocation() {

        mLocationManager?.removeUpdates(this)

    }

    private fun startUpdatingLocation(result: MethodChannel.Result) {

        var request = TencentLocationRequest.create().apply {
            // Same request settings as startSingleLocation, so continuous and single fixes are
            // requested alike.
            interval = 1000
            requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA
            setAllowGPS(true)
            setAllowDirection(true)
            setLocMode(10)
            setIndoorLocationMode(true)
        }
        // Fixes are delivered to this object's onLocationChanged on the main looper. With no
        // manager the call is skipped and error is null.
        val error = mLocationManager?.requestLocationUpdates(
            request,
            this,
            Looper.getMainLooper()
        )
        val map = mutableMapOf<String, Any?>()
        // Any value other than ERROR_OK lands here, including null. With no manager, for example,
        // the reply is success false with errorCode null.
        if (error != TencentLocation.ERROR_OK) {
            map["success"] = false
            map["errorCode"] = error
            map["errorMsg"] = "开启连续定位失败"
        } else {
            map["success"] = true
        }

        // The reply only reports whether the request was registered. Positions arrive later as
        // locationUpdate calls.
        result.success(map)
    }


    private fun startSingleLocation(result: MethodChannel.Result) {
        var request = TencentLocationRequest.create().apply {
            interval = 1000
            requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA
            setAllowGPS(true)
            setAllowDirection(true)
            setLocMode(10)
            setIndoorLocationMode(true)
        }

        // The reply is deferred until the anonymous listener receives the fix, so the Dart call
        // stays pending until then.
        mLocationManager?.requestSingleFreshLocation(
            request, object : TencentLocationListener {

                override fun onLocationChanged(
                    location: TencentLocation?,
                    error: Int,
                    reason: String?
                ) {
                    if (result != null) {
                        // Wrapped so that an IllegalStateException raised while replying is logged
                        // instead of thrown into the SDK callback.
                        ignoreIllegalState {
                            result.success(
                                location.toMap(
                                    error,
                                    reason
                                )
                            )
                        }

                    }
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                    Log.d("LBS", "name" + name + " status:" + status + "  desc:" + desc)
                    //定位状态变化回调，返回name（状态提供者的名称）、status（返回状态码）、desc（状态描述）
                }
            },
            Looper.getMainLooper()
        )

    }


    /**
     * When the location is null, every field reads as null, so an error callback still yields a
     * full map with success false. success is true only for ERROR_OK, and errorCode becomes a
     * string, so error 1 becomes "1". A null reason becomes the string "null".
     */
    fun TencentLocation?.toMap(error: Int, reason: String?): Map<String, Any?> {
        val args = mutableMapOf<String, Any?>()

        args["sourceProvider"] = this?.sourceProvider
        args["fakeProbability"] = this?.fakeProbability
        args["fakeReason"] = this?.fakeReason
        args["isMockGps"] = this?.isMockGps
        args["name"] = this?.name
        args["address"] = this?.address
        args["provider"] = this?.provider
        args["latitude"] = this?.latitude
        args["longitude"] = this?.longitude
        args["altitude"] = this?.altitude
        args["accuracy"] = this?.accuracy
        args["tencentCityCode"] = this?.cityCode
        args["adCode"] = this?.cityCode

        args["areaStat"] = this?.areaStat
        args["nation"] = this?.nation
        args["province"] = this?.province
        args["city"] = this?.city
        args["district"] = this?.district
        args["street"] = this?.street
        args["streetNo"] = this?.streetNo
        args["town"] = this?.town
        args["village"] = this?.village
        args["bearing"] = this?.bearing
        args["time"] = this?.time
        args["speed"] = this?.speed

        args["cityPhoneCode"] = this?.cityPhoneCode
        args["poiList"] = this?.poiList
        //成功标志
        args["success"] = if (error == TencentLocation.ERROR_OK) true else false
        args["errorCode"] = error.toString()
        args["errorMsg"] = reason.toString()
        return args
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // Runs on the main looper for each continuous fix or error, which is the thread channel
        // calls are made from.
        channel?.invokeMethod("locationUpdate", location.toMap(error, reason))
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
        Log.d("LBS", "name" + name + " status:" + status + "  desc:" + desc)
    }

    /**
     * Only IllegalStateException is swallowed and logged. Any other exception still propagates to
     * the caller.
     */
    fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn.invoke()
        } catch (e: IllegalStateException) {
            Log.e("LBS", "----ignoreIllegalState:" + e)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {

        // Forwards every request code, not only 1, and returns true to report the result as
        // handled.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults,
            this
        )

        return true
    }
}
