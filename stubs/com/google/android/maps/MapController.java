/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): moves and zooms the map,
 * keeping its center and the span it shows.
 */
package com.google.android.maps;

public class MapController
{
	private static final int MIN_SPAN_E6 = 10000;

	private final MapView mMapView;
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mLatitudeSpanE6 = 180000000;
	int mLongitudeSpanE6 = 360000000;

	MapController(MapView mapView)
	{
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point)
	{
		mCenter = point;
		mMapView.requestLayout();
	}

	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6)
	{
		mLatitudeSpanE6 = Math.max(latitudeSpanE6, MIN_SPAN_E6);
		mLongitudeSpanE6 = Math.max(longitudeSpanE6, MIN_SPAN_E6);
		mMapView.requestLayout();
	}

	public boolean zoomInFixing(int x, int y)
	{
		GeoPoint fixed = mMapView.fromPixels(x, y);
		mCenter = new GeoPoint((mCenter.getLatitudeE6() + fixed.getLatitudeE6()) / 2,
				(mCenter.getLongitudeE6() + fixed.getLongitudeE6()) / 2);
		zoomToSpan(mLatitudeSpanE6 / 2, mLongitudeSpanE6 / 2);
		return true;
	}
}
