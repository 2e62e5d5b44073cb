/*
 * Decides whether a navigation request, given as a class name and URI, should open a native page
 * of the bookstore plugin, and if so which one, as an integer match code. match first rejects main
 * app versions below 640 and redirects the internal web fragment to its "url" argument. It then
 * lazily reads the installed plugin version from PluginManager's loaded diff plugins into a static
 * cache, and most of its rules are gated on that cache. Code 1 comes from the SUPPORT_KEY table
 * and several path and query rules, and codes 2 to 4 come from category and rank paths.
 * getEntryName turns a code into a fragment name, and getExtra or the static makeExtra builds a
 * JSON object holding a style and the key.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class BookStorePlugin extends Plugin {

    public static final String PLUGIN_BOOKSTORE = "pluginwebdiff_freebookstore";
    /**
     * Class name whose requests carry their real target in the "url" argument; match swaps that
     * URL in before any other check.
     */
    public static final String INTERNAL_WEBFRAGMENT = "page://main/com.torbedor.iReader.ui.fragment.WebFragment";

    /**
     * Installed plugin version, cached across all instances and shared with makeExtra. A value of
     * 0.0 means it has not been read yet, so the lookup is retried on each call until a non-zero
     * value is stored.
     */
    private static Double mBookStorePluginVersion = 0.0;
    private static Double sLowerSupportMainVersion = 640.0;

    /**
     * Query "key" values mapped to whether they alone make match return 1; a key that is missing
     * or maps to false does not. Filled when the class loads, and match rewrites the ch_vip and
     * ch_selfPub_index entries on every call.
     */
    private static final HashMap<String, Boolean> SUPPORT_KEY = new HashMap<String, Boolean>();

    static {
        SUPPORT_KEY.put("ch_feature_feed", true);
        SUPPORT_KEY.put("ch_feature", true);
        SUPPORT_KEY.put("ch_male", true);
        SUPPORT_KEY.put("ch_female", true);
        SUPPORT_KEY.put("ch_publish", true);
        SUPPORT_KEY.put("ch_cartoon", true);
        SUPPORT_KEY.put("ch_femaleAncRoman", true);
        SUPPORT_KEY.put("ch_femaleModRoman", true);
        SUPPORT_KEY.put("ch_maleFant", true);
        SUPPORT_KEY.put("ch_maleCity", true);
        SUPPORT_KEY.put("ch_pubForLiter", true);
        // Evaluated once when the class loads, against the main app version at that moment.
        SUPPORT_KEY.put("ch_readClub", PluginConfig.getVersionCode() >= sLowerSupportMainVersion);
        SUPPORT_KEY.put("PR1300", true);
        SUPPORT_KEY.put("PR1567", true);
        SUPPORT_KEY.put("PR1568", true);
        SUPPORT_KEY.put("PR1569", true);
        SUPPORT_KEY.put("PR1570", true);
        SUPPORT_KEY.put("TC9", true);
        SUPPORT_KEY.put("TC8", true);
        SUPPORT_KEY.put("TC5", true);
        SUPPORT_KEY.put("TC6", true);
        SUPPORT_KEY.put("TC11", true);
        SUPPORT_KEY.put("ch_net", true);
        SUPPORT_KEY.put("ceshi-hk", true);
        SUPPORT_KEY.put("csbd-xys", true);
        SUPPORT_KEY.put("cs_recser", true);
        SUPPORT_KEY.put("ch_male_v2", true);
        SUPPORT_KEY.put("ch_female_v2", true);
        SUPPORT_KEY.put("ch_publish_v2", true);
        SUPPORT_KEY.put("ch_cartoon_v2", true);
        SUPPORT_KEY.put("ch_magezine", true);
        SUPPORT_KEY.put("ch_free", true);
        SUPPORT_KEY.put("PR109", true);
        SUPPORT_KEY.put("ch_pub_xiaoshuo", true);
        SUPPORT_KEY.put("PR504", true);
        SUPPORT_KEY.put("ch_pub_duxinshu", true);
        SUPPORT_KEY.put("ch_pub_yingxiao", true);
        SUPPORT_KEY.put("ch_pub_zhuanqian", true);
        SUPPORT_KEY.put("ch_pub_yuer", true);
        SUPPORT_KEY.put("ch_pub_liangxing", true);
        SUPPORT_KEY.put("ch_pub_junshi", true);
        SUPPORT_KEY.put("ch_pubJingguan", true);
        SUPPORT_KEY.put("ch_pubLizhi", true);
        SUPPORT_KEY.put("PR105", true);
        SUPPORT_KEY.put("ch_pub_lishi", true);
        SUPPORT_KEY.put("PR504", true);
        SUPPORT_KEY.put("ch_pub_zhichang", true);
        SUPPORT_KEY.put("ch_pubKeji", true);
        SUPPORT_KEY.put("ch_pubShenghuo", true);
        SUPPORT_KEY.put("ch_pubWenxue", true);
        SUPPORT_KEY.put("4B140", true);
        SUPPORT_KEY.put("PR1500", true);
        SUPPORT_KEY.put("PR983", true);
        SUPPORT_KEY.put("0B211", true);
        SUPPORT_KEY.put("0B111", true);
        SUPPORT_KEY.put("ch_pubSale", true);
        SUPPORT_KEY.put("4B143", true);
        SUPPORT_KEY.put("ch_7.0qiwen", true);
        SUPPORT_KEY.put("PR087", true);
        SUPPORT_KEY.put("PR088", true);
        SUPPORT_KEY.put("4B142", true);
        SUPPORT_KEY.put("PR109", true);
        SUPPORT_KEY.put("PR148", true);
        SUPPORT_KEY.put("PR147", true);
        SUPPORT_KEY.put("PR961", true);
        SUPPORT_KEY.put("PR909", true);
        SUPPORT_KEY.put("0B213", true);
        SUPPORT_KEY.put("PR323", true);
        SUPPORT_KEY.put("4B160", true);
        SUPPORT_KEY.put("PR1443", true);
        SUPPORT_KEY.put("PR265", true);
        SUPPORT_KEY.put("PR183", true);
        SUPPORT_KEY.put("PR148", true);
        SUPPORT_KEY.put("PR1432", true);
        SUPPORT_KEY.put("PR795", true);
        SUPPORT_KEY.put("ch_femaleFree", true);
        SUPPORT_KEY.put("PR121", true);
        SUPPORT_KEY.put("PR1378", true);
        SUPPORT_KEY.put("4B800", true);
        SUPPORT_KEY.put("4B141", true);
        SUPPORT_KEY.put("PR237", true);
        SUPPORT_KEY.put("4B364", true);
        SUPPORT_KEY.put("PR1275", true);
        SUPPORT_KEY.put("PR1539", true);

        SUPPORT_KEY.put("PR477", true);
        SUPPORT_KEY.put("PR1527", true);
        SUPPORT_KEY.put("PR1528", true);
        SUPPORT_KEY.put("PR1529", true);
        SUPPORT_KEY.put("PR1530", true);
        SUPPORT_KEY.put("PR1535", true);
        SUPPORT_KEY.put("PR1533", true);
        SUPPORT_KEY.put("PR1537", true);
        SUPPORT_KEY.put("ch_freecomic7.2", true);

        SUPPORT_KEY.put("PR1644", true);
        SUPPORT_KEY.put("PR1643", true);
        SUPPORT_KEY.put("PR1642", true);
        SUPPORT_KEY.put("PR1641", true);
        SUPPORT_KEY.put("PR1640", true);
        SUPPORT_KEY.put("PR1639", true);

        SUPPORT_KEY.put("PR1603", true);
        SUPPORT_KEY.put("PR1602", true);
        SUPPORT_KEY.put("PR1601", true);
        SUPPORT_KEY.put("PR1600", true);
        SUPPORT_KEY.put("PR1599", true);
        SUPPORT_KEY.put("PR1598", true);
        SUPPORT_KEY.put("PR1597", true);
        SUPPORT_KEY.put("PR1596", true);
        SUPPORT_KEY.put("PR1645", true);
        SUPPORT_KEY.put("ch_earclub", true);
        SUPPORT_KEY.put("ch_earclub_test", true);

        SUPPORT_KEY.put("ch_selfPub_indexxinshu", true);
        SUPPORT_KEY.put("ch_selfPub_indexxianmian", true);
        SUPPORT_KEY.put("ch_selfPub_indexqianyue", true);
        SUPPORT_KEY.put("ch_selfPub_indexyue", true);
        SUPPORT_KEY.put("PR1577", true);
        SUPPORT_KEY.put("PR1549", true);

        SUPPORT_KEY.put("PR1742", true);
        SUPPORT_KEY.put("PR1743", true);
        SUPPORT_KEY.put("PR1531", true);
        SUPPORT_KEY.put("PR1532", true);
        SUPPORT_KEY.put("PR1753", true);
        SUPPORT_KEY.put("PR1787", true);

        SUPPORT_KEY.put("PR1753", true);
        SUPPORT_KEY.put("PR1787", true);
        SUPPORT_KEY.put("ch_earclub", true);
        SUPPORT_KEY.put("ch_earclub_test", true);
        SUPPORT_KEY.put("ch_comiccolumn", true);
        SUPPORT_KEY.put("ch_selfPub_indextejia", true);
        SUPPORT_KEY.put("PR1754", true);
        SUPPORT_KEY.put("PR1786", true);

        SUPPORT_KEY.put("0B212", true);
        SUPPORT_KEY.put("PR1784", true);
        SUPPORT_KEY.put("PR1740", true);
	    SUPPORT_KEY.put("PR1750", true);
	    SUPPORT_KEY.put("PR1652", true);
	    SUPPORT_KEY.put("PR1653", true);
	    SUPPORT_KEY.put("PR3897", true);

	    SUPPORT_KEY.put("PR1505", true);
	    SUPPORT_KEY.put("PR1781", true);
	    SUPPORT_KEY.put("PR1782", true);
	    SUPPORT_KEY.put("ch_zhangzhishi", true);
	    SUPPORT_KEY.put("PR1936", true);
	    SUPPORT_KEY.put("ch_jarvis", true);

        SUPPORT_KEY.put("PR2048", true);
        SUPPORT_KEY.put("PR2688", true);
        SUPPORT_KEY.put("PR2689", true);
        SUPPORT_KEY.put("PR2690", true);
        SUPPORT_KEY.put("HY002", true);
        SUPPORT_KEY.put("HY003", true);
        SUPPORT_KEY.put("HY004", true);
        SUPPORT_KEY.put("HY005", true);
        SUPPORT_KEY.put("HY006", true);
        SUPPORT_KEY.put("HY007", true);
        SUPPORT_KEY.put("HY008", true);
        SUPPORT_KEY.put("HY009", true);
        SUPPORT_KEY.put("HY010", true);
    }

    @Override
    public int match(String className, Uri uri, Bundle args) {
        // Main app versions below 640 get no native bookstore page at all.
        if (PluginConfig.getVersionCode() < sLowerSupportMainVersion) {
            return 0;
        }
        // For the internal web fragment, the "url" argument replaces both className and uri for
        // every check below. If parsing throws, the previous uri is kept.
        if (INTERNAL_WEBFRAGMENT.equals(className)) {
            className = args.getString("url");
            try {
                uri = Uri.parse(className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reads the plugin version only while the cache still holds 0.0. The stored value is
        // either a Double or text holding a JSON object with a "version" field; for example
        // {"version":"41"} caches 41.0.
        if (mBookStorePluginVersion == 0.0) {
            Object obj = PluginManager.getLoadedDiffPlugin().get(PLUGIN_BOOKSTORE);
            if (obj != null) {
                if (obj instanceof Double) {
                    mBookStorePluginVersion = (Double) obj;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        // optString returns an empty string when the field is missing, so
                        // Double.valueOf throws and the empty catch leaves the cache at 0.0, to be
                        // retried on the next call.
                        String version = jsonObject.optString("version");
                        if (version != null) {
                            mBookStorePluginVersion = Double.valueOf(version);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }

        // Recomputed on each call so these two keys follow the cached version: true from 37 up,
        // and false below, including while the version is still unread.
        SUPPORT_KEY.put("ch_vip", mBookStorePluginVersion >= 37);
        SUPPORT_KEY.put("ch_selfPub_index", mBookStorePluginVersion >= 37);

        // Each parameter is null when absent from the query; the checks below treat null the same
        // as empty or unsupported.
        String key = uri.getQueryParameter("key");
        String ca = uri.getQueryParameter("ca");
        String sectionId = uri.getQueryParameter("sectionId");
        String isNative = uri.getQueryParameter("isNative");
        String act = uri.getQueryParameter("act");
        // An explicit isNative=false vetoes every native match, even for a supported key.
        if ("false".equals(isNative)) {
            return 0;
        }
        // Because && binds tighter than ||, this returns 1 when any of four cases holds. First,
        // isNative=true. Second, the key maps to true in SUPPORT_KEY. Third, ca is Book.GetList,
        // or the version is 40 or more and className contains /zybk/channel/booklist, and
        // sectionId is non-empty without "bl-". Fourth, the version is 36 or more, className
        // contains the comic or yousheng index path, and act is catebook, category, rank or
        // zhuifan. For example, ca=Book.GetList&sectionId=12 passes the third case, while
        // sectionId=bl-12 fails it.
        if ("true".equals(isNative) || SUPPORT_KEY.get(key) != null && SUPPORT_KEY.get(key)
                || ("Book.GetList".equals(ca)
                || mBookStorePluginVersion >= 40 && !TextUtils.isEmpty(className)
                && className.contains("/zybk/channel/booklist"))
                && !TextUtils.isEmpty(sectionId) && !sectionId.contains("bl-")
                || mBookStorePluginVersion >= 36 && !TextUtils.isEmpty(className)
                && (className.contains("/zybk/comic/index")
                || className.contains("/zybk/yousheng/index"))
                && !TextUtils.isEmpty(act)
                && (act.equals("catebook") || act.equals("category") || act.equals("rank") || act.equals("zhuifan"))) {
            return 1;
        }

        // Codes 2 to 4 need a class name and a cached plugin version of at least 41, so an unread
        // version (0.0) ends here with 0.
        if (TextUtils.isEmpty(className) || mBookStorePluginVersion < 41) {
            return 0;
        }
        // The paths are tested in order, so a class name containing both the category index and
        // filter paths gets 2. The book.php path counts as category only with key=HY001, which is
        // absent from SUPPORT_KEY and so was not caught by the key rule above.
        if (className.contains("/zybk/category/index") || (className.contains("/zybook/u/p/book.php") && "HY001".equals(key))) {
            return 2;
        } else if (className.contains("/zybk/category/filter")) {
            return 3;
        } else if (mBookStorePluginVersion >= 52 && (className.contains("/zybk/rank/index")
                || className.contains("/zybk/api/rank/books") || className.contains("/zybk/rank/books"))) {
            // Rank paths need version 52 or more; with versions 41 to 51 they fall through to 0.
            return 4;
        }

        return 0;
    }

	@Override
	public String getName()
	{
		return PLUGIN_BOOKSTORE;
	}

	@Override
	protected String getEntryName(String className, Uri uri, int match)
	{
        // Codes 0 and 3, and any other code without a branch, return the empty string rather than
        // null.
        String str = "";
        if(match == 1) {
            // The yousheng path is checked first, and there only act=rank names VoiceRankFragment,
            // so a yousheng URL with act=zhuifan yields "". Any other code-1 request names
            // CartoonWatchingFragment only for act=zhuifan. A null uri leaves "" in both branches.
            if (!TextUtils.isEmpty(className) && className.contains("/zybk/yousheng/index") && uri != null) {
                String act = uri.getQueryParameter("act");
                if ("rank".equals(act)) {
                    str = "VoiceRankFragment";
                } else {
                    str = "";
                }
            }else if(uri != null) {
                String act = uri.getQueryParameter("act");
                if ("zhuifan".equals(act)) {
                    str = "CartoonWatchingFragment";
                } else {
                    str = "";
                }
            }
        }else if(match == 2) {
            str = "CategoryFragment";
        }else if(match == 4) {
            str = "BookRankFragment";
        }
		return str;
	}

	@Override
	protected String getExtra(String className, Uri uri, int match)
	{
		// Requires a non-null uri. A missing key is passed on as null, and org.json's put removes
		// a null value, so the extra then holds only "style".
		String key = uri.getQueryParameter("key");

		return makeExtra(key).toString();
	}

	/**
	 * Static, so the same extra can be built from a key alone. It returns a JSON object with an
	 * integer "style" and the "key"; on a JSONException the error is printed and whatever was put
	 * so far is returned.
	 */
	public static JSONObject makeExtra(String key)
	{
		JSONObject object = new JSONObject();
		try
		{
            // Unlike match, this reloads the plugin version only for main app versions below 700.
            // From 700 on, it uses whatever match has already cached, which may still be 0.0.
            if (mBookStorePluginVersion == 0.0 && PluginConfig.getVersionCode() < 700) {
                Object obj = PluginManager.getLoadedDiffPlugin().get(PLUGIN_BOOKSTORE);
                if (obj != null) {
                    if (obj instanceof Double) {
                        mBookStorePluginVersion = (Double) obj;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            String version = jsonObject.optString("version");
                            if (version != null) {
                                mBookStorePluginVersion = Double.valueOf(version);
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }
			// Default style 1 covers every key not listed below. Example: key ch_feature with
			// plugin version 20 gives {"style":0,"key":"ch_feature"}, and with version 25 or more
			// it gives style 1.
			int style = 1;
			if("ch_feature".equals(key) || "ch_feature_feed".equals(key) || "PR1300".equals(key))
			{
				if(mBookStorePluginVersion < 25)
				{
					style = 0;
				}
				else
				{
					style = 1;
				}
			}
			else if("ch_readClub".equals(key))
			{
				style = 3;
			}
			else if("ch_readClub_detail".equals(key)) {
				style = 4;
			}
			object.put("style", style);
			object.put("key", key);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return object;
	}


	@Override
	public String getVersion()
	{
        // Main app versions below 700 report "25"; later ones report Integer.MAX_VALUE, that is
        // "2147483647".
        return PluginConfig.getVersionCode() < 700 ? String.valueOf(25) : String.valueOf(Integer.MAX_VALUE);
	}
}
