/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): the device's own location
 * layer, which draws nothing here but takes the location updates while it is enabled.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener
{
	private final LocationManager mLocationManager;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation()
	{
		// Always true and GPS only here; Maps v1 also used the network provider.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation()
	{
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
	}
}
