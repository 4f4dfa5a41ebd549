/*
 * Routes calls on the "flutter.location.manager.channel" method channel to one TcFlutterLocation
 * built at construction. "startLocated" hands the Result to getLocation, which answers later.
 * "authorizationStatus" answers at once with whether fine or coarse location is granted. Any other
 * method gets notImplemented.
 */
package com.elroro.flutter_tc_mada_webview;

import android.annotation.SuppressLint;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TcFlutterLocationPlugin implements MethodChannel.MethodCallHandler {

    private Context _applicationContext;

    private TcFlutterLocation _location ;

    private MethodChannel _channel;

    public TcFlutterLocationPlugin(BinaryMessenger messenger, Context context) {
        _channel = new MethodChannel(messenger, "flutter.location.manager.channel");
        _channel.setMethodCallHandler(this);
        this._applicationContext = context;
        _location = new TcFlutterLocation(_applicationContext);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("startLocated")) {
            // Unboxing cast: a missing locationAlert argument throws NullPointerException.
            boolean locationAlert = (boolean) call.argument("locationAlert");
            _location.getLocation(result, locationAlert);
        } else if(call.method.equals("authorizationStatus")) {
            result.success(_location.checkPermission());
        }else {
            result.notImplemented();
        }
    }
}
