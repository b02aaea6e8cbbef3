package com.zalnovio.app.data;

import org.json.JSONObject;

/**
 * The app's data: its layout direction, features, colours, translations, services and pages.
 */
public interface IAppData
{
	boolean isRtl();

	Feature getFeature(String name);

	/**
	 * @return the colour named, 0 when the app has none
	 */
	int getColor(String name);

	/**
	 * @return the text for name, null when the app has none
	 */
	String getTranslation(String name);

	/**
	 * @return the URL template of the service, null when the app has none
	 */
	String getServiceUrl(String serviceName);

	/**
	 * @return the page at index, null when there is none
	 */
	JSONObject getPage(int index);

	class Feature
	{
		private final JSONObject mFeatures;
		private final String mName;

		public Feature(JSONObject features, String name)
		{
			mFeatures = features;
			mName = name;
		}

		public int getIntValue()
		{
			return mFeatures.optInt(mName);
		}

		public String getStringValue()
		{
			return mFeatures.optString(mName, null);
		}
	}
}
