package com.zalnovio.app;

import android.os.Build;

public final class DeviceSettings
{
	private DeviceSettings()
	{
	}

	/**
	 * @return true on an Amazon (Kindle) device
	 */
	public static boolean isKindle()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
