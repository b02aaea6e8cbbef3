package com.zalnovio.app.data;

/**
 * What is shared of an item.
 */
public class SocialInfo
{
	private final String mUrl;

	public SocialInfo(String url)
	{
		mUrl = url;
	}

	public String getUrl()
	{
		return mUrl;
	}
}
