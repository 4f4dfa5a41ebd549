/*
 * The host activity sets this on TcFlutterWebviewHelp so web-view code can reach the activity.
 */
package com.elroro.flutter_tc_mada_webview;

import android.app.Activity;

public interface TcWebViewDelegate {
    Activity getActivity();
}
