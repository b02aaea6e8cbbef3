/*
 * Runs on an AsyncTask. doInBackground loads the center part's image and the app's notification
 * icon off the UI thread into a map. onPostExecute then passes that map, with the same part, to
 * NotificationHandler. A bitmap that fails to load is left out of the map rather than stored as
 * null.
 */
package com.zalnovio.app.gcm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnovio.app.utils.ImageLoader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the images of a notification center part, keyed by their URL (the app's
 * notification icon by "drawable/notification_icon"), then displays the notification.
 */
public class DownloadNotificationImages extends AsyncTask<Notification.NotificationCenter, Void, Map<String, Bitmap>>
{
	private static final String NOTIFICATION_ICON = "drawable/notification_icon";

	private final Context mContext;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask always runs afterwards.
	 */
	private Notification.NotificationCenter mCenter;

	public DownloadNotificationImages(Context context)
	{
		mContext = context;
	}

	@Override
	protected Map<String, Bitmap> doInBackground(Notification.NotificationCenter... centers)
	{
		mCenter = centers[0];
		Map<String, Bitmap> images = new HashMap<String, Bitmap>();
		String imageUrl = mCenter.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl))
		{
			Bitmap image = ImageLoader.getInstance().syncLoadImage(imageUrl);
			if (image != null)
			{
				images.put(imageUrl, image);
			}
		}
		Resources res = mContext.getResources();
		// getIdentifier returns 0 when the app ships no such drawable, and the icon is then
		// skipped.
		int iconId = res.getIdentifier(NOTIFICATION_ICON, null, mContext.getPackageName());
		Bitmap icon = iconId == 0 ? null : BitmapFactory.decodeResource(res, iconId);
		if (icon != null)
		{
			images.put(NOTIFICATION_ICON, icon);
		}
		return images;
	}

	@Override
	protected void onPostExecute(Map<String, Bitmap> images)
	{
		NotificationHandler.getInstance().displayCenterNotification(mContext, mCenter, images);
	}
}
