package com.tc.flutter.tc_traffic_flutter_upgrade;

public final class R {

    /**
     * Private constructor, this class should never be constructed.
     */
    private R() {
    }

}
