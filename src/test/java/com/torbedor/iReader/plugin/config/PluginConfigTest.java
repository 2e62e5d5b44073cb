/*
 * Drives PluginConfig.getPlugin over sample pages and checks the plugin, entry name and extra that
 * each page gets. Routing depends on three pieces of static state: the host versionCode, the
 * loaded-plugin map, and the versions that plugins cache from that map. setHost changes the host
 * versionCode through Robolectric and re-runs init. setUp resets the map and the cached versions
 * before each test, and load resets the cache on every call.
 */
package com.torbedor.iReader.plugin.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin2;
import com.torbedor.iReader.plugin.config.plugin.MinePlugin;
import com.torbedor.iReader.plugin.config.plugin.Plugin;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigTest {

    private static final String HOST = "https://reader.example.com";
    private static final String MINE = "page://main/com.torbedor.iReader.ui.fragment.MineFragment";
    private static final String SEND_GIFT = "page://main/com.torbedor.bookstore2.ui.fragment.SendGiftFragment";
    private static final String TOTAL_RANK = HOST + "/zybk/gift?client=giftTotalRank&giftRankId=";

    @Before
    public void setUp() throws Exception {
        PluginConfig.init(RuntimeEnvironment.getApplication());
        // As at the app's start: BookStorePlugin's static block reads the manifest's version code.
        PluginConfig.getPlugins();
        // Clearing the map starts every test with no plugin loaded, so version-gated pages stay
        // unrouted unless a test loads one.
        PluginManager.getLoadedDiffPlugin().clear();
        unreadVersions();
    }

    /** The plugins keep the version they read in static fields: sets them back to unread. */
    private static void unreadVersions() throws Exception {
        // The field names are looked up by reflection, so renaming either field makes every test
        // fail in setUp with NoSuchFieldException.
        for (Field field : new Field[]{BookStorePlugin.class.getDeclaredField("mBookStorePluginVersion"),
                MinePlugin.class.getDeclaredField("mMinePluginVersion")}) {
            field.setAccessible(true);
            field.set(null, 0.0);
        }
    }

    private static void load(String plugin, Object version) throws Exception {
        // Resetting first matters: a version cached from an earlier load would otherwise hide the
        // new entry.
        unreadVersions();
        PluginManager.getLoadedDiffPlugin().put(plugin, version);
    }

    private static void setHost(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the versionCode that Robolectric's package manager reports, then re-runs init,
        // because PluginConfig copies the value only when init runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        PluginConfig.init(app);
    }

    private static String[] route(String page) {
        // The page string serves as both the class name and the Uri; only the triple is returned,
        // or null when no plugin claims the page.
        Pair<String[], Bundle> route = PluginConfig.getPlugin(page, Uri.parse(page), new Bundle());
        return route == null ? null : route.first;
    }

    @Test
    public void bookStorePageGoesToBookStorePlugin() {
        String page = HOST + "/zybk/channel/index?key=ch_male";
        Bundle args = new Bundle();
        Pair<String[], Bundle> route = PluginConfig.getPlugin(page, Uri.parse(page), args);
        // The triple is {name, entry name, extra}: here the entry name is empty and the extra is
        // JSON built from the key parameter.
        assertArrayEquals(new String[]{BookStorePlugin.PLUGIN_BOOKSTORE, "", "{\"style\":1,\"key\":\"ch_male\"}"}, route.first);
        // assertSame checks that the default getBundle hands back the very bundle passed in.
        assertSame(args, route.second);
    }

    @Test
    public void giftPageGoesToBookStorePlugin2() {
        assertArrayEquals(new String[]{BookStorePlugin2.PLUGIN_GROUP, "SendGiftFragment", "SendGiftFragment"}, route(SEND_GIFT));
    }

    @Test
    public void minePageGoesToMinePluginWithABundle() {
        // Null args still yields a non-null bundle, so this plugin's getBundle creates one rather
        // than passing args through; its extra is null.
        Pair<String[], Bundle> route = PluginConfig.getPlugin(MINE, Uri.parse(MINE), null);
        assertArrayEquals(new String[]{MinePlugin.PLUGIN_MINE, "MineFragment", null}, route.first);
        assertNotNull(route.second);
    }

    @Test
    public void unclaimedPageGetsNull() {
        assertNull(route(HOST + "/zybk/detail/index?bid=1"));
    }

    @Test
    public void pluginsTellNameVersionAndAutoDownload() {
        List<Plugin> plugins = PluginConfig.getPlugins();
        assertSame(plugins, PluginConfig.getPlugins());
        StringBuilder told = new StringBuilder();
        for (Plugin plugin : plugins) {
            told.append(plugin.getName()).append(' ').append(plugin.getVersion()).append(' ').append(plugin.autoDownload()).append('\n');
        }
        // Lines follow getPlugins order; 2147483647 is the Plugin default version, and two plugins
        // report 0 instead.
        assertEquals("pluginwebdiff_freebookstore 2147483647 false\n"
                + "pluginwebdiff_freebookstore2 2147483647 true\n"
                + "pluginwebdiff_freecommon 0 true\n"
                + "pluginwebdiff_freeconfig 2147483647 false\n"
                + "pluginwebdiff_freemine 0 false\n"
                + "pluginweb_freesearch 2147483647 false\n", told.toString());
        setHost(699);
        // With the host at 699, the first plugin's version becomes "25" on the already-built list,
        // so its getVersion depends on the host versionCode in force at call time.
        assertEquals("25", plugins.get(0).getVersion());
    }

    @Test
    public void hostVersionGates() {
        String keyPage = HOST + "/zybk/channel/index?key=ch_male";
        // Each pair sets the version one below and then exactly at a threshold: 639/640 for the
        // channel key page, 729/730 for gift and mine, 749/750 for the user total rank.
        setHost(639);
        assertNull(route(keyPage));
        setHost(640);
        assertNotNull(route(keyPage));
        setHost(729);
        assertNull(route(SEND_GIFT));
        assertNull(route(MINE));
        setHost(730);
        assertNotNull(route(SEND_GIFT));
        assertNotNull(route(MINE));
        setHost(749);
        assertNull(route(TOTAL_RANK + "user"));
        setHost(750);
        assertEquals("SummaryRankFragment", route(TOTAL_RANK + "user")[1]);
    }

    @Test
    public void bookStoreRulesForCodeOne() throws Exception {
        // isNative=false turns down a channel page that otherwise routes, while isNative=true
        // routes even without a key; a sectionId of digits routes where the "bl-" one does not.
        assertNull(route(HOST + "/zybk/channel/index?key=ch_male&isNative=false"));
        assertNotNull(route(HOST + "/zybk/channel/index?isNative=true"));
        assertNotNull(route(HOST + "/zybk/list?ca=Book.GetList&sectionId=12"));
        assertNull(route(HOST + "/zybk/list?ca=Book.GetList&sectionId=bl-12"));
        assertNull(route(HOST + "/zybk/comic/index?act=zhuifan"));
        // The comic page stays unrouted until the plugin is loaded at 36.0; after that, the
        // yousheng rank page routes too, while an unknown act still gets null.
        load(BookStorePlugin.PLUGIN_BOOKSTORE, 36.0);
        assertEquals("CartoonWatchingFragment", route(HOST + "/zybk/comic/index?act=zhuifan")[1]);
        assertEquals("VoiceRankFragment", route(HOST + "/zybk/yousheng/index?act=rank")[1]);
        assertNull(route(HOST + "/zybk/yousheng/index?act=other"));
    }

    @Test
    public void bookStoreExtraStyleByKey() throws Exception {
        // With no plugin loaded, the style in the extra depends on the key: ch_feature gives 0,
        // ch_readClub 3, ch_readClub_detail 4.
        assertEquals("{\"style\":0,\"key\":\"ch_feature\"}", route(HOST + "/zybk/channel/index?key=ch_feature")[2]);
        assertEquals("{\"style\":3,\"key\":\"ch_readClub\"}", route(HOST + "/zybk/channel/index?key=ch_readClub")[2]);
        assertEquals("{\"style\":4,\"key\":\"ch_readClub_detail\"}", route(HOST + "/zybk/channel/index?key=ch_readClub_detail&isNative=true")[2]);
        load(BookStorePlugin.PLUGIN_BOOKSTORE, 25.0);
        // After loading version 25, ch_feature's style becomes 1, so the loaded version also
        // shapes the extra.
        assertEquals("{\"style\":1,\"key\":\"ch_feature\"}", route(HOST + "/zybk/channel/index?key=ch_feature")[2]);
    }

    @Test
    public void webFragmentIsRoutedByItsUrl() {
        String page = BookStorePlugin.INTERNAL_WEBFRAGMENT;
        Bundle args = new Bundle();
        args.putString("url", HOST + "/zybk/channel/index?key=ch_male");
        // The class name is the web fragment's, but the url argument decides which plugin takes
        // it, and the same bundle comes back.
        Pair<String[], Bundle> route = PluginConfig.getPlugin(page, Uri.parse(page), args);
        assertEquals(BookStorePlugin.PLUGIN_BOOKSTORE, route.first[0]);
        assertSame(args, route.second);
        args.putString("url", HOST + "/zybk/channel/index?key=ch_male&isNative=false");
        // Changing only the url to isNative=false leaves the page unclaimed, which shows that the
        // url argument is what gets matched.
        assertNull(PluginConfig.getPlugin(page, Uri.parse(page), args));
    }

    @Test
    public void bookStorePluginVersionGatesInBothForms() throws Exception {
        String category = HOST + "/zybk/category/index";
        String rank = HOST + "/zybk/rank/index";
        // The version is taken either as a Double or as JSON text with a string version; the
        // category page needs 41 and the rank page 52, and the category filter page routes at 41
        // with an empty entry name.
        load(BookStorePlugin.PLUGIN_BOOKSTORE, 40.0);
        assertNull(route(category));
        load(BookStorePlugin.PLUGIN_BOOKSTORE, "{\"version\":\"41\"}");
        assertEquals("CategoryFragment", route(category)[1]);
        assertEquals("", route(HOST + "/zybk/category/filter")[1]);
        assertNull(route(rank));
        load(BookStorePlugin.PLUGIN_BOOKSTORE, 52.0);
        assertEquals("BookRankFragment", route(rank)[1]);
    }

    @Test
    public void missingVersionIsReadAgainLater() {
        // JSON without a version field gives the plugins no version, so gated pages stay unrouted.
        PluginManager.getLoadedDiffPlugin().put(BookStorePlugin.PLUGIN_BOOKSTORE, "{\"name\":\"store\"}");
        PluginManager.getLoadedDiffPlugin().put(MinePlugin.PLUGIN_MINE, "{\"name\":\"mine\"}");
        assertNull(route(HOST + "/zybk/category/index"));
        assertNull(route(HOST + "/zybook3/app/app.php?ca=User.Assets"));
        // There is no unreadVersions call here: a version that was never found stays unread, so
        // the plugins read the map again and pick up 41 and 10.
        PluginManager.getLoadedDiffPlugin().put(BookStorePlugin.PLUGIN_BOOKSTORE, 41.0);
        PluginManager.getLoadedDiffPlugin().put(MinePlugin.PLUGIN_MINE, "{\"version\":\"10\"}");
        assertEquals("CategoryFragment", route(HOST + "/zybk/category/index")[1]);
        assertEquals("MineAccountFragment", route(HOST + "/zybook3/app/app.php?ca=User.Assets")[1]);
    }

    @Test
    public void minePagesNeedPluginTen() throws Exception {
        // At 9 the asset consume page is unrouted, but the MineFragment page itself still routes,
        // so only some mine pages need version 10.
        load(MinePlugin.PLUGIN_MINE, 9.0);
        assertNull(route(HOST + "/zyuc/asset/consume"));
        assertEquals("MineFragment", route(MINE)[1]);
        load(MinePlugin.PLUGIN_MINE, 10.0);
        assertEquals("TabFragment", route(HOST + "/zyuc/asset/consume")[1]);
        assertEquals("TabFragment", route(HOST + "/zybook3/app/app.php?ca=AuthorReward.RewardRecord&key=AR105")[1]);
        // The reward record page routes with key=AR105 and not without a key.
        assertNull(route(HOST + "/zybook3/app/app.php?ca=AuthorReward.RewardRecord"));
        assertEquals("MultiShapeHolderFragment", route(HOST + "/zyam/app/app.php?ca=User_Points.Index")[1]);
    }

    @Test
    public void giftPageRules() {
        assertEquals("ChapterTailFragment", route("page://main/com.torbedor.bookstore.ui.fragment.ChapterTailFragment")[1]);
        assertEquals("GiftRankFragment", route(HOST + "/zybk/detail/chapterTail?act=giftRank")[1]);
        assertNull(route(HOST + "/zybk/detail/chapterTail?act=read"));
        assertEquals("GiftRankFragment", route(HOST + "/zybk/subscribe/giftRank")[1]);
        assertEquals("SummaryRankFragment", route(TOTAL_RANK + "book")[1]);
        assertNull(route(TOTAL_RANK + "author"));
        // giftRankId=author is not claimed, and the extra send-gift parameter stops the user rank
        // page from routing.
        assertNull(route(TOTAL_RANK + "user&android_fake_param_send_gift_rank=true"));
    }
}
