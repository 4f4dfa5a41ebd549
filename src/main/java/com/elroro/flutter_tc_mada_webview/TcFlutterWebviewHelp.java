package com.elroro.flutter_tc_mada_webview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the host activity and the web-view code: the activity sets itself as the delegate and hands
 * its activity results and permission results on to the listeners registered here.
 */
public class TcFlutterWebviewHelp {
    private static final TcFlutterWebviewHelp instance = new TcFlutterWebviewHelp();

    public TcWebViewDelegate webViewDelegate;

    // Copy-on-write, since a listener may remove itself while the activity hands a result on.
    public final List<ActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();

    public final List<TcPermissionsResultListener> permissionsResultListeners = new CopyOnWriteArrayList<>();

    public static TcFlutterWebviewHelp getInstance() {
        return instance;
    }
}
