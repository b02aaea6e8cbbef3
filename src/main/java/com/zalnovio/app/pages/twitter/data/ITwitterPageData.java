package com.zalnovio.app.pages.twitter.data;

/**
 * A Twitter feed, which the Twitter page hands in.
 */
public interface ITwitterPageData
{
	ITwitterFeedItemData getCurrentFeedItem();

	interface ITwitterFeedItemData
	{
		String getId();
	}
}
