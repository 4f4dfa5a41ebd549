/*
 * Bridges a location SDK to Flutter over the method channel com.ly.mada/lbs. Dart calls set the
 * privacy consent flag, request location permissions, start or stop continuous updates, or ask for
 * one fresh fix. Engine attachment creates the channel and the location manager. Activity
 * attachment supplies the Activity used for permission prompts and registers this class for
 * permission results. Continuous fixes arrive at onLocationChanged on the main looper and are
 * pushed to Dart as locationUpdate calls, while a single fix answers its pending call directly;
 * both shape the fix through toMap. Consent is set to false at attach, and only
 * setUserAgreePrivacy changes it.
 */
package com.tc.travel.mada.plugin

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Looper
import android.util.Log

import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import pub.devrel.easypermissions.EasyPermissions

/**
 * LBS定位插件
 */
class LBSPlugin : FlutterPlugin, ActivityAware, MethodCallHandler,
        TencentLocationListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Created in onAttachedToEngine; onLocationChanged pushes fixes through it, so fixes are not
     * forwarded while it is null.
     */
    private var channel: MethodChannel? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    /**
     * Set while an activity is attached and cleared on detach or config change; requirePermission
     * does nothing while it is null.
     */
    private var mActivity: Activity? = null

    /**
     * Checked and requested below Android Q, and requested on R and later while fine location is
     * not yet held.
     */
    private val permissions = arrayOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Adds background location to the set. It is checked from Q on, and requested on Q, or on R
     * and later only once fine location is held.
     */
    private val permissionsForQ = arrayOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ly.mada/lbs")
        channel?.setMethodCallHandler(this)
        //初始化
        TencentLocationManager.setUserAgreePrivacy(false)
        // Stays null until engine attachment, so start, stop and single-fix calls made before then
        // do nothing.
        mLocationManager = TencentLocationManager.getInstance(flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops continuous updates so that no locationUpdate is sent after the handler is removed.
        mLocationManager?.removeUpdates(this)
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
        // Routes the answers to permission prompts to onRequestPermissionsResult below.
        binding.addRequestPermissionsResultListener(this)
    }

    private var mLocationManager: TencentLocationManager? = null

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "setUserAgreePrivacy" -> {
                    val isAgree = call.argument<Boolean>("isAgree")
                    // A missing isAgree argument counts as consent, so a null value turns the flag
                    // on.
                    TencentLocationManager.setUserAgreePrivacy(isAgree ?: true)
                    result.success(true)
                }
                "requestAlwaysAuthorization" -> {
                    // The two authorization calls and the start/stop updating calls answer null.
                    // The permission outcome arrives only through onRequestPermissionsResult.
                    requirePermission()
                    result.success(null)
                }
                "requestWhenInUseAuthorization" -> {
                    requirePermission()
                    result.success(null)
                }
                "startUpdatingLocation" -> {
                    //开启连续定位
                    startUpdatingLocation()
                    result.success(null)
                }
                "stopUpdatingLocation" -> {
                    //停止连续定位
                    stopUpdatingLocation()
                    result.success(null)
                }
                "startSingleLocation" -> {
                    startSingleLocation(result)
                }
                else -> {
                    // Unknown method names answer false rather than notImplemented.
                    result.success(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the user only when some permission is still missing. From Android Q (API 29) on, the
     * requested set also includes background location; from Android R (API 30) only once fine
     * location is held, as it is refused when asked together with it. Request code is 1, and
     * nothing is asked when no activity is attached.
     */
    private fun requirePermission() {
        mActivity?.let {
            // On Q and later the check uses the fuller set, so a missing background grant alone
            // still triggers a prompt.
            if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        EasyPermissions.hasPermissions(it.applicationContext, *permissionsForQ)
                    } else {
                        EasyPermissions.hasPermissions(it, *permissions)
                    }) {
                //具有权限
                Log.d("LBS", "权限通过")
            } else {
                //不具有权限
                EasyPermissions.requestPermissions(
                        it,
                        "需要权限",
                        1,
                        *if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                                        EasyPermissions.hasPermissions(it, Manifest.permission.ACCESS_FINE_LOCATION))) {
                            permissionsForQ
                        } else {
                            permissions
                        }
                )
            }
        }
    }

    private fun stopUpdatingLocation() {
        mLocationManager?.removeUpdates(this)
    }

    private fun startUpdatingLocation() {
        val request = TencentLocationRequest.create()
        request.interval = 1000//定位间隔（毫秒）

        request.requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA //admin_area:行政区划
        request.setAllowGPS(true) //是否允许使用GPS
        request.setAllowDirection(true) //是否使用设备朝向传感器
        request.setIndoorLocationMode(true) //是否需要室内定位

        // Fixes arrive on the main looper at this object's onLocationChanged, which forwards each
        // one to Dart.
        mLocationManager?.requestLocationUpdates(
                request,
                this,
                Looper.getMainLooper()
        )
    }

    //单次定位
    private fun startSingleLocation(result: Result?) {
        // The pending Dart call is answered from this listener's callback, not from this method,
        // and only if the manager exists.
        mLocationManager?.requestSingleFreshLocation(null,
                object : TencentLocationListener {
                    override fun onLocationChanged(location: TencentLocation, error: Int, reason: String?) {
                        result?.let {
                            // Flutter's reply throws IllegalStateException when a result is
                            // answered twice, so any repeat reply is logged instead of thrown.
                            ignoreIllegalState {
                                it.success(toMap(location, error, reason))
                            }
                        }
                    }

                    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                        Log.d("LBS", "name" + name + " status:" + status + "  desc:" + desc)
                    }
                },
                Looper.getMainLooper())
    }


    /**
     * Flattens a fix into a map Dart can decode, and every location field is null when location is
     * null. success is true only when error equals ERROR_OK. errorCode and errorMsg are strings:
     * an error of 4 with a null reason gives errorCode "4" and errorMsg "null".
     */
    fun toMap(location: TencentLocation?, error: Int, reason: String?): Map<String, Any?> {
        val data = HashMap<String, Any?>()
        data["name"] = location?.name
        data["address"] = location?.address
        data["provider"] = location?.provider
        data["latitude"] = location?.latitude
        data["longitude"] = location?.longitude
        data["altitude"] = location?.altitude
        data["accuracy"] = location?.accuracy
        data["tencentCityCode"] = location?.cityCode
        data["adCode"] = location?.cityCode
        data["areaStat"] = location?.areaStat
        data["nation"] = location?.nation
        data["province"] = location?.province
        data["city"] = location?.city
        data["district"] = location?.district
        data["street"] = location?.street
        data["streetNo"] = location?.streetNo
        data["town"] = location?.town
        data["village"] = location?.village
        data["bearing"] = location?.bearing
        data["time"] = location?.time
        data["speed"] = location?.speed
        data["cityPhoneCode"] = location?.cityPhoneCode
        data["poiList"] = location?.poiList
        data["success"] = (error == TencentLocation.ERROR_OK)
        data["errorCode"] = error.toString()
        data["errorMsg"] = reason.toString()
        return data
    }

    override fun onLocationChanged(location: TencentLocation, error: Int, reason: String?) {
        // Each continuous fix becomes a locationUpdate call on the Dart side, sent without a reply
        // callback.
        channel?.invokeMethod("locationUpdate", toMap(location, error, reason))
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
        Log.d("LBS", "name" + name + " status:" + status + "  desc:" + desc)
    }

    override fun onDetachedFromActivity() {
        // Cleared so that permission requests stop until an activity is attached again.
        mActivity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Returning true reports every permission result as handled, whatever its request code.
        return true
    }

    /**
     * 执行 fn，忽略其中抛出的 IllegalStateException
     */
    internal fun ignoreIllegalState(fn: () -> Unit) {
        try {
            fn()
        } catch (e: IllegalStateException) {
            Log.e("LBS", "----ignoreIllegalState:"+e)
        }
    }
}
