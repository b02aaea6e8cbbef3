/*
 * Holds map items in a list, draws their markers without shadows, and opens each item's balloon as
 * it is added; tapping a balloon sends a get-directions usage event.
 */
package com.zalnovio.app.pages.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zalnovio.app.Utils;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public BalloonOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter moves the marker's bounds so that its centre, not a corner, sits on the
		// item's point.
		super(boundCenter(defaultMarker), mapView);
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must run after each add so the base overlay sees the new size before
		// showBalloon looks the item up by index.
		populate();
		
		int overlayIndex = mOverlays.indexOf(overlay);
	    if (overlayIndex != -1) {
            showBalloon(overlayIndex);
	    }
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// The shadow flag is always passed as false, so the base class never draws marker shadows.
		super.draw(canvas, mapview, false);
	}
	
	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index) {
	    Utils.Usages.sendGetDirectionUsage();
	    return true;
	}

}
