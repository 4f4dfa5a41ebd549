package com.example.flutter_tc_plugin.plugin

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Serves "com.ly.mada/shortcut": the app's dynamic launcher shortcuts. "setShortcuts" replaces
 * them with a list of maps ("id", "label"); "clearShortcuts" removes them all. Each shortcut opens
 * the app's launcher activity.
 */
class ShortcutPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private var channel: MethodChannel? = null
  private var applicationContext: Context? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, "com.ly.mada/shortcut")
    channel?.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val context = applicationContext
    // ShortcutManager came with API 25; below it the answer is as when there is no manager.
    val shortcutManager = context?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 }
      ?.getSystemService(ShortcutManager::class.java)
    if (shortcutManager == null) {
      result.success(false)
      return
    }
    when (call.method) {
      "setShortcuts" -> {
        val items = call.arguments<List<Map<String, Any?>>>() ?: emptyList()
        val shortcuts = items.map { item ->
          val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent()
          ShortcutInfo.Builder(context, item["id"].toString())
            .setShortLabel(item["label"].toString())
            .setIntent(intent.setAction(Intent.ACTION_VIEW))
            .build()
        }
        result.success(shortcutManager.setDynamicShortcuts(shortcuts))
      }
      "clearShortcuts" -> {
        shortcutManager.removeAllDynamicShortcuts()
        result.success(true)
      }
      else -> result.notImplemented()
    }
  }
}
