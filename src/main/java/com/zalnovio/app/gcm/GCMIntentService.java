/*
 * Handles queued push intents off the main thread. When push is enabled and the intent carries a
 * regular message with non-null text, it saves the message id and starts ShowNotificationService
 * with the text, the id and the extra flag. Intents with no extras are only logged.
 */
package com.zalnovio.app.gcm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends JobIntentService
{
	private static final String TAG = "GCMIntentService";
	
	@Override
	protected void onHandleWork(@NonNull Intent intent)
	{
		Utils.Log.i(TAG, "onHandleIntent");
		// Whether the app set notifications or not
		boolean isPushEnabled = PreferencesWrapper.getBooleanValue("set_push_notification", true);
		if(!isPushEnabled)
			return;
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// Types other than a regular message are skipped without logging.
		String messageType = gcm.getMessageType(intent);
		
		if(extras != null && !extras.isEmpty())
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				try
				{
					String message = extras.getString(ShowNotificationService.KEY_MESSAGE);
					String id = extras.getString(ShowNotificationService.ID_KEY);
					// A blank or missing id falls back to "0", and a missing is_extra falls back
					// to "false", so the service always gets non-null strings for these two.
					if(Utils.Strings.isBlankString(id))
					{
						id = "0";
					}
					String isExtra = extras.getString(ShowNotificationService.IS_EXTRA_DATA);
					if(isExtra == null)
					{
						isExtra = "false";
					}
					
					if(Utils.Log.isLoggable())
						Utils.Log.i(TAG, "onHandleIntent - Got Message:/nid: " + id + "/nmessage: "
								+ message + "/n" + "is_extra: " + isExtra);

					if (message != null)
					{
						Utils.Log.i(TAG, "onHandleIntent - handling the message data. starting service");
						// This saved id is what
						// NotificationHandler.sendPushIndicationToAnalyticsIfHaveAny later reads
						// to report the push.
						PreferencesWrapper.saveString(ShowNotificationService.KEY_MESSAGE_ID, id, true);
						
						Intent showNotificationIntent = new Intent(this, ShowNotificationService.class);
						showNotificationIntent.putExtra(ShowNotificationService.MSG_KEY, message);
						showNotificationIntent.putExtra(ShowNotificationService.KEY_MESSAGE_ID, id);
						showNotificationIntent.putExtra(ShowNotificationService.KEY_MESSAGE_EXTRA, isExtra);
						
						// From Android O a background start needs startForegroundService, which
						// requires the service to call startForeground soon after;
						// ShowNotificationService does that in onCreate.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							startForegroundService(showNotificationIntent);
						else
							startService(showNotificationIntent);
					} 
					else 
					{
						Utils.Log.i(TAG, "onHandleIntent - There's no message to handle");
					}
				}
				catch (Exception e) 
				{
					Utils.Log.e(TAG, "onHandleIntent - exception on onHandleIntent message", e);
				}
			}
		}
		else
		{
			Utils.Log.i(TAG, "onHandleIntent - There's no intent extras");
		}
	}
}
