/*
 * Reads a page's "contents" JSON array once and turns each object element into an IPdfContent that
 * reads its fields on each call.
 */
package com.zalnovio.app.pages.pdf.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contents of a pdf page of the app data.
 */
public class PdfPageData implements IPdfPageData
{
	private final JSONArray mContents;

	public PdfPageData(JSONObject page)
	{
		JSONArray contents = page.optJSONArray("contents");
		// An absent key becomes an empty array, so mContents is never null and isMissingData
		// reports true.
		mContents = contents == null ? new JSONArray() : contents;
	}

	@Override
	public boolean isMissingData()
	{
		return mContents.length() == 0;
	}

	@Override
	public Object getContent(int index)
	{
		final JSONObject content = mContents.optJSONObject(index);
		// An index out of range or holding a non-object gives null.
		return content == null ? null : new IPdfContent()
		{
			@Override
			public String getPdfUrl()
			{
				return content.optString("pdfUrl", null);
			}

			@Override
			public JSONObject getCustomTranslation()
			{
				return content.optJSONObject("customTranslation");
			}
		};
	}
}
