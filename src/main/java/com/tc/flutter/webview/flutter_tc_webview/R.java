package com.tc.flutter.webview.flutter_tc_webview;

public final class R {

    /**
     * Private constructor, this class should never be constructed.
     */
    private R() {
    }

}
