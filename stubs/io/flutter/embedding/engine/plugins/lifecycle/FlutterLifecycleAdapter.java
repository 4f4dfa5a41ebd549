// Stand-in for the flutter_plugin_android_lifecycle plugin's FlutterLifecycleAdapter (not served):
// turns the lifecycle object that an ActivityPluginBinding gives into the activity's androidx
// Lifecycle.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterLifecycleAdapter {
    public static Lifecycle getActivityLifecycle(ActivityPluginBinding activityPluginBinding) {
        return (Lifecycle) activityPluginBinding.getLifecycle();
    }
}
