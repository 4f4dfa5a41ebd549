// Stand-in for Flutter's io.flutter.Log (the Flutter engine is not served): forwards to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {}

    public static void e(String tag, String message) { android.util.Log.e(tag, message); }

    public static void e(String tag, String message, Throwable t) { android.util.Log.e(tag, message, t); }
}
