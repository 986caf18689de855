// Stands in for Flutter's io.flutter.plugin.common.PluginRegistry (Flutter's engine jars are not served): only the
// registry type and its PluginRegistrantCallback, which MyApplication implements. No Flutter engine calls it here.
package io.flutter.plugin.common;

public interface PluginRegistry {

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
