/*
 * Registers the search plugin under its name but claims no request. Its match always returns 0,
 * and its entry-name, extra and plugin lookups all return null, so no url resolves to it through
 * these methods.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

public class SearchPlugin extends Plugin
{
    public static final String PLUGIN_SEARCH = "pluginweb_freesearch";

    @Override
    public int match(String url, Uri uri, Bundle bundle)
    {
        return 0;
    }

    @Override
    public String getName()
    {
        return PLUGIN_SEARCH;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type)
    {
        return null;
    }

    @Override
    protected String getExtra(String url, Uri uri, int type)
    {
        return null;
    }

    @Override
    public String[] getPlugin(String url, Uri uri, int type)
    {
        return null;
    }
}
