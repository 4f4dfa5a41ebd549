/*
 * Gathers device and consent facts through a singleton: privacy consent from the Flutter shared
 * preferences file, the Android ID, root status, battery percentage, network type and Wi-Fi BSSID.
 * Each method reads system state on every call. Only the preferences handle and the two public
 * flags persist between calls.
 */
package com.example.flutter_tc_plugin.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.util.Log

import java.io.File

/**
 * @Description 设备信息
 */
object DeviceIdUtils {
    /**
     * Filled on the first isAgreePrivacy call and reused after that, so a later context never
     * replaces it.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Key looked up in FlutterSharedPreferences; a missing key reads as false.
     */
    @JvmField
    var spAgreePrivacy = "flutter.sp_agree_privacy"

    /**
     * Becomes true only through initTalkingDataSDK and is never reset here.
     */
    @JvmField
    var isInitTalkingDataSDK = false

    fun initTalkingDataSDK(context: Context){
        isInitTalkingDataSDK = true
    }

    fun isAgreePrivacy(context: Context): Boolean{
        if (preferences == null) {
            preferences = context.getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE)
        }
        val agree = preferences!!.getBoolean(spAgreePrivacy,false)
        Log.d("OriginArgPlugin", "isAgreePrivacy $agree")
        return agree
    }

    fun getAndroidId(context: Context): String?{
        // May be null, hence the nullable return type.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    //判断是否root
    val isDeviceRooted: Boolean
        get() {
            // If any of these paths exists the getter returns true at once; the shell check runs
            // only when none exists.
            val paths = arrayOf(
                "/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/app/Superuser.apk"
            )
            paths.forEach {
                if (File(it).exists()) return true
            }
            return isDeviceRootedUsingShellCommand()
        }

    private fun isDeviceRootedUsingShellCommand(): Boolean {
        val lines: MutableList<String> = ArrayList()
        try {
            // Any line of output from which su counts as rooted. No output, or any exception such
            // as a missing which binary, yields false.
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val inputStream = process.inputStream
            inputStream.bufferedReader().use {
                it.forEachLine { line ->
                    lines.add(line)
                }
            }

            if (lines.size < 1) {
                return false
            }
        } catch (e : Exception){
            return false
        }

        return true
    }

    //电池百分比
    fun getCurrentBatteryPercentage(context: Context): Int {
        var percentage = -1

        // A null receiver returns the current sticky battery intent without registering anything;
        // a null intent leaves the -1 default.
        val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
            context.registerReceiver(null, ifilter)
        }

        if (batteryStatus != null) {
            val level: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Float division keeps the fraction: level 45 and scale 100 give 0.45 * 100 = 45,
            // where integer division would give 0.
            percentage = (level / scale.toFloat() * 100).toInt()
        }

        return percentage
    }

    /**
     * 获取当前网络类型
     */
    @SuppressLint("MissingPermission")
    fun getCurrentNetworkType(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetwork ?: return ""

        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork) ?: return ""

        // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
        // "WIFI".
        return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            "WIFI"
        } else if (hasMobileData(networkCapabilities)) {
            "WWAN"
        } else {
            ""
        }
    }

    private fun hasMobileData(networkCapabilities: NetworkCapabilities): Boolean {
        // Cellular alone is not enough; the network must also declare internet capability.
        return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
    }

    // WiFi mac地址
    @SuppressLint("MissingPermission")
    fun getWiFiBSSID(context: Context): String? {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns an empty string when there is no connection info; otherwise returns the BSSID,
        // which can itself be null.
        val wifiInfo = wifiManager.connectionInfo ?: return ""
        return wifiInfo.bssid
    }


    // IP地址
    fun getIPAddress(context: Context): String {
        return ""
    }
}
