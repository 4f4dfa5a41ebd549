// Stand-in for Flutter's ActivityPluginBinding. getLifecycle gives the activity's androidx Lifecycle
// directly (Flutter wraps it in a reference object).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    Lifecycle getLifecycle();

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);


    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);


    void addOnNewIntentListener(PluginRegistry.NewIntentListener listener);



    interface OnSaveInstanceStateListener {
        void onSaveInstanceState(Bundle bundle);

        void onRestoreInstanceState(Bundle bundle);
    }
}
