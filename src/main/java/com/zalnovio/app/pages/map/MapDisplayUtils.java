/*
 * Builds a map screen header from R.layout.map_header. setHeader inflates it, sets its colour and
 * title, adds it to the container and sizes it. configureHeaderHeight can be called again with a
 * new Configuration to resize it. HeaderViewHolder keeps the header view so the Back button's
 * listener can be set later.
 */
package com.zalnovio.app.pages.map;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.R;

public final class MapDisplayUtils {

	private static final int HEADER_HEIGHT_DP = 48;
	private static final int HEADER_HEIGHT_LANDSCAPE_DP = 40;

	private MapDisplayUtils() {
	}

	/**
	 * Puts a header with the title and a Back button in the container.
	 * @return the header, null without a container
	 */
	public static HeaderViewHolder setHeader(ViewGroup container, String title, int backgroundColor) {
		if (container == null) {
			return null;
		}
		// Inflated with the container as parent but not attached, so the view gets the container's
		// LayoutParams type, which configureHeaderHeight then edits; addView attaches it
		// afterwards.
		View header = LayoutInflater.from(container.getContext()).inflate(R.layout.map_header, container, false);
		header.setBackgroundColor(backgroundColor);
		((TextView) header.findViewById(R.id.title)).setText(title);
		container.addView(header);
		HeaderViewHolder holder = new HeaderViewHolder(header);
		configureHeaderHeight(holder, container.getResources().getConfiguration());
		return holder;
	}

	/**
	 * Sets the header's height for the orientation.
	 */
	public static void configureHeaderHeight(HeaderViewHolder holder, Configuration configuration) {
		if (holder == null) {
			return;
		}
		int heightDp = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
				? HEADER_HEIGHT_LANDSCAPE_DP : HEADER_HEIGHT_DP;
		ViewGroup.LayoutParams params = holder.mHeader.getLayoutParams();
		// applyDimension converts dp to pixels by screen density, e.g. 48 dp at density 2.0 gives
		// 96 px, and the cast truncates any fraction.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
				holder.mHeader.getResources().getDisplayMetrics());
		holder.mHeader.setLayoutParams(params);
	}

	public static class HeaderViewHolder {
		private final View mHeader;

		HeaderViewHolder(View header) {
			mHeader = header;
		}

		public void setOnBackClickListener(View.OnClickListener listener) {
			mHeader.findViewById(R.id.header_back).setOnClickListener(listener);
		}
	}
}
