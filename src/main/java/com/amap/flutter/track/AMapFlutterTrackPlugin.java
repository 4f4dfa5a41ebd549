/*
 * Bridges Flutter calls on the "amap_flutter_track" method channel to one AMap track client held
 * in a field. The Dart side is expected to call setApiKey, then setupTrack to build and configure
 * the client, then startTrack, and finally destroy. startTrack begins gathering and, given a
 * service id, starts a track either for a known terminal id or after looking up, and if needed
 * creating, a terminal by name. The client, the lifecycle listener and the TrackParam are shared
 * across these calls so that destroy can stop exactly what startTrack began. The event channel
 * only stores the sink it is given.
 */
package com.amap.flutter.track;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class AMapFlutterTrackPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
  private static final String CHANNEL_METHOD_TRACK = "amap_flutter_track";
  private static final String CHANNEL_STREAM_TRACK = "amap_flutter_track_stream";
  private Context mContext = null;
  private AMapTrackClient aMapTrackClient;
  private Boolean isTrackServiceRunning = false;
  /** What startTrack started gathering and the track with, for destroy to stop them. */
  private OnTrackLifecycleListener trackLifecycleListener;
  private TrackParam trackParam;
  public static EventChannel.EventSink mEventSink;
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Unchecked cast that can yield null when Dart sends no arguments; setApiKey and startTrack
    // check for null, and setupTrack and destroy ignore their arguments.
    final Map<String, Object> arguments = (Map<String, Object>)call.arguments;

    switch (call.method) {
      case "setupTrack":
        setupTrack(arguments);
        // setupTrack returns nothing, so the client field decides the result; a repeat call with a
        // client already built also reports success.
        if (aMapTrackClient != null) {
          result.success(null);
        } else {
          result.error("setupTrack", "track client not created", null);
        }
        break;
      case "startTrack":
        startTrack(arguments);
        // Success only means the request was handed on: the null-client and missing-service-id
        // cases return silently, and the track starts later in callbacks.
        result.success(null);
        break;
      case "setApiKey":
        setApiKey(arguments);
        result.success(null);
        break;
      case "destroy":
        destroy(arguments);
        result.success(null);
        break;

      default:
        result.notImplemented();
    }
  }

  /**
   * 流接收到监听
   * @param arguments 参数
   * @param events 消息分发器
   */
  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    // Kept in a static field shared by every instance; onCancel leaves it set.
    mEventSink = events;
  }

  @Override
  public void onCancel(Object arguments) {

  }

  private void setApiKey(Map<String, Object> args) {
     // Only the "android" entry is read; a missing, null or empty value leaves the key as it was.
     if (args != null && args.containsKey("android") && !TextUtils.isEmpty((String)args.get("android"))) {
       AMapLocationClient.setApiKey((String)args.get("android"));
     }
  }

  private void setupTrack(Map<String, Object> args) {
    // Makes setup run once per client, so the settings below apply only to a newly built client.
    if (aMapTrackClient != null) {
      return;
    }
    try {
      aMapTrackClient = new AMapTrackClient(mContext);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    aMapTrackClient.setInterval(3, 20);
    aMapTrackClient.setCacheSize(20);
    aMapTrackClient.setLocationMode(1);
  }

  //启动轨迹
  private void startTrack(Map<String, Object> args) {
    if (aMapTrackClient == null) {
      return;
    }
    OnTrackLifecycleListener onTrackLifecycleListener = new OnTrackLifecycleListener() {
      @Override
      public void onBindServiceCallback(int status, String msg) {

      }

      @Override
      public void onStartTrackCallback(int status, String msg) {
        // The client is null once destroy has run before the service answered.
        if (aMapTrackClient != null && (status == 2005 || status == 2006 || status == 2007)) {
          // Gathering is started again with this same listener, which destroy later hands to
          // stopGather.
          aMapTrackClient.startGather(this);
        }
      }

      @Override
      public void onStopTrackCallback(int status, String msg) {

      }

      @Override
      public void onStartGatherCallback(int status, String msg) {

      }

      @Override
      public void onStopGatherCallback(int status, String msg) {

      }
    };

    // Stored so destroy can stop gathering and the track with the very listener used to start
    // them.
    trackLifecycleListener = onTrackLifecycleListener;
    // Gathering starts before any track and even when no service id is given, in which case the
    // method returns right below.
    aMapTrackClient.startGather(onTrackLifecycleListener);

    if (args == null || !args.containsKey("serviceId") || TextUtils.isEmpty((String)args.get("serviceId"))) {
      return;
    }
    // Long.valueOf parses "123" to 123 but throws NumberFormatException on a value such as "abc";
    // nothing here catches it, so it leaves onMethodCall.
    long serviceId = Long.valueOf((String) args.get("serviceId"));
    // A terminal id wins over a terminal name when both are present.
    if (args.containsKey("terminalId") && !TextUtils.isEmpty((String) args.get("terminalId"))) {
      long tid = Long.valueOf((String) args.get("terminalId"));
      // Assigning trackParam inside the call records it for destroy.
      aMapTrackClient.startTrack(trackParam = new TrackParam(serviceId, tid), onTrackLifecycleListener);
    } else if (args.containsKey("terminalName") && !TextUtils.isEmpty((String) args.get("terminalName"))) {
      String terminalName = (String) args.get("terminalName");
      OnTrackListener onTrackListener = new OnTrackListener() {
        @Override
        public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
          // A failed query, or a client dropped by destroy in the meantime, ends the chain here.
          if (queryTerminalResponse.isSuccess() && aMapTrackClient != null) {
            if (queryTerminalResponse.getTid() <= 0) {
              // No terminal with this name, so one is added; passing this listener routes the
              // answer to onCreateTerminalCallback.
              aMapTrackClient.addTerminal(new AddTerminalRequest(terminalName, serviceId), this);
              return;
            }

            long terminalId = queryTerminalResponse.getTid();
            aMapTrackClient.startTrack(trackParam = new TrackParam(serviceId, terminalId), onTrackLifecycleListener);
          }
        }

        @Override
        public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
          if (addTerminalResponse.isSuccess() && aMapTrackClient != null) {
            // On failure no track starts and trackParam stays null, so destroy only stops
            // gathering.
            long terminalId = addTerminalResponse.getTid();
            aMapTrackClient.startTrack(trackParam = new TrackParam(serviceId, terminalId), onTrackLifecycleListener);
          }
        }

        @Override
        public void onDistanceCallback(DistanceResponse distanceResponse) {

        }

        @Override
        public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

        }

        @Override
        public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

        }

        @Override
        public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {

        }

        @Override
        public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {

        }

        @Override
        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

        }
      };

      // The lookup is asynchronous, so trackParam stays null until one of the callbacks above
      // starts the track.
      aMapTrackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), onTrackListener);
    }
  }

  /** Stops what startTrack started and drops the client, so a later setupTrack starts afresh. */
  private void destroy(Map<String, Object> args) {
    // Without a client there is nothing to stop; this also makes a second destroy a no-op.
    if (aMapTrackClient == null) {
      return;
    }
    if (trackLifecycleListener != null) {
      aMapTrackClient.stopGather(trackLifecycleListener);
      // trackParam is null when no service id was given or the terminal lookup has not finished.
      if (trackParam != null) {
        aMapTrackClient.stopTrack(trackParam, trackLifecycleListener);
      }
    }
    // Clearing the client makes the pending callbacks, which test it for null, skip their work.
    aMapTrackClient = null;
    trackLifecycleListener = null;
    trackParam = null;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Setup the method and event channels
    if (mContext == null) {
      // The null check lets only the first attach to this instance set the context and register
      // both channels.
      mContext = flutterPluginBinding.getApplicationContext();

      MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_METHOD_TRACK);
      channel.setMethodCallHandler(this);

      EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_STREAM_TRACK);
      eventChannel.setStreamHandler(this);
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

  }
}
