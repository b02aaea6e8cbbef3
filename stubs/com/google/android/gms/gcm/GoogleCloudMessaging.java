/*
 * Stand-in for the Google Cloud Messaging push client, which no reachable registry
 * serves: it tells the type of a received push message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
