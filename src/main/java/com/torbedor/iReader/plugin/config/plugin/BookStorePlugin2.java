/*
 * Maps a request to one of seven integer types for the second bookstore plugin, or to 0 for no
 * match. match first requires main app version 730. It then compares the URI path, stripped of its
 * leading slash, against fragment names. Only when that fails does it inspect className for
 * chapter-tail gift rank, subscribe gift rank and, from version 750, total gift rank pages.
 * getEntryName and getExtra both turn a type back into the same short fragment name, and the user
 * and book rank types share one.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.config.PluginConfig;

public class BookStorePlugin2 extends Plugin {

    public static final String PLUGIN_GROUP = "pluginwebdiff_freebookstore2";

    /**
     * Type codes returned by match and switched on by getEntryName and getExtra; 0 stands for no
     * match and maps to null in both.
     */
    public static final int TYPE_CHAPTER_TAIL = 1;
    public static final int TYPE_GIFT_RANK = 2;
    public static final int TYPE_SEND_GIFT = 3;
    public static final int TYPE_SEND_GIFT_DIALOG = 4;
    public static final int TYPE_GIFT_RANK_FOR_SUBSCRIBE = 5;
    public static final int TYPE_GIFT_RANK_USER = 6;
    public static final int TYPE_GIFT_RANK_BOOK = 7;


    /**
     * Compared for exact equality with the slash-stripped URI path.
     */
    public static final String FULL_PATH_CHAPTER_TAIL_FRAGMENT = "com.torbedor.bookstore.ui.fragment.ChapterTailFragment";
    public static final String FULL_PATH_CHAPTER_TAIL_FRAGMENT2 = "com.torbedor.bookstore2.ui.fragment.ChapterTailFragment";
    public static final String FULL_PATH_GIFT_RANK_FRAGMENT = "com.torbedor.bookstore.ui.fragment.GiftRankFragment";
    public static final String FULL_PATH_GIFT_RANK_FRAGMENT2 = "com.torbedor.bookstore2.ui.fragment.GiftRankFragment";
    public static final String FULL_PATH_SEND_GIFT_FRAGMENT = "com.torbedor.bookstore2.ui.fragment.SendGiftFragment";
    public static final String FULL_PATH_SEND_GIFT_DIALOG_FRAGMENT = "com.torbedor.bookstore2.ui.fragment.SendGiftDialogFragment";
    public static final String FULL_PATH_GIFT_RANK_FRAGMENT_FOR_SUBSCRIBE = "com.torbedor.bookstore2.ui.fragment.SendGiftRankFragment";


    /**
     * Short names returned as both entry name and extra; CHAPTER_TAIL_FRAGMENT is also matched as
     * a substring of the path.
     */
    public static final String CHAPTER_TAIL_FRAGMENT = "ChapterTailFragment";
    public static final String GIFT_RANK_FRAGMENT = "GiftRankFragment";
    public static final String SEND_GIFT_FRAGMENT = "SendGiftFragment";
    public static final String SEND_GIFT_DIALOG_FRAGMENT = "SendGiftDialogFragment";
    public static final String GIFT_RANK_FRAGMENT_FOR_SUBSCRIBE = "SendGiftRankFragment";
    public static final String GIFT_SUMMAY_RANK_FRAGMENT = "SummaryRankFragment";


    @Override
    public boolean autoDownload() {
        return true;
    }

    @Override
    public int match(String className, Uri uri, Bundle args) {
        int ret = 0;
        // Main app versions below 730 never match.
        if (PluginConfig.getVersionCode() < 730) {
            return 0;
        }
        // Drops the leading '/'. For example,
        // "/com.torbedor.bookstore2.ui.fragment.SendGiftFragment" becomes the bare class name
        // matched below.
        String path = uri.getPath();
        // An empty path is left as it is, since substring(1, 0) on it would throw.
        if (path.length() > 0) {
            path = path.substring(1, path.length());
        }
        // The chapter tail test uses contains, so any path holding ChapterTailFragment, such as
        // "x.ChapterTailFragment", gives 1. The other fragments need an exact full name.
        if (path.contains(CHAPTER_TAIL_FRAGMENT) || path.equals(FULL_PATH_CHAPTER_TAIL_FRAGMENT) || path.equals(FULL_PATH_CHAPTER_TAIL_FRAGMENT2)) {
            ret = TYPE_CHAPTER_TAIL;
        } else if (path.equals(FULL_PATH_GIFT_RANK_FRAGMENT) || path.equals(FULL_PATH_GIFT_RANK_FRAGMENT2)) {
            ret = TYPE_GIFT_RANK;
        } else if (path.equals(FULL_PATH_SEND_GIFT_FRAGMENT)) {
            ret = TYPE_SEND_GIFT;
        } else if (path.equals(FULL_PATH_SEND_GIFT_DIALOG_FRAGMENT)) {
            ret = TYPE_SEND_GIFT_DIALOG;
        } else if (path.equals(FULL_PATH_GIFT_RANK_FRAGMENT_FOR_SUBSCRIBE)) {
            ret = TYPE_GIFT_RANK_FOR_SUBSCRIBE;
        } else {
            // Reached only when the path named no known fragment; an empty className then ends
            // with 0.
            if (TextUtils.isEmpty(className)) {
                ret = 0;
            } else {
                if (foundGiftRank(className, uri)) {
                    ret = TYPE_GIFT_RANK;
                }else {
                    // From main version 750, a className carrying client=giftTotalRank without the
                    // fake send-gift-rank flag takes its type from giftRankId. "user" gives 6,
                    // "book" gives 7, and any other or missing value leaves 0.
                    if (PluginConfig.getVersionCode() >= 750 && className.contains("client=giftTotalRank") && !className.contains("&android_fake_param_send_gift_rank=true")) {
                        String type = uri.getQueryParameter("giftRankId");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("user")) {
                                ret = TYPE_GIFT_RANK_USER;
                            } else if (type.equals("book")) {
                                ret = TYPE_GIFT_RANK_BOOK;
                            }
                        }
                    }else {
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True for a chapterTail class name whose uri has act=giftRank, or for any class name
     * containing zybk/subscribe/giftRank. For example, /zybk/detail/chapterTail with act=info is
     * false unless the class name also holds the subscribe path.
     */
    private boolean foundGiftRank(String className, Uri uri) {
        boolean found = false;
        if (className.contains("/zybk/detail/chapterTail")) {
            String act = uri.getQueryParameter("act");
            found = !TextUtils.isEmpty(act) && act.equals("giftRank");
            if (found) {
                return found;
            }
        }
        if (className.contains("zybk/subscribe/giftRank")) {
            found = true;
        }
        return found;
    }

    @Override
    public String getName() {
        return PLUGIN_GROUP;
    }

    @Override
    protected String getEntryName(String className, Uri uri, int match) {
        // Returns null for 0 and for any value outside 1 to 7.
        String entryName = null;
        switch (match) {
            case TYPE_CHAPTER_TAIL:
                entryName = CHAPTER_TAIL_FRAGMENT;
                break;
            case TYPE_GIFT_RANK:
                entryName = GIFT_RANK_FRAGMENT;
                break;
            case TYPE_SEND_GIFT:
                entryName = SEND_GIFT_FRAGMENT;
                break;
            case TYPE_SEND_GIFT_DIALOG:
                entryName = SEND_GIFT_DIALOG_FRAGMENT;
                break;
            case TYPE_GIFT_RANK_FOR_SUBSCRIBE:
                entryName = GIFT_RANK_FRAGMENT_FOR_SUBSCRIBE;
                break;
            case TYPE_GIFT_RANK_USER:
            case TYPE_GIFT_RANK_BOOK:
                entryName = GIFT_SUMMAY_RANK_FRAGMENT;
                break;
        }
        return entryName;
    }

    @Override
    protected String getExtra(String className, Uri uri, int match) {
        // Yields the same string as getEntryName for each type, and null otherwise.
        String extra = null;
        switch (match) {
            case TYPE_CHAPTER_TAIL:
                extra = CHAPTER_TAIL_FRAGMENT;
                break;
            case TYPE_GIFT_RANK:
                extra = GIFT_RANK_FRAGMENT;
                break;
            case TYPE_SEND_GIFT:
                extra = SEND_GIFT_FRAGMENT;
                break;
            case TYPE_SEND_GIFT_DIALOG:
                extra = SEND_GIFT_DIALOG_FRAGMENT;
                break;
            case TYPE_GIFT_RANK_FOR_SUBSCRIBE:
                extra = GIFT_RANK_FRAGMENT_FOR_SUBSCRIBE;
                break;
            case TYPE_GIFT_RANK_USER:
            case TYPE_GIFT_RANK_BOOK:
                extra = GIFT_SUMMAY_RANK_FRAGMENT;
                break;
        }

        return extra;
    }
}
