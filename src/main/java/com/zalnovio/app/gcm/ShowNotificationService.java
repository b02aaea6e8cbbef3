/*
 * Started service that takes a push message's text, id and extra flag from its intent and hands
 * them, together with the app id, to a DownloadPushData task. On Android O and later it first
 * creates a low-importance channel and goes foreground with a minimal notification, since it is
 * started through startForegroundService.
 */
package com.zalnovio.app.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;

public class ShowNotificationService extends Service
{
	private static final String TAG = "ShowNotificationService";
	private static final String CHANNEL_ID = "como_service_01";
	
	public static final String KEY_MESSAGE = "message";
	public static final String ID_KEY = "id";
	public static final String IS_EXTRA_DATA = "is_extra";
	
	/**
	 * Same key string as KEY_MESSAGE: GCMIntentService writes the text under MSG_KEY and
	 * onStartCommand reads it back under KEY_MESSAGE.
	 */
	public static final String MSG_KEY = "message";
	
	public static final String KEY_MESSAGE_ID = "messageId";
	public static final String KEY_MESSAGE_EXTRA = "messageExtraData";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The id comes from the clock and falls in 1 to 10000, so it is never 0; for example, a
		// time ending in 12345 ms gives 2345 + 1 = 2346.
		int notificationId = (int)(System.currentTimeMillis() % 10000) + 1;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			android.app.Notification.Builder builder = new android.app.Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(R.drawable.notification_icon_small);
			android.app.Notification notification = builder.build();
			startForeground(notificationId, notification);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String id = intent.getStringExtra(KEY_MESSAGE_ID);
		String message = intent.getStringExtra(KEY_MESSAGE);
		String messagesExtra = intent.getStringExtra(KEY_MESSAGE_EXTRA);
		Utils.Log.i(TAG, "onHandleIntent - Got Message:/nid: " + id + "/nmessage: "
				+ message + "/n" + "is_extra: " + messagesExtra);

		DownloadPushData downloadPush = new DownloadPushData(this);
		downloadPush.execute(	message,
								id,
								messagesExtra,
								getString(R.string.app_id));
		
		// Not sticky, so if the process is killed the system does not restart the service with a
		// null intent.
		return START_NOT_STICKY;
	}
}
