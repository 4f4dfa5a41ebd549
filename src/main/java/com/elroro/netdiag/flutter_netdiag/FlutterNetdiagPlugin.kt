/*
 * Runs network diagnostics for Flutter: DNS server lookup, name lookup, ping, TCP ping and
 * traceroute. Calls arrive on the "flutter_netdiag" method channel, and each output line is also
 * streamed on the "flutter_netdiag_line" event channel. For the three probe kinds, each line
 * callback posts the line to the event sink on the main thread and appends it to a buffer. The
 * completion callback then replies once to the pending call with the whole buffer. One task of
 * each kind is kept; starting a new one stops the previous one, and the matching "stop_" call or
 * engine detach also stops it.
 */
package com.elroro.netdiag.flutter_netdiag

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.NonNull

import com.qiniu.android.netdiag.Task
import com.qiniu.android.netdiag.TcpPing
import com.qiniu.android.netdiag.TraceRoute

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterNetdiagPlugin */
class FlutterNetdiagPlugin : FlutterPlugin, MethodCallHandler , ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    private var activity: Activity? = null
    /**
     * Callbacks from the diagnostic tasks are posted through this main-looper handler, so replies
     * and events are sent on the platform thread that Flutter expects.
     */
    private val uiThreadHandler = Handler(Looper.getMainLooper())
    private var eventChannel : EventChannel? = null
    // Streams each output line to the Flutter side
    protected var streamCallBack: StreamCallBack? = null
    /**
     * Only one task per kind is held; a new start stops and replaces the previous task of the same
     * kind.
     */
    private var pingTask: Task? = null
    private var tcpPingTask: Task? = null
    private var tracerouteTask: Task? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_netdiag")
        channel.setMethodCallHandler(this)


        // The handler is registered at attach, but it only gets a sink once Dart listens. Lines
        // produced earlier are dropped.
        streamCallBack = StreamCallBack()
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "flutter_netdiag_line")
        eventChannel?.setStreamHandler(streamCallBack)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when(call.method){
            "dns" -> {
                result.success(MyNsLookup.getDns(activity))
            }
            "lookup" -> {
                // A non-map argument or a missing "host" makes these casts throw, while "dns" may
                // be absent.
                val params = call.arguments as Map<*, *>
                val host = params.get("host") as String
                val dns = params.get("dns") as String?
                MyNsLookup.start(activity, host, dns ,{
                    print(it)
                    uiThreadHandler.post {
                        streamCallBack?.notifyDataChanges(it)
                    }

                }){
                    uiThreadHandler.post {
                        // The completion replies with the value of each returned record, as a
                        // list.
                        result.success(it.records.map { it.value })
                    }

                }
            }
            "ping" -> {
                val params = call.arguments as Map<*, *>
                val host = params.get("host") as String
                pingTask?.stop()
                // The buffer is never empty, because it starts with this header, so every line is
                // preceded by "\n". For example, host "a.com" with lines "L1" and "L2" gives
                // "host:a.com \n\nL1\nL2". StringBuffer is synchronized, which covers appends from
                // the task's thread.
                val dataStr = StringBuffer("host:${host} \n")
                pingTask = MyPing.start(host, {
                    uiThreadHandler.post {
                        streamCallBack?.notifyDataChanges(it)
                    }
                    if (dataStr.isNotEmpty()) {
                        dataStr.append("\n")
                    }
                    dataStr.append(it)
                },{
                    uiThreadHandler.post {
                        // The pending call is answered only here, on completion, with the full
                        // accumulated text.
                        result.success(dataStr.toString())
                    }
                })

            }
            "stop_ping" -> {
                pingTask?.stop()
                // Replies null at once whether or not a ping task existed.
                result.success(null)
            }
            "tcp_ping" -> {
                val params = call.arguments as Map<*, *>
                val host = params.get("host") as String
                tcpPingTask?.stop()
                val dataStr = StringBuffer("host:${host} \n")
                // Same pattern as "ping": stream each line, collect it into the buffer, and reply
                // with the buffer when the task completes.
                tcpPingTask = TcpPing.start(host, {
                    uiThreadHandler.post {
                        streamCallBack?.notifyDataChanges(it)
                    }
                    if (dataStr.isNotEmpty()) {
                        dataStr.append("\n")
                    }
                    dataStr.append(it)
                },{
                    uiThreadHandler.post {
                        result.success(dataStr.toString())
                    }
                })

            }
            "stop_tcp_ping" -> {
                tcpPingTask?.stop()
                result.success(null)
            }
            "traceroute" -> {
                val params = call.arguments as Map<*, *>
                val host = params.get("host") as String
                tracerouteTask?.stop()
                val dataStr = StringBuffer("host:${host} \n")
                // Same pattern as "ping", using TraceRoute.
                tracerouteTask = TraceRoute.start(host, {
                    uiThreadHandler.post {
                        streamCallBack?.notifyDataChanges(it)
                    }
                    if (dataStr.isNotEmpty()) {
                        dataStr.append("\n")
                    }
                    dataStr.append(it)
                },{
                    uiThreadHandler.post {
                        result.success(dataStr.toString())
                    }
                })
            }
            "stop_trace" -> {
                tracerouteTask?.stop()
                result.success(null)
            }
            else -> {
                // Dart receives a MissingPluginException for these method names.
                result.notImplemented()
            }
        }

    }

    /**
     * Running tasks are stopped so they stop producing lines for channels that no longer have
     * handlers.
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        pingTask?.stop()
        tcpPingTask?.stop()
        tracerouteTask?.stop()
    }

    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * During a configuration change, "dns" and "lookup" pass a null activity until the plugin is
     * reattached.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Holds the event sink only between onListen and onCancel. notifyDataChanges silently drops
     * data while no Dart listener is attached.
     */
    class StreamCallBack: EventChannel.StreamHandler {
        private var eventSink: EventChannel.EventSink? = null

        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
            eventSink = events
        }

        override fun onCancel(arguments: Any?) {
            eventSink = null
        }

        fun notifyDataChanges(data: Any?) {
            eventSink?.success(data)
        }

    }
}
