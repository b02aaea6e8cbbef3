package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the app's services by the type they are registered under.
 */
public class Injector
{
	private static Injector sInstance;

	private final Map<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();

	public static synchronized Injector getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new Injector();
		}
		return sInstance;
	}

	public synchronized <T> void register(Class<T> type, T service)
	{
		mServices.put(type, service);
	}

	public synchronized <T> T inject(Class<T> type)
	{
		return type.cast(mServices.get(type));
	}
}
