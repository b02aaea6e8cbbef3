/*
 * A balloon view, inflated from R.layout.balloon_overlay, that shows an OverlayItem's title and
 * snippet and hides each one that is empty.
 */
package com.zalnovio.app.pages.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.google.android.maps.OverlayItem;

/**
 * The balloon over a marker, with the marker's title and address.
 */
public class BalloonOverlayView extends FrameLayout {

	private final TextView mTitle;
	private final TextView mAddress;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// A bottom padding of balloonBottomOffset pixels leaves that much space below the inflated
		// content.
		setPadding(0, 0, 0, balloonBottomOffset);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		mTitle = (TextView) findViewById(R.id.title);
		mAddress = (TextView) findViewById(R.id.description);
	}

	public void setData(OverlayItem item) {
		setText(mTitle, item.getTitle());
		setText(mAddress, item.getSnippet());
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		// GONE rather than INVISIBLE, so an empty line takes no room.
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
