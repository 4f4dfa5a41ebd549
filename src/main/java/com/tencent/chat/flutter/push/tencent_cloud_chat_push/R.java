package com.tencent.chat.flutter.push.tencent_cloud_chat_push;

public final class R {
    private R() {
    }

    public static final class style {
        public static int CoreActivityTranslucent = 2131951916;

        private style() {
        }
    }
}
