package com.zalnovio.app.pages.twitter;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.twitter.data.ITwitterPageData;

/**
 * The Twitter page's controller, which its callers hand in.
 */
public interface ITwitterController
{
	ITwitterPageData getActiveFeed();

	/**
	 * Opens the feed of a user (feedType 0) or a trend (feedType 2).
	 */
	void openNextFeed(FragmentActivity activity, int feedType, String id);
}
