/*
 * Base for the diff plugins: subclasses decide with match whether they take a page, and getPlugin
 * and getBundle turn that match code into the routed triple and bundle.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

/**
 * A diff plugin that can show some of the app's pages. match returns 0 when the plugin does not
 * handle the page, or a plugin-specific code that the other methods take as "match".
 */
public abstract class Plugin {

    public abstract int match(String className, Uri uri, Bundle args);

    public abstract String getName();

    protected abstract String getEntryName(String className, Uri uri, int match);

    protected abstract String getExtra(String className, Uri uri, int match);

    public String getVersion() {
        // The default version is Integer.MAX_VALUE as text, "2147483647", for plugins that do not
        // override it.
        return String.valueOf(Integer.MAX_VALUE);
    }

    public boolean autoDownload() {
        return false;
    }

    /**
     * Returns {plugin name, entry name, extra} for the given match code.
     */
    public String[] getPlugin(String className, Uri uri, int match) {
        return new String[]{getName(), getEntryName(className, uri, match), getExtra(className, uri, match)};
    }

    public Bundle getBundle(String className, Uri uri, Bundle args, int match) {
        // The default passes the caller's bundle through unchanged, as the same instance, even
        // when it is null.
        return args;
    }
}
