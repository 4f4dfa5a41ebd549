/*
 * Connects a Flutter method channel to native web views. On attach it opens the channel, makes
 * this object its handler, and registers a factory that builds the views the Dart side embeds. The
 * cleanLocalStorage, init and dispose commands are handled first. Every other call is routed by
 * its integer "id" to a view in the factory's map, which is keyed by strings, and the outcome goes
 * back through the call's result.
 */
package com.tc.flutter.webview.flutter_tc_webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class FlutterTcWebviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private TcFlutterWebViewFactory flutterWebViewFactory;

    public Context applicationContext;
    public BinaryMessenger messenger;

    /**
     * These are static, so one file-chooser callback of each kind is shared by every plugin
     * instance and every view.
     */
    public static ValueCallback<Uri> filePathCallbackLegacy;
    public static ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The application context is stored rather than an activity context because it outlives
        // any single activity.
        this.applicationContext = flutterPluginBinding.getApplicationContext();
        this.messenger = flutterPluginBinding.getBinaryMessenger();

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_tc_webview");
        channel.setMethodCallHandler(this);

        // The factory gets the same channel, so the views it creates can send events back to Dart
        // over it.
        flutterWebViewFactory = new TcFlutterWebViewFactory(channel, this.applicationContext);
        // The Dart side must ask for platform views with exactly this view-type string for this
        // factory to build them.
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("flutter_tc_webview_platformView_tag", flutterWebViewFactory);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // These three commands are checked before the id lookup because they either target no view
        // or remove one.
        if (call.method.equals("cleanLocalStorage")) {
            WebStorage.getInstance().deleteAllData();
            result.success(true);
            return;
        }

        else if (call.method.equals("init")) {
            flutterWebViewFactory.initWebView(call.arguments);
            result.success(true);
            return;
        }

        else if (call.method.equals("dispose")) {
            // call.argument yields an Integer that is unboxed here, and the map key is its decimal
            // string, so id 3 looks up "3".
            final int id = call.argument("id");
            TcFlutterWebView flutterWebView = findFlutterWebView(id);
            flutterWebView.release();
            // Once the entry is removed after release, later calls with this id no longer reach
            // the released view.
            flutterWebViewFactory.flutterWebViews.remove(String.valueOf(id));

            result.success(true);
            return;
        }

        // Every remaining method acts on one view, so the id is resolved once before the dispatch
        // chain.
        final int id = call.argument("id");
        TcFlutterWebView flutterWebView = findFlutterWebView(id);

        if (call.method.equals("canGoBack")) {
            result.success(flutterWebView.canGoBack());
        }

        else if (call.method.equals("canGoForward")) {
            result.success(flutterWebView.canGoForward());
        }

        else if (call.method.equals("goBack")) {
            flutterWebView.goBack();
            result.success(true);
        }

        else if (call.method.equals("goForward")) {
            flutterWebView.goForward();
            result.success(true);
        }

        else if (call.method.equals("reload")) {
            flutterWebView.reload();
            result.success(true);
        }

        else if (call.method.equals("isLoading")) {
            result.success(flutterWebView.isLoading());
        }

        else if (call.method.equals("stopLoading")) {
            flutterWebView.stopLoading();
            result.success(true);
        }

        else if (call.method.equals("getUrl")) {
            result.success(flutterWebView.getUrl());
        }

        else if (call.method.equals("getTitle")) {
            result.success(flutterWebView.getTitle());
        }

        else if (call.method.equals("getProgress")) {
            result.success(flutterWebView.getProgress());
        }

        else if (call.method.equals("loadUrl")) {
            flutterWebView.loadUrl((HashMap<String,Object>)call.arguments);
            result.success(true);
        }

        else if (call.method.equals("evaluateJavascript")) {
            // The result is answered asynchronously when the script's value arrives, wrapped in a
            // map under the key "value".
            flutterWebView.evaluateJavascript(call.argument("source"), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("value", value);
                    result.success(map);
                }
            });
        }

        else if (call.method.equals("clearCache")) {
            flutterWebView.clearCache();
            result.success(true);
        }

        else if (call.method.equals("clearFocus")) {
            flutterWebView.clearFocus();
            result.success(true);
        }

        else if (call.method.equals("getZoomScale")) {
            result.success(flutterWebView.getScale());
        }

        else if (call.method.equals("zoomBy")) {
            double zoomFactor = (Double) call.argument("zoomFactor");
            // setInitialScale takes a percentage, so the factor is scaled and truncated. For
            // example, 1.5 becomes 150 and 1.234 becomes 123.
            flutterWebView.setInitialScale(new Double(zoomFactor*100).intValue());
            result.success(true);
        }

        else if (call.method.equals("getUserAgent")) {
            result.success(flutterWebView.getUserAgent());
        }

        else if (call.method.equals("setUserAgent")) {
            flutterWebView.setUserAgent(call.argument("userAgent"));
            result.success(true);
        }

        else {
            // Answering notImplemented makes the Dart caller receive a MissingPluginException for
            // unknown method names.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared here, and the registered factory keeps its map of views.
        channel.setMethodCallHandler(null);
    }

    /**
     * Views are looked up by the decimal string form of the id, matching the keys used when
     * dispose removes them.
     */
    TcFlutterWebView findFlutterWebView(int id) {
        return flutterWebViewFactory.flutterWebViews.get(String.valueOf(id));
    }

}
