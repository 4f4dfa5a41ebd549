// Stand-in for the Android application class of the Tencent Cloud Chat push Flutter plugin (not
// served): a plain Application base holding the plugin's two static flags.
package com.tencent.chat.flutter.push.tencent_cloud_chat_push.application;

import android.app.Application;

public class TencentCloudChatPushApplication extends Application {
    /** Set once the app's main activity has been created. */
    public static boolean hadLaunchedMainActivity = false;

    /** True when the push plugin runs its own cached Flutter engine. */
    public static boolean useCustomFlutterEngine = false;
}
