/*
 * Declares a single accessor that returns an IPageData.
 */
package com.zalnovio.app.pages;

public interface IController
{
	IPageData getIPageData();
}
