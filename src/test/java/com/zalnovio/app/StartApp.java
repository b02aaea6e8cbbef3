/*
 * Starts the app under Robolectric from its launcher intent and prints what it shows, as a manual
 * check rather than an assertion test. The page to open is taken from the "page" system property,
 * default 0. It prints the class of the fragment in the content view, the last URL loaded by any
 * WebView inside that fragment, and the title of each options-menu item.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from its launcher intent (with -Dpage=N, that page)
 * and prints the page it shows and the page's actions. Not one of the tests:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalnovio.app")
				.putExtra("page", Integer.getInteger("page", 0));
		ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class, launcher).setup().get();
		Fragment page = activity.getFragmentManager().findFragmentById(android.R.id.content);
		System.out.println("Page shown: " + (page == null ? "none" : page.getClass().getSimpleName()));
		WebView webView = page == null ? null : findWebView(page.getView());
		if (webView != null)
		{
			System.out.println("Web page: " + shadowOf(webView).getLastLoadedUrl());
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The options menu can be null when the activity created none, so the null check is part
		// of the loop condition.
		for (int i = 0; menu != null && i < menu.size(); i++)
		{
			System.out.println("Action: " + menu.getItem(i).getTitle());
		}
	}

	/**
	 * Depth-first search in child order that returns the first WebView found; a null view fails
	 * both instanceof checks and gives null.
	 */
	private static WebView findWebView(android.view.View view)
	{
		if (view instanceof WebView)
		{
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
