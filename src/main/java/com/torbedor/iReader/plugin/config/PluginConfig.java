package com.torbedor.iReader.plugin.config;

import android.content.Context;
import android.content.pm.PackageManager;

public class PluginConfig {

    private static int sVersionCode;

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
}
