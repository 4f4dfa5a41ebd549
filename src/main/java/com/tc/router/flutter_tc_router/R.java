package com.tc.router.flutter_tc_router;

public final class R {
    private R() {
    }
}
