package com.zalnovio.app.core.services;

public interface IServiceMap
{
	IServiceMapEntry getServiceEntry(String serviceName);

	interface IServiceMapEntry
	{
		/**
		 * @return the service's URL template, with its {placeholders}
		 */
		String getUrl();
	}
}
