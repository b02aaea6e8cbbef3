package com.zalnovio.app.layout;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

public class LayoutApplier
{
	private static LayoutApplier sInstance;

	public static synchronized LayoutApplier getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new LayoutApplier();
		}
		return sInstance;
	}

	/**
	 * @return the app's colour for the tag, 0 when it has none
	 */
	public int getDefaultBgColorForTag(String tag)
	{
		return Injector.getInstance().inject(IAppData.class).getColor(tag);
	}

	/**
	 * @return the view's own background colour, 0 when it has none
	 */
	public int getDefaultBgColorForView(View view)
	{
		Drawable background = view == null ? null : view.getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
	}
}
