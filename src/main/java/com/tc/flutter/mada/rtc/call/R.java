package com.tc.flutter.mada.rtc.call;

public final class R {

    /**
     * Private constructor, this class should never be constructed.
     */
    private R() {
    }

}
