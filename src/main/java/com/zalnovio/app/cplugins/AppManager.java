package com.zalnovio.app.cplugins;

import android.webkit.WebView;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.IPageEnvironment;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * The app's Cordova plugin, loaded with each Cordova web view (res/xml/config.xml).
 */
public class AppManager extends CordovaPlugin
{
	private static AppManager sInstance;

	@Override
	protected void pluginInitialize()
	{
		sInstance = this;
	}

	/**
	 * Adds a refresh action to the page that reloads the latest Cordova web view.
	 */
	public static void addRefreshButton()
	{
		IPageEnvironment pageEnvironment = Injector.getInstance().inject(IPageEnvironment.class);
		if (sInstance == null || pageEnvironment == null)
		{
			return;
		}
		final CordovaWebView cordovaWebView = sInstance.webView;
		pageEnvironment.addAction(new IPageEnvironment.Action.Builder()
				.setActionIcon(R.drawable.ic_action_refresh)
				.setActionTitle("{$HtmlTextPaginationRefreshButton}", null)
				.setActionPriority(1)
				.setActionId(2)
				.setActionResponder(new IPageEnvironment.Action.ActionResponder()
				{
					@Override
					public void onActionPressed(IPageEnvironment.Action action)
					{
						((WebView) cordovaWebView.getView()).reload();
					}
				})
				.build());
	}
}
