/*
 * Runs the routing once for a set of sample pages and prints each result instead of asserting it.
 * It reads the app's versionCode, records a bookstore plugin at 52 as JSON text and a mine plugin
 * at 12.0 as a Double, then sends each page through open.
 */
package com.torbedor.iReader.plugin.config;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.MinePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The host's part, run by Robolectric when named: mvn -q test -Dtest=RouteExample. Reads the app's
 * version code, records two loaded plugins as the plugin loader would, then opens a few pages and
 * prints where each goes.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteExample {

    @Test
    public void run() {
        PluginConfig.init(RuntimeEnvironment.getApplication());
        PluginManager.getLoadedDiffPlugin().put(BookStorePlugin.PLUGIN_BOOKSTORE, "{\"version\":\"52\"}");
        PluginManager.getLoadedDiffPlugin().put(MinePlugin.PLUGIN_MINE, 12.0);
        System.out.println("host versionCode " + PluginConfig.getVersionCode());

        Bundle web = new Bundle();
        web.putString("url", "https://reader.example.com/zybk/rank/index?key=HY001");
        // This page is routed by its url argument, so the bundle carries the real target.
        open("page://main/com.torbedor.iReader.ui.fragment.WebFragment", web);
        open("https://reader.example.com/zybk/channel/index?key=ch_male", new Bundle());
        open("https://reader.example.com/zybk/category/index", new Bundle());
        open("page://main/com.torbedor.bookstore2.ui.fragment.SendGiftFragment", new Bundle());
        open("https://reader.example.com/zybk/detail/chapterTail?act=giftRank", new Bundle());
        open("https://reader.example.com/zybk/gift?client=giftTotalRank&giftRankId=book", new Bundle());
        // Null args is allowed: getPlugin passes it to match and getBundle, and open checks for
        // null before reading url.
        open("page://main/com.torbedor.iReader.ui.fragment.MineFragment", null);
        open("https://reader.example.com/zybook3/app/app.php?ca=User.Assets", new Bundle());
        // These two print "no plugin", as the tests expect: isNative=false is turned down and the
        // detail page matches nothing.
        open("https://reader.example.com/zybk/channel/index?key=ch_male&isNative=false", new Bundle());
        open("https://reader.example.com/zybk/detail/index?bid=1", new Bundle());
    }

    private static void open(String page, Bundle args) {
        Pair<String[], Bundle> route = PluginConfig.getPlugin(page, Uri.parse(page), args);
        // Prints the page, plus its url argument when it has one, then the triple and bundle, or
        // "no plugin" when getPlugin returned null.
        System.out.println(page + (args != null && args.containsKey("url") ? " (url " + args.getString("url") + ")" : ""));
        System.out.println(route == null ? "    no plugin" : "    " + Arrays.toString(route.first) + " " + route.second);
    }
}
