/*
 * Reads device identifiers and the privacy consent flag that the Flutter side stores.
 * isAgreePrivacy looks in the "FlutterSharedPreferences" file under a "flutter."-prefixed key,
 * which is where Flutter's shared_preferences plugin keeps its values. It caches the
 * SharedPreferences handle in this object on its first call. getMEIDByReflect reaches
 * TelephonyManager methods by reflection.
 */
package com.tc.travel.mada.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

object DeviceIdUtils {

    var spAgreePrivacy = "flutter.sp_agree_privacy"
    var isInitTalkingDataSDK = false

    private var preferences: SharedPreferences? = null

    fun getMEIDByReflect(context: Context): String{
        // Any Throwable from a reflective lookup or invoke is caught, so the caller gets an empty
        // string instead of an exception.
        return try {
            val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var meid = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val getDefaultSim = TelephonyManager::class.java.getDeclaredMethod("getDefaultSim")
                // Whatever getDefaultSim returns is passed straight in as the int argument of
                // getDeviceId(int).
                val subId = getDefaultSim.invoke(tm)
                meid = TelephonyManager::class.java.getDeclaredMethod("getDeviceId", Int::class.javaPrimitiveType)
                    .invoke(tm, subId).toString()
            } else {
                val subInfoClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo")
                val getSubscriberInfo = TelephonyManager::class.java.getDeclaredMethod("getSubscriberInfo")
                // isAccessible turns off Java access checks for this reflective invoke.
                getSubscriberInfo.isAccessible = true
                val subscriberInfo = getSubscriberInfo.invoke(tm)
                val getDeviceId = subInfoClass.getDeclaredMethod("getDeviceId")
                meid = getDeviceId.invoke(subscriberInfo).toString()
            }
            meid
        } catch (e: Throwable) {
            ""
        }
    }

    fun getAndroidId(context: Context) : String? {
        return Settings.System.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun initTalkingDataSDK(context: Context) {
        isInitTalkingDataSDK = true
    }

    fun isAgreePrivacy(context: Context): Boolean {
        // The handle is fetched once, and later calls reuse it even when they pass a different
        // context.
        if (preferences == null) {
            preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        }
        // A missing key reads as false, so consent counts as not given until the Flutter side
        // writes true.
        val isAgreePrivacy = preferences!!.getBoolean(spAgreePrivacy, false)
        Log.d("OriginArgPlugin", "isAgreePrivacy $isAgreePrivacy")
        return isAgreePrivacy
    }
}
