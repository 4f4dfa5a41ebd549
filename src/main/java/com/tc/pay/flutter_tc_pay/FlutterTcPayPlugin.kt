/*
 * Runs an Alipay payment from Dart. `aliPayWithOrderStr` runs PayTask.payV2 on a background
 * thread. The outcome goes through a Handler back to the thread that took the call, which replies
 * to Dart with a map of `response` and `action: done`. `payThread` allows one payment at a time: a
 * second call while it is set is rejected. `aliPayInterceptor` only replies null.
 */
package com.tc.pay.flutter_tc_pay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.annotation.NonNull

import com.alipay.sdk.app.PayTask

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterTcPayPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private var channel : MethodChannel? = null
  private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
  /**
   * Passed to PayTask; set on attach and reattach and never cleared here.
   */
  public var mActivity: Activity? = null
  /**
   * Non-null from start until the worker has posted its result.
   */
  var payThread: Thread? = null
  private val SDK_PAY_FLAG = 100
  /**
   * Created per payment; it captures that call's Result so the reply can be sent later.
   */
  var mPayHandler: Handler? = null
  private var applicationContext: Context? = null



  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = flutterPluginBinding.applicationContext
    this.flutterPluginBinding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ly.mada/pay")
    channel?.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
    mActivity = binding.activity

    Log.d("OriginArgPlugin","onAttachedToActivity")
  }

  override fun onDetachedFromActivity() {
    Log.d("OriginArgPlugin","onDetachedFromActivity")
  }

  override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
    mActivity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "aliPayInterceptor" -> {
        // Replies null at once, with no native work.
        result.success(null)
      }
      "aliPayWithOrderStr" -> {
        if (payThread != null){
          result.error("error","支付线程运行中",null)
          return
        }
        // The arguments must be a map; any other type makes this cast throw.
        val map = call.arguments as Map<*,*>
        if (map["orderStr"] == null){
          result.error("error","orderStr 不能为空",null)
          return
        }
        // Handler() binds to the calling thread's looper, so handleMessage and result.success run
        // on the thread that received the call.
        mPayHandler = object : Handler() {
          override fun handleMessage(msg: Message) {
            val obj = msg.obj
            // `obj` is the map returned by payV2, wrapped together with a fixed "done" action.
            result.success(mapOf("response" to obj, "action" to "done"))
            mPayHandler = null
          }

        }

        // toString makes any non-null value into the order string.
        val orderStr = map["orderStr"].toString()

        val payRunnable = Runnable {
          val alipay = PayTask(mActivity)
          // payV2 blocks this worker thread until the payment flow returns.
          val result: MutableMap<String, String?> = alipay.payV2(orderStr, true)
          val msg = Message()
          msg.what = SDK_PAY_FLAG
          msg.obj = result
          mPayHandler?.sendMessage(msg)
          // Cleared after the message is posted, so a new payment is accepted even before Dart
          // gets the reply.
          payThread = null
        }

        payThread = Thread(payRunnable)
        payThread?.start()
      }
      else -> {
        result.notImplemented()
      }
    }
  }

}
