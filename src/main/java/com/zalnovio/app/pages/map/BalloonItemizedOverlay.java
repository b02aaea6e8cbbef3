package com.zalnovio.app.pages.map;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalnovio.app.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * Overlay that shows one balloon view above the tapped marker. The view is created on the first
 * tap and reused for later taps.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Time in epoch milliseconds of the last marker tap in any instance, or -1 before the first
	 * tap. The map's single-tap handler compares it with its own touch-down time so that a tap on
	 * a marker does not close the balloon it just opened.
	 */
	public static long tapTime = -1;
	
	final MapController mMapController;
	
	/** The view to display when a marker is clicked */
	private BalloonOverlayView mBalloonView;
	
	private View mClickRegion;

	/** The bottom offset of the popup view */
	private int mViewOffset;
	
	/** The mapView used to display this overlay */
	private MapView mMapView;
	
	/**
	 * Create a new BalloonItemizedOverlay
	 * 
	 * @param defaultMarker The default marker the represent items in the overlay
	 * @param mapView The view on which to place the overlay popup
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
		mViewOffset = 0;
		mMapController = mapView.getController();
	}
	
	/**
	 * Set the vertical distance between the marker and the bottom of the
	 * information balloon. The default is 0. Call this before adding
	 * overlay items.
	 * 
	 * @param pixels The padding between the center point and the bottom of the 
	 * information balloon
	 */
	public void setBalloonBottomOffset(int pixels) {
	    mViewOffset = pixels;
	}
	
	/**
	 * Override this method to handle a "tap" on a balloon. By default, does 
	 * nothing and returns false.
	 * 
	 * @param index The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index) {
	    return false;
	}
	
	/**
	 * When the item is touched, show any associated balloon views. 
	 */
	@Override
	protected final boolean onTap(int index) {
		showBalloon(index);
		// Set after the balloon is shown. The marker tap runs after the map's touch-down, so this
		// time is later than that touch-down.
		tapTime = System.currentTimeMillis();
		
		// Returning true consumes the tap, so tapping a marker always shows a balloon.
		return true;
	}
	
	/**
	 * Sets the visibility of this overlay's balloon view to VISIBLE.
	 * Override this to implement custom showing behavior (animate the
	 * balloon, etc.)
	 * 
	 * <b>Note</b>: Any implementation should ensure that only one
	 * balloon is visible on the screen at any time.
	 * 
	 * @param index The index of the item to whose balloon is to be shown
	 */
	protected void showBalloon(int index) {
		
		GeoPoint point = createItem(index).getPoint();
		boolean isRecycled;
		
		// Only make this new one if it hasn't already been made.
		if (mBalloonView == null) {
			mBalloonView = new BalloonOverlayView(mMapView.getContext(), mViewOffset);
			mClickRegion = mBalloonView.findViewById(R.id.balloon_inner_layout);
			isRecycled = false;
		} else {
		    isRecycled = true;
		}
		
		// Hidden while its data and layout change, then shown again below.
		mBalloonView.setVisibility(View.GONE);
		
		List<Overlay> mapOverlays = mMapView.getOverlays();
		// Keeps at most one balloon visible across all balloon overlays on the map.
		if (mapOverlays.size() > 1) {
		    hideOtherBalloons(mapOverlays);
		}

		mBalloonView.setData(createItem(index));

		// Anchors the balloon's bottom centre on the item's point. MODE_MAP keeps it attached to
		// that point while the map pans.
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;
		
		setBalloonTouchListener(index);
		
		mBalloonView.setVisibility(View.VISIBLE);
		
		// A reused balloon already has the map view as its parent. Adding it a second time would
		// throw, so only its layout params are replaced.
		if (isRecycled) {
			mBalloonView.setLayoutParams(params);
		} else {
			mMapView.addView(mBalloonView, params);
		}
		
		mMapController.animateTo(point);
	}
	
	/**
	 * Sets the visibility of this overlay's balloon view to GONE. If you
	 * override {@link #showBalloon(int)} to implement custom show logic, you
	 * almost certainly need to override this method, too, to maintain 
	 * consistency.
	 */
	public void hideBalloon() {
		if (mBalloonView != null) {
		    mBalloonView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the visibility of any BalloonItemizedOverlays' balloon views to 
	 * GONE except for this one. Only need to call this if you override 
	 * {@link #showBalloon(int)} and make your own call to 
	 * {@link View#setVisibility(int) setVisibility()} on your balloon.
	 * 
	 * @param overlays The current list of overlays
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}
	
	private void setBalloonTouchListener(final int thisIndex) {
		
		// getDeclaredMethod only sees methods declared on the runtime class itself. A deeper
		// subclass that inherits onBalloonTap without redeclaring it gets no listener.
		try {
			// The listener is only set when the subclass declares onBalloonTap
			this.getClass().getDeclaredMethod("onBalloonTap", int.class);
			
			mClickRegion.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					boolean touchHandled = false;
					
					// Depends on the balloon layout: the touched region's grandparent holds the
					// top background and the bottom triangle.
					View vParent = (View) v.getParent().getParent(); 
					Drawable viewDrawable = vParent.findViewById(R.id.balloon_top_layout).getBackground();
					Drawable viewDrawable2 = vParent.findViewById(R.id.balloon_bottom_triangle).getBackground();
					
					// The pressed look is applied on ACTION_DOWN and cleared on ACTION_UP, where
					// the tap is delivered. Other actions are not consumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int[] states = {android.R.attr.state_pressed};
						// setState returns true only when the appearance changed, so a redraw is
						// requested only then.
						if (viewDrawable.setState(states)) {
							viewDrawable.invalidateSelf();
						}
						if (viewDrawable2.setState(states)) {
							viewDrawable2.invalidateSelf();
						}
						touchHandled = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// An empty state set returns both drawables to their normal look.
						int newStates[] = {};
						if (viewDrawable.setState(newStates)) {
							viewDrawable.invalidateSelf();
						}
						if (viewDrawable2.setState(newStates)) {
							viewDrawable2.invalidateSelf();
						}
						
						// The return value is ignored; the touch counts as handled either way.
						onBalloonTap(thisIndex);
						touchHandled = true;
					}
					
					return touchHandled;
				}
			});		
			
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");
		} catch (NoSuchMethodException e) {
			// method not overridden - do nothing
		}
	}
}
