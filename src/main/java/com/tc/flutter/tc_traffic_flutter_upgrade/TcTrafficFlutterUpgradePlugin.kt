/*
 * Installs an APK whose path Dart sends, asking first for the unknown-sources permission on
 * Android 8.0+ when it is missing. The path is kept in `apkFilePath` so the activity-result
 * listener can retry the install after the settings screen closes. Progress and failures go back
 * to Dart as separate outgoing channel calls, not through `result`. Once the branch finishes,
 * `result` is always answered with true. The permission check and the settings launch both need
 * the Activity from the activity lifecycle callbacks.
 */
package com.tc.flutter.tc_traffic_flutter_upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.annotation.NonNull

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import java.io.File

class TcTrafficFlutterUpgradePlugin: FlutterPlugin, MethodCallHandler, ActivityAware  {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * This is the incoming call from Dart; the next two names are sent from native code to Dart.
   */
  private val METHOD_INSTALL_APK = "method_install_apk"
  private val METHOD_INSTALL_ERROR = "method_install_error"
  private val METHOD_INSTALL_INFO = "method_install_info"
  /**
   * The activity-result listener matches on this request code.
   */
  private val REQUEST_INSTALL_PERMISSION = 99
  /**
   * Null from detach until the next attach.
   */
  private var mActivity: Activity? = null
  /**
   * Holds the path across the permission round trip.
   */
  var apkFilePath:String? = null

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tc_traffic_flutter_upgrade")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    LogUtils.d("onMethodCall call "+call.method +" "+ call.arguments)
    when (call.method) {
      METHOD_INSTALL_APK -> {
        // The arguments are expected to be the path as a bare string.
        apkFilePath = call.arguments<String>()
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no Activity attached the else branch runs, its null-aware calls do nothing, and
            // nothing is installed.
            if (mActivity != null && mActivity!!.packageManager.canRequestPackageInstalls()) {
              installApk(apkFilePath)
            } else {

              LogUtils.d("包名 packageName： "+mActivity?.packageName )
              //注意这个是8.0新API
              val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
              // The `package:` URI opens the settings entry for this app only.
              intent.setData(Uri.parse("package:" + mActivity?.packageName))
              // The outcome arrives in the listener registered in onAttachedToActivity.
              mActivity?.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)
            }
          } else {
            installApk(apkFilePath)
          }
        }catch (e:Exception){
          LogUtils.d("onMethodCall Exception e "+e)
          // Exceptions are reported as an error event; `result` below is still success.
          channel.invokeMethod(METHOD_INSTALL_ERROR,e.toString() )
        }
        // True only acknowledges the request; the install outcome comes through the info and error
        // events.
        result.success(true)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  private fun installApk(apkPath: String?) {
    // A null or empty path produces an error event instead of an install attempt.
    if (apkPath == null||apkPath.isEmpty()){
      channel.invokeMethod(METHOD_INSTALL_ERROR,"安装路径为空 apkFilePath $apkPath" );
      return
    }
    LogUtils.d("onMethodCall installApk $apkPath ")
    channel.invokeMethod(METHOD_INSTALL_INFO,"原生开始安装 apkFilePath： $apkPath" );
    // AppUtils.installApp hands the file to the system installer.
    AppUtils.installApp(File(apkPath))
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
    mActivity = binding.activity
    // The listener refers to `apkFilePath` and the Activity when it fires, not when it is
    // registered.
    binding.addActivityResultListener(PluginRegistry.ActivityResultListener { requestCode, resultCode, data ->
      LogUtils.d("addActivityResultListener requestCode $requestCode ")
      // Other request codes skip this block, yet the listener still returns true for them.
      if (requestCode == REQUEST_INSTALL_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        //通知权限结果，随后尝试安装
        if (mActivity != null && mActivity!!.packageManager.canRequestPackageInstalls()) {
          channel.invokeMethod(METHOD_INSTALL_INFO,"安装权限获取成功" );
        }else{
          channel.invokeMethod(METHOD_INSTALL_ERROR,"安装权限被拒绝" );
        }
        // The install is attempted whether permission was granted or denied.
        installApk(apkFilePath);
      }
      return@ActivityResultListener true
    })
  }

  /**
   * Only the Activity reference is cleared; the channel stays active.
   */
  override fun onDetachedFromActivity() {
    LogUtils.d("onDetachedFromActivity")
    mActivity = null
  }

  override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
    // Config changes reuse the normal attach and detach paths.
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }
}
