// Stand-in for Flutter's FlutterEngine: holds the in-process messenger, the platform-view registry,
// the plugins and their activity attachment, and the Dart side that tests and the start drive.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final FlutterEngineConnectionRegistry pluginRegistry;
    private final DartSide dartSide;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pluginRegistry = new FlutterEngineConnectionRegistry(this.context, this);
        dartSide = new DartSide(this);
    }

    public PluginRegistry getPlugins() { return pluginRegistry; }

    public FlutterEngineConnectionRegistry getActivityControlSurface() { return pluginRegistry; }

    public DartExecutor getDartExecutor() { return dartExecutor; }

    public PlatformViewRegistry getPlatformViewRegistry() { return platformViewRegistry; }

    /** Stand-in addition: what Dart would do on this engine. */
    public DartSide getDartSide() { return dartSide; }

    public void destroy() { pluginRegistry.destroy(); }
}
