/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): draws no tiles, but keeps
 * the overlays and lays out its child views at their map points.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup
{
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapController getController()
	{
		return mController;
	}

	public List<Overlay> getOverlays()
	{
		// This stub only stores the overlays and never draws them or passes touches to them,
		// whereas the library draws each overlay over the map.
		return mOverlays;
	}

	GeoPoint fromPixels(int x, int y)
	{
		return new GeoPoint(
				mController.mCenter.getLatitudeE6() - (int) ((long) (y - getHeight() / 2) * mController.mLatitudeSpanE6 / Math.max(getHeight(), 1)),
				mController.mCenter.getLongitudeE6() + (int) ((long) (x - getWidth() / 2) * mController.mLongitudeSpanE6 / Math.max(getWidth(), 1)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null)
			{
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				x = getWidth() / 2 + (int) ((long) (params.point.getLongitudeE6() - mController.mCenter.getLongitudeE6())
						* getWidth() / mController.mLongitudeSpanE6);
				y = getHeight() / 2 - (int) ((long) (params.point.getLatitudeE6() - mController.mCenter.getLatitudeE6())
						* getHeight() / mController.mLatitudeSpanE6);
				// Only BOTTOM_CENTER moves the child here, and other alignments put the child's
				// top-left corner at the point, whereas the library honours further alignments.
				if (params.alignment == LayoutParams.BOTTOM_CENTER)
				{
					x -= width / 2;
					y -= height;
				}
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;
		public int mode = MODE_MAP;

		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
