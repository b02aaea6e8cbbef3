/*
 * Sets up the app's preferences and registers its services with the Injector when the process
 * starts.
 */
package com.zalnovio.app;

import android.app.Application;
import android.content.Context;

import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.ServiceMap;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.IAppData;

/**
 * Reads the app data and registers the app's services.
 */
public class ConduitApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// This runs before any registration so that PreferencesWrapper's static getters have
		// preferences to read.
		PreferencesWrapper.init(this);
		Injector injector = Injector.getInstance();
		// UrlGenerator and DownloadTask take the Context from the Injector rather than from a
		// caller.
		injector.register(Context.class, this);
		try
		{
			injector.register(IAppData.class, AppData.fromAssets(this));
		}
		catch (Exception e)
		{
			// Without app data the services registered below have nothing to read, so startup
			// stops here.
			throw new IllegalStateException("Cannot read the app data " + AppData.ASSET, e);
		}
		injector.register(IServiceMap.class, new ServiceMap());
		injector.register(ILocalization.class, new Localization());
		injector.register(IAnalytics.class, new Analytics.UsageService(this));
	}
}
