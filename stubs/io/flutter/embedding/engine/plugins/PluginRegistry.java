// Stand-in for Flutter's engine-side plugin registry.
package io.flutter.embedding.engine.plugins;

import java.util.Set;

/**
 * Lacks Flutter's remove and removeAll methods.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    void add(Set<FlutterPlugin> plugins);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
