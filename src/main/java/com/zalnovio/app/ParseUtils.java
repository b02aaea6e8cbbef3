package com.zalnovio.app;

import org.json.JSONObject;

public final class ParseUtils
{
	private ParseUtils()
	{
	}

	/**
	 * @return the string at key, "" when it is missing or null
	 */
	public static String getStringValueNotNull(JSONObject json, String key)
	{
		return getStringValueNotNull(json, key, "");
	}

	public static String getStringValueNotNull(JSONObject json, String key, String defaultValue)
	{
		if (json == null || json.isNull(key))
		{
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}
}
