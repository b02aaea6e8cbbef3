/*
 * Contract for map providers. showMap gets the page title and the markers and returns what to
 * display. MapMarker is Serializable, so a list of markers can be put into a Bundle, as
 * MapsFragment does.
 */
package com.zalnovio.app.pages.map;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;
import java.util.List;

public interface IMapDisplay {

	/**
	 * Shows the markers.
	 * @return the page to show (a fragment), the intent started, or null
	 */
	Object showMap(FragmentActivity activity, String pageTitle, List<MapMarker> markers);

	/**
	 * Latitude and longitude in degrees, since MapsFragment multiplies them by 1E6; title and
	 * address may be null.
	 */
	class MapMarker implements Serializable {
		private final double mLatitude;
		private final double mLongitude;
		private final String mTitle;
		private final String mAddress;

		public MapMarker(double latitude, double longitude, String title, String address) {
			mLatitude = latitude;
			mLongitude = longitude;
			mTitle = title;
			mAddress = address;
		}

		public double getLatitude() {
			return mLatitude;
		}

		public double getLongitude() {
			return mLongitude;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getAddress() {
			return mAddress;
		}
	}
}
