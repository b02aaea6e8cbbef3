package com.zalnovio.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences.
 */
public final class PreferencesWrapper
{
	private static SharedPreferences sPreferences;

	private PreferencesWrapper()
	{
	}

	@SuppressWarnings("deprecation")
	public static void init(Context context)
	{
		sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getStringValue(String key)
	{
		return getStringValue(key, null);
	}

	public static String getStringValue(String key, String defaultValue)
	{
		return sPreferences.getString(key, defaultValue);
	}

	public static boolean getBooleanValue(String key, boolean defaultValue)
	{
		return sPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * Saves the value, written at once when commit is set, else in the background.
	 */
	public static void saveString(String key, String value, boolean commit)
	{
		SharedPreferences.Editor editor = sPreferences.edit().putString(key, value);
		if (commit)
		{
			editor.commit();
		}
		else
		{
			editor.apply();
		}
	}
}
