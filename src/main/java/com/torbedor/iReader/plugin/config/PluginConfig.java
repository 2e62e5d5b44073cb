/*
 * Routes an app page to the diff plugin that can show it. init copies the app's versionCode into
 * static state that the plugins consult, and getPlugins builds the fixed plugin list once.
 * getPlugin then walks that list in order and returns the first claimant's triple and bundle. init
 * must run before the first getPlugins call, since building the list runs plugin code that reads
 * the version code.
 */
package com.torbedor.iReader.plugin.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin2;
import com.torbedor.iReader.plugin.config.plugin.CommonPlugin;
import com.torbedor.iReader.plugin.config.plugin.ConfigPlugin;
import com.torbedor.iReader.plugin.config.plugin.MinePlugin;
import com.torbedor.iReader.plugin.config.plugin.Plugin;
import com.torbedor.iReader.plugin.config.plugin.SearchPlugin;

import java.util.Arrays;
import java.util.List;

public class PluginConfig {

    private static int sVersionCode;
    private static List<Plugin> sPlugins;

    /**
     * Reads the app's own versionCode. The app calls this once at start, before any plugin class
     * loads.
     */
    public static void init(Context context) {
        try {
            sVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    /**
     * The six plugins, created on first use (after init, as BookStorePlugin's static block reads
     * the version code), in the order that getPlugin offers pages to them.
     */
    public static synchronized List<Plugin> getPlugins() {
        // Synchronized, so two first callers cannot each build a list; every later call returns
        // the same fixed-size list.
        if (sPlugins == null) {
            sPlugins = Arrays.asList(new BookStorePlugin(), new BookStorePlugin2(), new CommonPlugin(),
                    new ConfigPlugin(), new MinePlugin(), new SearchPlugin());
        }
        return sPlugins;
    }

    /**
     * Offers the page to each plugin in turn. The first whose match is not 0 gives its plugin list
     * {name, entry name, extra} and its bundle; null when no plugin claims the page.
     */
    public static Pair<String[], Bundle> getPlugin(String className, Uri uri, Bundle args) {
        for (Plugin plugin : getPlugins()) {
            int match = plugin.match(className, uri, args);
            // Order settles overlaps: a page that two plugins would claim goes to the one earlier
            // in getPlugins.
            if (match != 0) {
                return new Pair<String[], Bundle>(plugin.getPlugin(className, uri, match),
                        plugin.getBundle(className, uri, args, match));
            }
        }
        return null;
    }
}
