/*
 * Page data whose content items each give a PDF URL and a custom-translation JSON object.
 */
package com.zalnovio.app.pages.pdf.data;

import com.zalnovio.app.pages.IPageData;

import org.json.JSONObject;

public interface IPdfPageData extends IPageData
{
	interface IPdfContent
	{
		String getPdfUrl();

		JSONObject getCustomTranslation();
	}
}
