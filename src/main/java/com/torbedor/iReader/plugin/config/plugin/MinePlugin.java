/*
 * Maps navigation requests onto pages of the loaded "mine" diff plugin. The match method first
 * reads that plugin's version from the loaded diff-plugin map, where it is either a Double or JSON
 * with a version field, and caches it statically. It then sorts the uri path and url query into
 * one of four page codes, with 0 meaning no match. getEntryName turns a code into a fragment name,
 * and getBundle makes sure a Bundle is always returned.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import org.json.JSONObject;

public class MinePlugin extends Plugin
{
	
    public static final String PLUGIN_MINE = "pluginwebdiff_freemine";
    /**
     * Shared by every instance; 0.0 means the version has not been read yet.
     */
    private static Double mMinePluginVersion = 0.0;
    
	private static final int TARGET_PAGE_MINE = 1;
	private static final int TARGET_PAGE_MINE_ACCOUNT = 2;
    private static final int TARGET_PAGE_TAB_FRAGMENT = 3;
    private static final int TARGET_PAGE_MULTI_FRAGMENT = 4;
    @Override
    public int match(String url, Uri uri, Bundle bundle)
    {
    	// While the value stays 0 it is read again on every call, so a plugin that loads later is
    	// still picked up.
    	if (mMinePluginVersion == 0) {
    		
    		Object plugin = PluginManager.getLoadedDiffPlugin().get(PLUGIN_MINE);
    		if (plugin != null) {
    			
    			if (plugin instanceof Double) {
    				mMinePluginVersion = (Double) plugin;
    			} else {
    				// Metadata is JSON; read its "version" field
    				try {
						JSONObject jsonObject = new JSONObject(plugin.toString());
						String version = jsonObject.optString("version");
						if (version != null) {
	    					mMinePluginVersion = Double.valueOf(version);
	    				}
					} catch (Throwable e) {
					}
    			}
    		}
    	}
    	
    	// Hosts below version code 730 never match, not even the MineFragment path.
    	if (PluginConfig.getVersionCode() >= 730)
        {
            String path = uri.getPath();
            // Drop the leading slash, e.g. "/com.torbedor.iReader.ui.fragment.MineFragment"
            // becomes the bare class name compared below.
            if (path.length() > 0) {
                path = path.substring(1, path.length());
            }
            
            if (path.equals("com.torbedor.iReader.ui.fragment.MineFragment")) {
            	return TARGET_PAGE_MINE;
            }
            
            if (!TextUtils.isEmpty(url)) {
            	String ca = uri.getQueryParameter("ca");
            	String key = uri.getQueryParameter("key");
            	// Plugin versions below 10, including the unread 0, only ever match the
            	// MineFragment path.
            	if (mMinePluginVersion >= 10) {
					if (url.contains("/zybook3/app/app.php") && "User.Assets".equals(ca)) {
						return TARGET_PAGE_MINE_ACCOUNT;
					}
					
					// Because && binds tighter than ||, the ca and key checks apply only to the
					// app.php test; either zyuc path matches on its own.
					if (url.contains("/zyuc/asset/consume") 
							|| url.contains("/zyuc/coupon/index") 
							|| url.contains("/zybook3/app/app.php") 
							&& "AuthorReward.RewardRecord".equals(ca) 
							&& "AR105".equals(key)) {
						return TARGET_PAGE_TAB_FRAGMENT;
					}
					
					// Here too, only the app.php test depends on ca being "User_Points.Index".
					if (url.contains("zyuc/asset/rechargelist") 
							|| url.contains("/zyam/app/app.php?") && "User_Points.Index".equals(ca)) {
						return TARGET_PAGE_MULTI_FRAGMENT;
					}
            	}
            }
        }

        return 0;
    }

    @Override
    public String getName()
    {
        return PLUGIN_MINE;
    }

    @Override
    public String getVersion()
    {
        // Always reports "0", whatever plugin version was cached.
        return String.valueOf(0);
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type)
    {
    	String entryName = null;
    	// A code with no case here, including 0, yields a null entry name.
    	switch (type) {
		case TARGET_PAGE_MINE:
			entryName = "MineFragment";
			break;
		case TARGET_PAGE_MINE_ACCOUNT:
			entryName = "MineAccountFragment";
			break;
		case TARGET_PAGE_TAB_FRAGMENT:
			entryName = "TabFragment";
			break;
            case TARGET_PAGE_MULTI_FRAGMENT:
                entryName = "MultiShapeHolderFragment";
                break;
		default:
			break;
		}
        return entryName;
    }

    @Override
    protected String getExtra(String url, Uri uri, int type)
    {
        return null;
    }
    
    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int matchType) {
    	// Wraps the parent's result so callers never get null.
    	Bundle b = super.getBundle(url, uri, bundle, matchType);
    	if (b == null) {
			b = new Bundle();
		}
    	return b;
    }
    
}
