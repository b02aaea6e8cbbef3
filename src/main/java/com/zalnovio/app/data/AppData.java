/*
 * Wraps the app's JSON document and answers IAppData queries by reading named sections of it on
 * each call; ConduitApp builds one from the asset at startup.
 */
package com.zalnovio.app.data;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app data of a JSON document, such as the app's assets/app.json.
 */
public class AppData implements IAppData
{
	public static final String ASSET = "app.json";

	private final JSONObject mJson;

	public AppData(JSONObject json)
	{
		mJson = json;
	}

	public static AppData fromAssets(Context context) throws IOException, JSONException
	{
		InputStream in = context.getAssets().open(ASSET);
		try
		{
			// The "\\A" delimiter matches only at the start of the input, so next returns the
			// whole stream as one token.
			return new AppData(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		}
		finally
		{
			in.close();
		}
	}

	@Override
	public boolean isRtl()
	{
		return mJson.optBoolean("rtl");
	}

	@Override
	public Feature getFeature(String name)
	{
		return new Feature(section("features"), name);
	}

	@Override
	public int getColor(String name)
	{
		String color = section("colors").optString(name, null);
		// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
		return color == null ? 0 : Color.parseColor(color);
	}

	@Override
	public String getTranslation(String name)
	{
		return section("translations").optString(name, null);
	}

	@Override
	public String getServiceUrl(String serviceName)
	{
		return section("services").optString(serviceName, null);
	}

	@Override
	public JSONObject getPage(int index)
	{
		JSONArray pages = mJson.optJSONArray("pages");
		return pages == null ? null : pages.optJSONObject(index);
	}

	private JSONObject section(String name)
	{
		JSONObject section = mJson.optJSONObject(name);
		// An empty object for a missing section lets every lookup fall back to its default instead
		// of failing on null.
		return section == null ? new JSONObject() : section;
	}
}
