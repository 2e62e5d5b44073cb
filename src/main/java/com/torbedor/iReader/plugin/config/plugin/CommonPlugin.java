/*
 * Registers the common plugin under its name, with version "0" and automatic download, but never
 * claims a request: match always returns 0, and the entry name and extra are null.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

public class CommonPlugin extends Plugin {

	public static final String PLUGIN_COMMON = "pluginwebdiff_freecommon";

	@Override
	public String getVersion()
	{
		return String.valueOf(0);
	}

	@Override
	public boolean autoDownload()
	{
		return true;
	}

	@Override
	public int match(String className, Uri uri, Bundle args)
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return CommonPlugin.PLUGIN_COMMON;
	}

	@Override
	protected String getEntryName(String className, Uri uri, int match)
	{
		return null;
	}

	@Override
	protected String getExtra(String className, Uri uri, int match)
	{
		return null;
	}
}
