package com.tc.flutter_tc_face_verify;

public final class R {
    private R() {
    }
}
