package com.amap.flutter.map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A handler for a group of method calls of one platform view. The view routes every method id in
 * getRegisterMethodIdArray to doMethodCall.
 */
public interface MyMethodCallHandler {
    void doMethodCall(MethodCall call, MethodChannel.Result result);

    String[] getRegisterMethodIdArray();
}
