/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): the device's own location
 * layer, which draws nothing here.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay
{
	public MyLocationOverlay(Context context, MapView mapView)
	{
	}

	public boolean enableMyLocation()
	{
		return true;
	}
}
