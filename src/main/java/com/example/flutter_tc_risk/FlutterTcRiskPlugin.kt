/*
 * Exposes a captcha flow to Flutter over the flutter_tc_risk method channel. setConfig stores a
 * project id, a dialog size in dp and whether the dialog may be cancelled. getCaptcha builds an
 * HTML page from those values and shows it in a WebView inside a Dialog on the current Activity.
 * The Flutter Result is held until the page calls back through the AndroidRiskBridge object or the
 * user cancels the dialog. The Activity reference comes from the ActivityAware callbacks and from
 * an application-wide listener that records the most recently resumed activity. Fields are read
 * when getCaptcha runs, so setConfig must come first for its values to apply.
 */
package com.example.flutter_tc_risk

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.blankj.utilcode.util.SizeUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterTcRiskPlugin */
class FlutterTcRiskPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Assigned in onAttachedToEngine; as with any lateinit property, reading it before then
     * throws.
     */
    private lateinit var channel: MethodChannel

    /**
     * Host for the dialog and for alert boxes; replaced whenever any activity of the application
     * resumes, and null while the plugin is detached.
     */
    private var mActivity: Activity? = null;
    /**
     * Interpolated into the page twice: as the script's project_id query value and as the id of
     * the container element.
     */
    private var projectId: String? = null

    /// setConfig 未传尺寸时默认 260 * 260 dp
    private var width: Double = 0.0
    /**
     * Both sizes are read as dp and converted to pixels only when the dialog is built.
     */
    private var height: Double = 0.0
    /**
     * Drives both setCancelable and setCanceledOnTouchOutside, so false blocks the back key as
     * well as outside taps.
     */
    private var dismissOnTap: Boolean = true

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the MethodChannel name used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_tc_risk")
        channel.setMethodCallHandler(this)
    }

    /**
     * Dispatches by method name; any other name gets notImplemented, which Dart sees as a
     * MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "setConfig") {
            val args = call.arguments as Map<*, *>
            projectId = args["projectId"] as String?
            width = (args["width"] as Double?) ?: 260.0
            height= (args["height"] as Double?) ?: 260.0
            dismissOnTap = args["dismissOnTap"] as Boolean
            result.success(true)
        } else if (call.method == "getCaptcha") {
            // No reply is sent here; the Result is handed on and answered later by a bridge method
            // or by the cancel listener.
            showWebViewDialog(mActivity!!, result)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }


    /**
     * Builds the captcha page inline and shows it in a dialog; the Flutter call stays pending
     * until the bridge replies or the user closes the dialog. A null projectId is interpolated as
     * the text null. The script URL's timestamp is whole minutes, so requests within the same
     * minute share one URL.
     */
    private fun showWebViewDialog(context: Context, result: Result) {
        // Inside the page, onSuccess forwards to AndroidRiskBridge.getCaptchaSuccess, which must
        // match the name given to addJavascriptInterface below. showCaptcha runs 500 ms after the
        // remote script loads, and a load error appends a fallback message instead.
        val html = """
       <!DOCTYPE html>
           <html lang="zh-CN">
           <head>
             <title>
               简验验证码
             </title>
             <meta charset="UTF-8">
             <meta http-equiv="X-UA-Compatible" content="IE=edge,chrome=1">
             <meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1,minimum-scale=1, user-scalable=no">
           </head>

           <body style="width:330px;margin:auto;background-color:rgba(0,0,0,0);">
        
             <script>
               var projectId = '$projectId';
               // 1. 异步加载验证码初始化脚本
               (function() {
                 var script = document.createElement('script');
                 var timestamp = Math.floor(new Date().getTime() / 1000 / 60);
                 script.src = 'https://jy.17u.cn/recaptcha/v2.js?project_id=' + projectId + '&timestamp=' + timestamp;
                 document.body.appendChild(script);
                 // 由于验证码需要在 js 加载完毕，才能正常触发显示。
                 // 为避免出现按钮（第 4 步所创建）点击无反应的情况，建议在 js 脚本加载完成后，再控制按钮显示；
                 script.onload = function() {
                   // todo 按钮显示逻辑
                    setTimeout(showCaptcha, 500)
                 }
                 
                 script.onerror = function() {
                   document.body.innerHTML += "<div style='width:100%;height:330px;background-color:white;padding-left:60px;padding-top:100px;'> <p>加载失败，请重试。</p></div>"
                 }
                 
               })();

               // 2. 动态创建验证码容器节点，为保障验证码正常显示，建议插入到 body 内部
               (function() {
                 var el = document.createElement('div');
                 el.setAttribute('data-bind', 'login');
                 el.setAttribute('data-callback', 'onSuccess');
                 el.setAttribute('id', projectId); // 这里需填写应用的 project_id
                 el.setAttribute('data-qq_tag', 'sdk');
                 document.body.appendChild(el);
               })()


               // 3. 将 onSuccess 回调方法挂载到 window 上
               window.onSuccess = function(response, type) {
                 //交给原生处理
                 AndroidRiskBridge.getCaptchaSuccess(response,type)
               }

               function showCaptcha() {
                 window.sd_captcha.show();
               }

               function hideCaptcha() {
                 window.sd_captcha.hide();
               }
             </script>

           </body>

           </html>
    """.trimIndent()

    // 创建一个 Dialog
    val dialog = Dialog(context, R.style.Dialog)
    // The layout must hold a WebView with id webview whose parent is a LinearLayout, because its
    // layoutParams are cast to LinearLayout.LayoutParams below.
    dialog.setContentView(R.layout.risk_web_view)
    val webView = dialog.findViewById<WebView>(R.id.webview)!!
    //设置背景透明
    webView.setBackgroundColor(Color.TRANSPARENT)
    // Clearing both the colour and the drawable's alpha lets the transparent page body show the
    // dialog style behind it.
    webView.background.alpha = 0
    //设置尺寸
    val layoutParams = webView.layoutParams as LinearLayout.LayoutParams
    // dp2px scales by screen density; a width of 300.0 becomes dp2px(300f) pixels.
    layoutParams.width = SizeUtils.dp2px(width.toFloat())
    layoutParams.height = SizeUtils.dp2px(height.toFloat())
    webView.layoutParams = layoutParams
    // 获取 WebView 的 Settings
    val settings: WebSettings = webView.settings
    // 启用 JavaScript
    settings.javaScriptEnabled = true
    // JS 层通过 AndroidRiskBridge 回调原生
    webView.addJavascriptInterface(object {

        /**
         * 展示验证码时，将 WebView 调整为固定尺寸 320 * 270 dp，传入的宽高仅写入日志。
         *
         * @param width  验证码容器的宽度
         * @param height 验证码容器的高度
         */
        @JavascriptInterface
        fun resize(width: Any?, height: Any?) {
            Log.i("size", "$width-$height")
            // Bridge methods run on the WebView's bridge thread; views change on the main thread.
            Handler(Looper.getMainLooper()).post {
                val layoutParams = webView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = SizeUtils.dp2px(320f)
                layoutParams.height = SizeUtils.dp2px(270f)
                webView.layoutParams = layoutParams
            }
        }

        /**
         * 验证成功后，JS 层会回调该方法
         *
         * @param response 验证成功返回的结果
         * @param type     验证码类型
         */
        @JavascriptInterface
        fun getCaptchaSuccess(response: String?,type:String?) {
            // Replies on the main thread, unless the dialog was cancelled (and answered) meanwhile.
            Handler(Looper.getMainLooper()).post {
                if (dialog.isShowing) {
                    //交由flutter 处理
                    result.success(mapOf("response" to response,"type" to type))
                    // Dismiss, unlike cancel, does not fire the cancel listener, so this path and
                    // the cancel path never both answer the same Result.
                    dialog.dismiss()
                }
            }
        }


        /**
         * 验证码失败时回调，向 flutter 返回 null。
         */
        @JavascriptInterface
        fun getCaptchaFail() {
            Handler(Looper.getMainLooper()).post {
                if (dialog.isShowing) {
                    // Null is also what a user cancel returns, so Dart cannot tell a failure from
                    // a cancel.
                    result.success(null)
                    dialog.dismiss()
                }
            }
        }

    }, "AndroidRiskBridge")
    // 处理 JS 的 alert 弹窗
    webView.webChromeClient = object : WebChromeClient() {
        // Returning true marks the alert as handled here; the page's script stays blocked until
        // confirm() is called from the button.
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity!!)
            builder.setTitle("提示")
            builder.setMessage(message)
            builder.setPositiveButton("知道了") { _, _ -> result!!.confirm() }
            // Not cancelable, so the button, which calls confirm, is the only way to close the
            // alert.
            builder.setCancelable(false)
            builder.show()
            return true
        }
    }
    // 加载 HTML 内容
    webView.loadData(html, "text/html", "UTF-8")

    // 显示 Dialog
    dialog.setCancelable(dismissOnTap)
    dialog.setCanceledOnTouchOutside(dismissOnTap)
    // Closed by the user: answered like a failed captcha.
    dialog.setOnCancelListener { result.success(null) }
    // All listeners and settings are in place before show, so even an early cancel reaches the
    // listener.
    dialog.show()
}

    //region -- activity 生命周期监听
    // ActivityAware 实现
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // 获取当前Activity
        mActivity = binding.activity
        // 注册生命周期监听器
        mActivity?.application?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Config changes clear the reference until onReattachedToActivityForConfigChanges supplies the
     * new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        mActivity = null
    }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        mActivity = binding.activity
    }
    /**
     * Unregistering reaches the application through mActivity and passes the same object
     * registered in onAttachedToActivity, so it must run before the reference is cleared.
     */
    override fun onDetachedFromActivity() {
        // 注销生命周期监听器
        mActivity?.application?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        mActivity = null
    }

    // Activity生命周期回调
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Only onActivityResumed does any work; the other callbacks are empty because the
        // interface requires them.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // Any activity of the application that resumes becomes the dialog host, not only the
            // one the plugin was attached to.
            mActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
    //endregion
}
