// Stand-in for JPush's JCollectionAuth (not served): keeps the data-collection and auto-wake-up
// switches, readable back.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
    private static boolean auth;
    private static boolean autoWakeup;

    private JCollectionAuth() {}

    public static void setAuth(Context context, boolean enable) { auth = enable; }

    public static boolean getAuth(Context context) { return auth; }

    public static void enableAutoWakeup(Context context, boolean enable) { autoWakeup = enable; }

    public static boolean isAutoWakeupEnabled(Context context) { return autoWakeup; }
}
