/*
 * Exposes starting and stopping audio recording in the shared TRTCCloud instance to Dart over one
 * method channel. The application context saved on attach is what both calls use to reach that
 * shared instance. Start checks `filePath`, builds the recording parameters and returns the SDK's
 * own return value to Dart. Stop always answers 0. After detach the context is null, so start
 * replies with an error while stop skips the SDK call.
 */
package com.tc.flutter.mada.rtc.call

import android.content.Context

import androidx.annotation.NonNull

import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterMadaRtcCallPlugin : FlutterPlugin, MethodCallHandler {
    private var audioRecordingChannel: MethodChannel? = null
    /**
     * Null before attach and after detach; start treats null as an error.
     */
    private var appContext: Context? = null

    override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = binding.applicationContext
        audioRecordingChannel =
            MethodChannel(binding.binaryMessenger, AUDIO_RECORDING_CHANNEL).apply {
                setMethodCallHandler(this@FlutterMadaRtcCallPlugin)
            }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is cleared before the reference is dropped, so the channel stops routing
        // calls to this detached instance.
        audioRecordingChannel?.setMethodCallHandler(null)
        audioRecordingChannel = null
        appContext = null
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            METHOD_START_AUDIO_RECORDING -> {
                val filePath = call.argument<String>("filePath")
                // Both a missing argument and "" are rejected here, before the SDK is touched.
                if (filePath.isNullOrEmpty()) {
                    result.error("invalid_argument", "filePath 不能为空", null)
                    return
                }
                // `return` inside `run` exits onMethodCall, so the error is the only reply sent.
                val context = appContext ?: run {
                    result.error("no_context", "插件未 attach", null)
                    return
                }
                val cloud = TRTCCloud.sharedInstance(context)
                val params = TRTCCloudDef.TRTCAudioRecordingParams().apply {
                    this.filePath = filePath
                    this.recordingContent = 0
                }
                // The SDK's return value is passed through unchanged; Dart has to interpret it.
                result.success(cloud.startAudioRecording(params))
            }

            METHOD_STOP_AUDIO_RECORDING -> {
                // With no context the stop is skipped but the reply below is still 0.
                appContext?.let { context ->
                    TRTCCloud.sharedInstance(context).stopAudioRecording()
                }
                result.success(0)
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        /**
         * These three strings must match the names used on the Dart side.
         */
        private const val AUDIO_RECORDING_CHANNEL = "com.mada.travel/rtc_audio_recording"
        private const val METHOD_START_AUDIO_RECORDING = "rtc_start_audio_recording"
        private const val METHOD_STOP_AUDIO_RECORDING = "rtc_stop_audio_recording"
    }
}
