package com.zalnovio.app.pages;

import android.text.style.ClickableSpan;

/**
 * A clickable span holding a link.
 */
public abstract class LinkedText extends ClickableSpan
{
	protected String mLink;

	public void setLink(String link)
	{
		mLink = link;
	}

	public abstract LinkedText newInstance();
}
