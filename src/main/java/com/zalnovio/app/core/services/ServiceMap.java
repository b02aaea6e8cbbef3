/*
 * Looks up a service's URL in the injected IAppData on each call and wraps it in an entry, or
 * returns null when the app data has no such service.
 */
package com.zalnovio.app.core.services;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

/**
 * The service map of the app data's services.
 */
public class ServiceMap implements IServiceMap
{
	@Override
	public IServiceMapEntry getServiceEntry(String serviceName)
	{
		final String url = Injector.getInstance().inject(IAppData.class).getServiceUrl(serviceName);
		return url == null ? null : new IServiceMapEntry()
		{
			@Override
			public String getUrl()
			{
				return url;
			}
		};
	}
}
