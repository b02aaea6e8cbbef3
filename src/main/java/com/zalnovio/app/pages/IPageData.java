package com.zalnovio.app.pages;

/**
 * The data a page shows.
 */
public interface IPageData
{
	boolean isMissingData();

	Object getContent(int index);
}
