/*
 * Keeps one shared, static map of loaded diff plugins; the getter hands out that live map itself,
 * so callers' puts and clears change it directly.
 */
package com.torbedor.iReader.plugin;

import java.util.HashMap;

public class PluginManager {

    /**
     * The diff plugins loaded so far: plugin name to its version, a Double or an object whose
     * toString() is JSON with a "version" field. Whoever loads a plugin puts it here.
     */
    private static final HashMap<String, Object> sLoadedDiffPlugin = new HashMap<String, Object>();

    public static HashMap<String, Object> getLoadedDiffPlugin() {
        return sLoadedDiffPlugin;
    }
}
