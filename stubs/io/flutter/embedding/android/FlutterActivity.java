// Stand-in for Flutter's FlutterActivity: gets its engine (cached by getCachedEngineId(), else new),
// attaches the engine's plugins to this activity, calls configureFlutterEngine (whose default registers
// io.flutter.plugins.GeneratedPluginRegistrant by reflection), gives plugins its lifecycle, and hands
// results, permission results and new intents on to the plugins' listeners.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    private FlutterEngine flutterEngine;
    private boolean engineFromCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedEngineId + "'");
            }
            engineFromCache = true;
        } else {
            flutterEngine = new FlutterEngine(this);
        }
        // Real FlutterActivity shows a FlutterView that renders the engine and runs the Dart
        // entrypoint; here the content is an empty FrameLayout and no Dart code runs.
        setContentView(new FrameLayout(this));
        flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        if (engineFromCache) return;
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            android.util.Log.w("FlutterActivity", "Tried to automatically register plugins with FlutterEngine (" + flutterEngine + ") but could not find or invoke the GeneratedPluginRegistrant.", e);
        }
    }

    public String getCachedEngineId() {
        return getIntent().getStringExtra("cached_engine_id");
    }

    public FlutterEngine getFlutterEngine() { return flutterEngine; }

    @Override
    public Lifecycle getLifecycle() { return lifecycle; }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Real FlutterActivity also reports resumed, paused and similar states to Dart through its
        // lifecycle channel; here only the androidx Lifecycle given to plugins moves.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.getActivityControlSurface().detachFromActivity();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (!engineFromCache) flutterEngine.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flutterEngine.getActivityControlSurface().onNewIntent(intent);
    }
}
