/*
 * Wraps a push's JSON in views that read it on demand. Notification splits the JSON into a
 * NotificationCenter part and an InApp part, each reading title, text and buttons from its own
 * object. toAction turns the JSON of a default action or button action into a Bundle of extras.
 * InApp can also write a displayedInCenter flag into its JSON, and it travels between components
 * as that JSON's text.
 */
package com.zalnovio.app.gcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push's data: the part shown in the notification center and the part shown in the app.
 * Its JSON is {"center": {"title", "text", "sound", "imageUrl", "defaultAction", "buttons"},
 * "inApp": {"title", "text", "buttons"}}, a button being {"title", "iconUrl", "actions"}.
 * An action is a set of ConduitFragAct's extras, such as {"page": 2} or {"url": "..."}.
 */
public class Notification
{
	private final NotificationCenter mCenter;
	private final InApp mInApp;

	public Notification(JSONObject json)
	{
		JSONObject center = json.optJSONObject("center");
		JSONObject inApp = json.optJSONObject("inApp");
		// A missing part stays null, so callers must check each getter's result before use.
		mCenter = center == null ? null : new NotificationCenter(center);
		mInApp = inApp == null ? null : new InApp(inApp);
	}

	public NotificationCenter getCenter()
	{
		return mCenter;
	}

	public InApp getInApp()
	{
		return mInApp;
	}

	static Bundle toAction(JSONObject json)
	{
		Bundle action = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			Object value = json.opt(key);
			// Only Integer values keep their type, so {"page": 2} gives an int extra. Everything
			// else, including a long, double, boolean or nested object, becomes its string form,
			// e.g. true becomes "true".
			if (value instanceof Integer)
			{
				action.putInt(key, (Integer) value);
			}
			else
			{
				action.putString(key, String.valueOf(value));
			}
		}
		return action;
	}

	abstract static class Part
	{
		/**
		 * Package-private so that the subclasses can read their own keys beyond the shared ones.
		 */
		final JSONObject mJson;

		Part(JSONObject json)
		{
			mJson = json;
		}

		public String getTitle()
		{
			return mJson.optString("title", null);
		}

		public String getText()
		{
			return mJson.optString("text", null);
		}

		public int getButtonsCount()
		{
			JSONArray buttons = mJson.optJSONArray("buttons");
			return buttons == null ? 0 : buttons.length();
		}

		public Button getButton(int index)
		{
			JSONObject button = mJson.optJSONArray("buttons").optJSONObject(index);
			return button == null ? null : new Button(button);
		}
	}

	public static class NotificationCenter extends Part
	{
		public NotificationCenter(JSONObject json)
		{
			super(json);
		}

		public String getSound()
		{
			return mJson.optString("sound", null);
		}

		public String getImageUrl()
		{
			return mJson.optString("imageUrl", null);
		}

		public Bundle getDefaultAction()
		{
			JSONObject action = mJson.optJSONObject("defaultAction");
			return action == null ? null : toAction(action);
		}
	}

	public static class InApp extends Part implements Parcelable
	{
		private static final String DISPLAYED_IN_CENTER = "displayedInCenter";

		public InApp(JSONObject json)
		{
			super(json);
		}

		public boolean isNotificationDisplayedInCenter()
		{
			// optBoolean gives false when the flag was never set.
			return mJson.optBoolean(DISPLAYED_IN_CENTER);
		}

		public void setNotificationDisplayedInCenter(boolean displayed)
		{
			try
			{
				// Written into the part's own JSON, so toJson and parceling carry the flag along.
				mJson.put(DISPLAYED_IN_CENTER, displayed);
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}

		/**
		 * @return the in-app part's JSON, added to target (a new object when null)
		 */
		public JSONObject toJson(JSONObject target)
		{
			try
			{
				JSONObject json = target == null ? new JSONObject() : target;
				for (Iterator<String> keys = mJson.keys(); keys.hasNext(); )
				{
					String key = keys.next();
					// Copies top-level keys by reference, overwriting any key of the same name
					// that the target already has.
					json.put(key, mJson.get(key));
				}
				return json;
			}
			catch (JSONException e)
			{
				return null;
			}
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The whole part, displayedInCenter flag included, travels as its JSON text, which
			// createFromParcel parses back.
			dest.writeString(mJson.toString());
		}

		public static final Creator<InApp> CREATOR = new Creator<InApp>()
		{
			@Override
			public InApp createFromParcel(Parcel source)
			{
				try
				{
					return new InApp(new JSONObject(source.readString()));
				}
				catch (JSONException e)
				{
					// The JSONException is wrapped in an unchecked exception because Creator
					// methods cannot throw checked ones.
					throw new IllegalArgumentException(e);
				}
			}

			@Override
			public InApp[] newArray(int size)
			{
				return new InApp[size];
			}
		};
	}

	public static class Button
	{
		private final JSONObject mJson;

		Button(JSONObject json)
		{
			mJson = json;
		}

		public String getTitle()
		{
			return mJson.optString("title", null);
		}

		public String getIconUrl()
		{
			return mJson.optString("iconUrl", null);
		}

		public ArrayList<Bundle> getActions()
		{
			ArrayList<Bundle> actions = new ArrayList<Bundle>();
			JSONArray json = mJson.optJSONArray("actions");
			// A missing "actions" array gives an empty list, never null.
			for (int i = 0; json != null && i < json.length(); i++)
			{
				actions.add(toAction(json.optJSONObject(i)));
			}
			return actions;
		}
	}
}
