package com.tc.flutter.webview.flutter_tc_webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Chrome client of one TcFlutterWebView: sends the page's loading progress to Flutter when the
 * creation map asked for it ("hasOnProgressChanged").
 */
class TcWebViewChromeClient extends WebChromeClient {

    private MethodChannel _channel;
    private int _id;
    public boolean isSendProgress = false;

    public TcWebViewChromeClient(MethodChannel channel, int id, Context flutterContext) {
        _channel = channel;
        _id = id;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (isSendProgress && _channel != null) {
            HashMap<String, Object> arguments = new HashMap<>();
            arguments.put("value", newProgress);
            arguments.put("id", _id);
            _channel.invokeMethod("onProgressChanged", arguments);
        }
    }

    /**
     * Called once the web view is released: nothing more is sent to Flutter.
     */
    public void dispose() {
        _channel = null;
    }
}
