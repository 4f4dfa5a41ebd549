/*
 * Builds TcFlutterWebView instances ahead of time and keeps them keyed by id, then hands them to
 * Flutter when a platform view is requested. initWebView constructs a view and starts its load.
 * create only looks an instance up by "controllerId" and never builds one, so initWebView with the
 * matching id must run first.
 */
package com.tc.flutter.webview.flutter_tc_webview;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;

class TcFlutterWebViewFactory extends PlatformViewFactory {
  public Context applicationContext;
  private MethodChannel _channel;
  public HashMap<String,TcFlutterWebView> flutterWebViews;

  public TcFlutterWebViewFactory(MethodChannel channel,Context applicationContext) {
    super(StandardMessageCodec.INSTANCE);
    _channel = channel;
    this.applicationContext = applicationContext;
    flutterWebViews = new HashMap<String,TcFlutterWebView>();
  }

  void initWebView(Object args) {
    HashMap<String, Object>  params = (HashMap<String, Object>)args;
    // Stored under String.valueOf(id), e.g. 3 → "3"; create must receive the same number as
    // "controllerId".
    int id = (int)params.get("id");
    TcFlutterWebView tcFlutterWebView = new TcFlutterWebView(applicationContext, id, _channel);
    tcFlutterWebView.initLoad(params);

    // A second call with the same id replaces the earlier entry in the map.
    flutterWebViews.put(String.valueOf(id), tcFlutterWebView);
  }

  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    System.out.println("println输入日志信息"+viewId);
    HashMap<String, Object> params = (HashMap<String, Object>) args;
    // Flutter's viewId is not used for the lookup; an unknown id makes create return null.
    int id = (int)params.get("controllerId");
    return flutterWebViews.get(String.valueOf(id));
  }
}
