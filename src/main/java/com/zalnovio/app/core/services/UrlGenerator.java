/*
 * Fills {name} placeholders in service URL templates through a single, lazily created instance.
 */
package com.zalnovio.app.core.services;

import android.content.Context;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;

import java.util.HashMap;
import java.util.Map;

public class UrlGenerator
{
	private static UrlGenerator sInstance;

	public static synchronized UrlGenerator getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UrlGenerator();
		}
		return sInstance;
	}

	/**
	 * Fills the url's {placeholders} from params and the app's own values ({appId});
	 * other text stays as it is.
	 */
	public String generateUrl(String url, Map<String, String> params)
	{
		if (url == null)
		{
			return null;
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("appId", Injector.getInstance().inject(Context.class).getString(R.string.app_id));
		if (params != null)
		{
			// params are added after appId, so a caller's "appId" entry replaces the resource
			// value.
			values.putAll(params);
		}
		for (Map.Entry<String, String> value : values.entrySet())
		{
			// A null value empties its placeholder. For example, "/push/{messageId}" with
			// messageId "7" becomes "/push/7".
			url = url.replace("{" + value.getKey() + "}", value.getValue() != null ? value.getValue() : "");
		}
		return url;
	}
}
