/*
 * Registers the config plugin under its name only: match always returns 0, and getPlugin,
 * getEntryName and getExtra all return null for any input.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

public class ConfigPlugin extends Plugin {

	public static final String PLUGIN_CONFIG = "pluginwebdiff_freeconfig";

	@Override
	public int match(String className, Uri uri, Bundle args)
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return ConfigPlugin.PLUGIN_CONFIG;
	}

	@Override
	public String[] getPlugin(String className, Uri uri, int match)
	{
		return null;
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
