/*
 * Top-level helpers detect HarmonyOS in one of two ways: by loading a HarmonyOS system class, or
 * by reading the framework string config_os_brand. Any failure counts as not HarmonyOS.
 */
package com.example.flutter_tc_plugin.util

import android.content.Context
import android.os.Build

import java.util.Locale

fun isHarmonyOs(): Boolean {
    return try {
        Class.forName("ohos.utils.system.SystemCapability") != null
    } catch (ignore: Exception) {
        false
    }
}

// 判断是不是鸿蒙：通过资源对比
fun isHarmony(context: Context): Boolean {
    return try {
        val ohosKey = "config_os_brand"
        val name = context.resources.getIdentifier(ohosKey, "string", "android")
        // A missing resource gives id 0, so getString throws and the catch returns false.
        val content = context.getString(name)
        content == "harmony"
    } catch (ignore: Throwable) {
        false
    }
}

fun isHuaweiBrand(): Boolean {
    val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
    return manufacturer.contains("huawei") or manufacturer.contains("honor")
}

// 获取harmonyos 的版本
fun getHarmonyOsVersion(): String {
    // Needs both a Huawei or Honor manufacturer and a passing class check; otherwise the result is
    // "-1".
    if (!isHuaweiBrand() || !isHarmonyOs()) {
        return "-1"
    }
    return Build.DISPLAY!!
}
