/*
 * Takes the permission results that the host activity relays through the listener list in
 * TcFlutterWebviewHelp.
 */
package com.elroro.flutter_tc_mada_webview;

public interface TcPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
