/*
 * Gathers usage records and posts them to a server. A Builder fills one JSONObject key by key, and
 * build wraps that same object. UsageService is the IAnalytics service that ConduitApp registers.
 * It reads the "USAGE_POST" URL from the injected IServiceMap, fills the URL's placeholders
 * through UrlGenerator, and posts the record's JSON with AQuery.
 */
package com.zalnovio.app;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics
{
	private Analytics()
	{
	}

	public interface IAnalytics
	{
		void addGlobalAnalyticsRecord(AnalyticsBuilderObject record);
	}

	public static final class AnalyticsBuilderObject
	{
		private final JSONObject mRecord;

		private AnalyticsBuilderObject(JSONObject record)
		{
			mRecord = record;
		}

		public JSONObject toJson()
		{
			return mRecord;
		}

		public static class Builder
		{
			/**
			 * The object that build returns shares this record, so Builder calls made after build
			 * still change it.
			 */
			private final JSONObject mRecord = new JSONObject();

			public Builder action(int action)
			{
				return put("action", action);
			}

			public Builder pushMessageId(String pushMessageId)
			{
				return put("pushMessageId", pushMessageId);
			}

			public Builder itemId(String itemId)
			{
				return put("itemId", itemId);
			}

			public Builder url(String url)
			{
				return put("url", url);
			}

			public AnalyticsBuilderObject build()
			{
				return new AnalyticsBuilderObject(mRecord);
			}

			private Builder put(String key, Object value)
			{
				try
				{
					// putOpt skips a null value, so an unset field such as a null url adds no key
					// at all rather than a JSON null.
					mRecord.putOpt(key, value);
				}
				catch (JSONException e)
				{
					Utils.Log.w("Analytics", "Builder - cannot add " + key, e);
				}
				return this;
			}
		}
	}

	/**
	 * Posts each record as JSON to the service map's usage URL.
	 */
	public static class UsageService implements IAnalytics
	{
		private static final String USAGE_SERVICE = "USAGE_POST";

		private final Context mContext;

		public UsageService(Context context)
		{
			mContext = context;
		}

		@Override
		public void addGlobalAnalyticsRecord(AnalyticsBuilderObject record)
		{
			// The entry is looked up on every call, so the URL always comes from whichever
			// IServiceMap is registered at that moment.
			String url = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(USAGE_SERVICE).getUrl();
			Map<String, Object> params = new HashMap<String, Object>();
			// AQuery sends a POST_ENTITY parameter as the request body, so the record goes out as
			// raw JSON with an application/json content type rather than as form fields.
			params.put(AQuery.POST_ENTITY, new StringEntity(record.toJson().toString(), ContentType.APPLICATION_JSON));
			AjaxCallback<String> callback = new AjaxCallback<String>();
			callback.url(UrlGenerator.getInstance().generateUrl(url, null)).type(String.class).params(params);
			// ajax starts the request in the background and returns at once; nothing here reads
			// the response.
			new AQuery(mContext).ajax(callback);
		}
	}
}
