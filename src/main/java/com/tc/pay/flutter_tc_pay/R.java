package com.tc.pay.flutter_tc_pay;

public final class R {
    private R() {
    }
}
