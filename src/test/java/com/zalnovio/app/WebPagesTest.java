/*
 * Tests the web pages from one app data set of three pages, opened by index through the "page"
 * extra. Page 0 is a web module that fills {appId} into its URL, refreshes from menu item 2, goes
 * back inside the WebView and hands tel and mailto links to other apps. Page 1's typeId gives a
 * Cordova SystemWebView that runs a script when a page finishes and is rebuilt with the same URL
 * on recreation. Page 2 is an app view whose client treats a second identical load as consumed.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest
{
	@Before
	public void useAppData() throws Exception
	{
		// The pages list order matters: start(0), start(1) and start(2) open these three entries
		// by index.
		LocalServer.appData("{'translations': {'HtmlTextPaginationRefreshButton': 'Refresh'}, 'pages': ["
				+ "{'type': 'webmodule', 'url': 'http://www.zalnovio.example/m?app={appId}'},"
				+ "{'type': 'webmodule', 'url': 'http://www.zalnovio.example/c', 'typeId': '9eea8149-956c-46f9-8597-167401c63cd7'},"
				+ "{'type': 'appview', 'url': 'file:///android_asset/a.html', 'refresh': true}]}");
	}

	static ConduitFragAct start(int page)
	{
		return Robolectric.buildActivity(ConduitFragAct.class, new Intent().putExtra("page", page)).setup().get();
	}

	@Test
	public void nativeWebModuleLoadsGeneratedUrlRefreshesGoesBackAndHandsOnDialLinks()
	{
		ConduitFragAct activity = start(0);
		WebView webView = activity.findViewById(R.id.web_module_web_view);
		// {appId} in the configured URL is replaced with the app's id before loading.
		assertEquals("http://www.zalnovio.example/m?app=882953fad6be44209821362d1ea4785b", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Refresh", shadowOf(activity).getOptionsMenu().findItem(2).getTitle());
		shadowOf(activity).clickMenuItem(2);
		// Refresh reloads the WebView rather than loading the URL again.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		shadowOf(webView).setCanGoBack(true);
		// While the WebView can go back, back goes back inside it and leaves the activity open.
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// tel links return true and start a dial intent, while http links return false and load in
		// the WebView with nothing started.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.zalnovio.example/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With checkActivities on, Robolectric throws when no activity resolves an intent, so the
		// mailto case checks that such a link is still reported as handled.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:shop@zalnovio.example"));
	}

	@Test
	public void cordovaWebModuleLoadsUrlInCordovaWebViewAndIsRecreatedAsModule()
	{
		ConduitFragAct activity = start(1);
		WebView webView = activity.findViewById(R.id.web_module_web_view);
		assertTrue(webView instanceof SystemWebView);
		assertEquals("http://www.zalnovio.example/c", shadowOf(webView).getLastLoadedUrl());
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:shop@zalnovio.example"));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.zalnovio.example/c");
		// After a page finishes, the client loads a script that sets a src to an https address.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains(".src='https://"));

		AppStartTest.recreatedPage(activity);
		// Recreating the page destroys the old WebView and builds a new SystemWebView that loads
		// the same URL.
		assertTrue(shadowOf(webView).wasDestroyCalled());
		WebView recreated = activity.findViewById(R.id.web_module_web_view);
		assertTrue(recreated instanceof SystemWebView);
		assertEquals("http://www.zalnovio.example/c", shadowOf(recreated).getLastLoadedUrl());
	}

	@Test
	public void appViewRefreshesAndConsumesDoubleTap()
	{
		ConduitFragAct activity = start(2);
		WebView webView = (WebView) activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals("file:///android_asset/a.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Refresh", shadowOf(activity).getOptionsMenu().findItem(2).getTitle());
		shadowOf(activity).clickMenuItem(2);
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/b.html"));
		// Loading the same URL twice in a row returns false the first time and true the second, so
		// the repeat is consumed.
		assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/b.html"));
	}
}
