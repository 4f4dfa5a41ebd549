package com.example.flutter_tc_plugin.plugin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log

/**
 * Reads the device's OAID (the anonymous device identifier) from the system's identifier
 * provider where the device has one. Devices without a provider report a null oaid.
 */
object OAuthHelper {

    private const val TAG = "OAuthHelper"

    /** Native library of the identifier SDK. */
    private const val SO_LIBRARY = "msaoaidsec"

    /** The system's identifier provider, where the device has one. */
    private val OAID_PROVIDER_URI: Uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID")

    data class OAuthResult(val oaid: String?)

    @JvmStatic
    fun loadSoLibrary() {
        try {
            System.loadLibrary(SO_LIBRARY)
        } catch (e: UnsatisfiedLinkError) {
            // Without the native part the identifier is still read from the system providers.
            Log.w(TAG, "loadSoLibrary: $SO_LIBRARY not available: ${e.message}")
        }
    }

    /**
     * Reads the OAID and reports it to [callback] once, with a null oaid when no provider answers.
     */
    @JvmStatic
    fun init(activity: Activity, callback: (OAuthResult) -> Unit) {
        val context = activity.applicationContext
        callback(OAuthResult(readFromProvider(context)))
    }

    private fun readFromProvider(context: Context): String? {
        return try {
            context.contentResolver.query(OAID_PROVIDER_URI, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("value")) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
