package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Stand-in for the plugin registrant that Flutter's tooling generates into the app at build time
 * (not part of the first commit, and no Flutter tooling runs here). No Flutter plugins are built
 * into this app, so there is nothing to register.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
