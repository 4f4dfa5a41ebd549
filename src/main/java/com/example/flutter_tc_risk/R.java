package com.example.flutter_tc_risk;

public final class R {
    private R() {}

    public static final class layout {
        public static int risk_web_view = 2131493021;

        private layout() {}
    }

    public static final class id {
        public static int webview = 2131296972;
        private id() {}
    }

    public static final class style {
        public static int Dialog = 2131951918;
        private style() {}
    }
}
