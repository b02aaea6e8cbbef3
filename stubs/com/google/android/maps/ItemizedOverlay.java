/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): a layer of marked items.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	public ItemizedOverlay(Drawable defaultMarker)
	{
	}

	protected static Drawable boundCenter(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
	}

	protected boolean onTap(int index)
	{
		return false;
	}
}
