/*
 * Turns a push into a Notification off the UI thread. When the push has data, doInBackground
 * fetches the PUSH_DATA_GET service's JSON synchronously with AQuery, filling its URL with the
 * message id and app id. Otherwise it builds both parts from the message text alone. onPostExecute
 * hands the parts to NotificationHandler, and a null result drops the push.
 */
package com.zalnovio.app.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a push's data, then hands it to the NotificationHandler.
 */
public class DownloadPushData extends AsyncTask<String, Void, Notification>
{
	private static final String TAG = "DownloadPushData";
	private static final String PUSH_DATA_SERVICE = "PUSH_DATA_GET";

	private final Context mContext;

	public DownloadPushData(Context context)
	{
		mContext = context;
	}

	/**
	 * @param params the message, its id, "true" when the push has data to download, the app id.
	 * Without data to download, the message is the text of both parts.
	 */
	@Override
	protected Notification doInBackground(String... params)
	{
		try
		{
			// Any value other than "true", in any letter case, takes the text-only path.
			if ("true".equalsIgnoreCase(params[2]))
			{
				Map<String, String> values = new HashMap<String, String>();
				values.put("messageId", params[1]);
				values.put("appId", params[3]);
				String url = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(PUSH_DATA_SERVICE).getUrl();
				AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
				callback.url(UrlGenerator.getInstance().generateUrl(url, values)).type(JSONObject.class);
				// sync blocks this worker thread until the response arrives.
				new AQuery(mContext).sync(callback);
				JSONObject json = callback.getResult();
				// A null result means the request or its parsing gave no JSON; the status code is
				// logged for that case.
				if (json == null)
				{
					Utils.Log.i(TAG, "doInBackground - no push data: " + callback.getStatus().getCode());
					return null;
				}
				return new Notification(json);
			}
			// For example, "Sale today" becomes {"center":{"text":"Sale
			// today"},"inApp":{"text":"Sale today"}}, with no title or buttons.
			return new Notification(new JSONObject()
					.put("center", new JSONObject().put("text", params[0]))
					.put("inApp", new JSONObject().put("text", params[0])));
		}
		catch (JSONException e)
		{
			Utils.Log.e(TAG, "doInBackground - bad push data", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Notification notification)
	{
		if (notification != null)
		{
			NotificationHandler.getInstance().handleNotification(mContext, notification.getCenter(), notification.getInApp());
		}
	}
}
