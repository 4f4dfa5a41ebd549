/*
 * Hosts the Flutter UI and registers itself as the delegate on the shared TcFlutterWebviewHelp
 * singleton. Activity results and permission results are passed on to the listener lists that
 * singleton holds. Every launch or new intent whose show_in_foreground extra is false sends the
 * task to the back. The cached engine id comes from a fixed name when the push application flag is
 * set, otherwise from the intent's cached_engine_id extra.
 */
package com.tc.travel.mada

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager

import com.example.flutter_tc_plugin.FlutterTcPlugin
import com.elroro.flutter_tc_mada_webview.ActivityResultListener
import com.elroro.flutter_tc_mada_webview.TcFlutterLocationPlugin
import com.elroro.flutter_tc_mada_webview.TcFlutterWebviewHelp
import com.elroro.flutter_tc_mada_webview.TcPermissionsResultListener
import com.elroro.flutter_tc_mada_webview.TcWebViewDelegate
import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterActivity(), TcWebViewDelegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Cleared before super.onCreate runs, so the window starts without the fullscreen flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        // When recreated from saved state, start a fresh MainActivity in a new, cleared task.
        if (savedInstanceState != null) {
            val intent = Intent(this, MainActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(intent)
        }

        // getActivity below hands this activity back to code that uses the delegate.
        TcFlutterWebviewHelp.getInstance().webViewDelegate = this

        // Set on every creation, including the saved-state restart case above.
        TencentCloudChatPushApplication.hadLaunchedMainActivity = true

        // Move to the background if the intent asks not to be shown in the foreground.
        handleIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(FlutterTcPlugin.getPlugins())
        // The plugin is built with the engine's Dart executor and this activity, and the instance
        // is not kept here.
        TcFlutterLocationPlugin(flutterEngine.dartExecutor, this)
    }



    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent, such as in getCachedEngineId,
        // see the newest one.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent or a missing extra both count as true, so only an explicit false moves the
        // task back.
        val shouldShowInForeground = intent?.getBooleanExtra("show_in_foreground", true)
            ?: true
        if (!shouldShowInForeground) {
            moveTaskToBack(true)
        }
    }

    override fun getCachedEngineId(): String? {
        // While the push flag is set, the fixed engine id wins over any intent extra.
        if (TencentCloudChatPushApplication.useCustomFlutterEngine) return "tencent_cloud_chat_push_flutter_engine"

        // Any exception while reading the extra gives null.
        try {
            return intent.getStringExtra("cached_engine_id");
        } catch (e: Exception) {
            return null
        }
    }

    override fun getActivity(): android.app.Activity {
        return this
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every registered listener sees the result, and the superclass handler runs after all of
        // them.
        for (listener: ActivityResultListener in TcFlutterWebviewHelp.getInstance().activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        for (listener: TcPermissionsResultListener in TcFlutterWebviewHelp.getInstance()
            .permissionsResultListeners) {
            // The first listener returning true consumes the result, so later listeners and the
            // superclass handler are skipped.
            if (listener.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )
            ) {
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Each key code is logged at error level before default handling.
        Log.e("MainActivity", "keyCode:${keyCode}")
        return super.onKeyDown(keyCode, event)
    }
}
