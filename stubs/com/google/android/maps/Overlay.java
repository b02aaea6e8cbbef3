/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): a layer drawn over the map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}
}
