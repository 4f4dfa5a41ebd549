// Stand-in for Flutter's FlutterEngineConnectionRegistry: adds plugins (once per class), attaches
// ActivityAware plugins to the activity and hands its results, permission results and new intents on
// to their listeners.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only activity attachment exists here; the real registry also attaches ServiceAware,
 * BroadcastReceiverAware and ContentProviderAware plugins to those components.
 */
public class FlutterEngineConnectionRegistry implements PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Binding activityBinding;

    FlutterEngineConnectionRegistry(Context appContext, FlutterEngine engine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(appContext, engine);
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            android.util.Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin
                    + ") but it was already registered with this FlutterEngine (" + this + ").");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public void add(Set<FlutterPlugin> plugins) {
        for (FlutterPlugin plugin : plugins) add(plugin);
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) { return plugins.containsKey(pluginClass); }

    /** The activity plugins are attached to, or null. */
    public Activity getAttachedActivity() { return activityBinding == null ? null : activityBinding.activity; }

    public Context getApplicationContext() { return pluginBinding.getApplicationContext(); }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) { return plugins.get(pluginClass); }

    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        if (activityBinding != null) detachFromActivity();
        activityBinding = new Binding(activity, lifecycle);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) return;
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityBinding == null) return false;
        boolean handled = false;
        for (RequestPermissionsResultListener l : activityBinding.permissionListeners) {
            handled = l.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding == null) return false;
        boolean handled = false;
        for (ActivityResultListener l : activityBinding.resultListeners) {
            handled = l.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    public void onNewIntent(Intent intent) {
        if (activityBinding == null) return;
        for (NewIntentListener l : activityBinding.intentListeners) l.onNewIntent(intent);
    }

    void destroy() {
        detachFromActivity();
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) plugin.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }

    /**
     * This binding keeps no save-state or user-leave-hint listeners and cannot remove result or
     * new-intent listeners, all of which the real binding supports.
     */
    private static final class Binding implements ActivityPluginBinding {
        private final Activity activity;
        private final Lifecycle lifecycle;
        final List<RequestPermissionsResultListener> permissionListeners = new CopyOnWriteArrayList<>();
        final List<ActivityResultListener> resultListeners = new CopyOnWriteArrayList<>();
        final List<NewIntentListener> intentListeners = new CopyOnWriteArrayList<>();

        Binding(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        @Override public Activity getActivity() { return activity; }

        /**
         * Returns the androidx Lifecycle itself, whereas the real binding returns a
         * HiddenLifecycleReference that plugins unwrap through FlutterLifecycleAdapter.
         */
        @Override public Object getLifecycle() { return lifecycle; }

        @Override public void addRequestPermissionsResultListener(RequestPermissionsResultListener l) { permissionListeners.add(l); }

        @Override public void removeRequestPermissionsResultListener(RequestPermissionsResultListener l) { permissionListeners.remove(l); }

        @Override public void addActivityResultListener(ActivityResultListener l) { resultListeners.add(l); }

        @Override public void addOnNewIntentListener(NewIntentListener l) { intentListeners.add(l); }
    }
}
