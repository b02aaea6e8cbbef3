/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): holds the
 * application id that opening a session needs.
 */
package com.facebook;

public final class Settings
{
	private static String sApplicationId;

	public static void setApplicationId(String applicationId)
	{
		sApplicationId = applicationId;
	}

	public static String getApplicationId()
	{
		return sApplicationId;
	}
}
