/*
 * Posts push notifications to the notification center or forwards their in-app part to the running
 * app. handleNotification chooses the path by whether setMainActivity has registered an activity.
 * Without one, it starts DownloadNotificationImages for the center part and saves the in-app part
 * as JSON in preferences. With one, it broadcasts the in-app part inside the package.
 * displayCenterNotification turns center data and downloaded bitmaps into a system notification
 * with a style, icons, sound and buttons. A lazily created singleton holds the activity reference
 * that these calls share.
 */
package com.zalnovio.app.gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * This class will handle the push notifications of GCM.
 */
public class NotificationHandler
{
	private static final String TAG = "NotificationHandler";
	
	public static final String RICH_PUSH_BUTTON_ACTIONS_MAIN_KEY = "richPushButtonActionsMainKey";
	public static final String KEY_NOTIFICATION_ACTIONS = "notificationActions";
	
	/**
	 * Every center notification is posted under this one id with no tag, so a new one replaces the
	 * one before it.
	 */
	public static final int NOTIFICATION_ID = 0;
	
	public static final String IN_APP_DATA   = "inAppData";
	public static final String ACTION        = "gotNotification";
	
	private static NotificationHandler instance = null;
	
	/**
	 * Set by setMainActivity. Whether it is null is the only thing handleNotification uses to
	 * choose its path.
	 */
	private Activity mainActivity;

	protected NotificationHandler(){}

	/**
	 * Created on the first call and reused after that.
	 */
	public static NotificationHandler getInstance()
	{
		if (instance == null)
		{
			instance = new NotificationHandler();
		}
		return instance;
	}
	
	public void removeNotificationFromNotificationCenter(Context context, String tag, int id)
	{
		Utils.Log.i(TAG, "removeNotificationFromNotificationCenter - removing notification from notification center");
		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel matches both tag and id; center notifications here are posted with a null tag and
		// id 0.
		notifMan.cancel(tag, id);
	}
	/**
	 * Without a main activity, shows the center part and stores the in-app part;
	 * otherwise shows the in-app part right away.
	 */
	@SuppressWarnings("deprecation")
	public void handleNotification(Context context, Notification.NotificationCenter center, Notification.InApp inApp)
	{
		Utils.Log.i(TAG, "handleNotification - displaying notification");
		if (mainActivity == null)
		{
			Utils.Log.i(TAG, "handleNotification - application is on foreground.");
			if(center != null)
			{
				Utils.Log.i(TAG, "handleNotification - downloading notification center images.");
				/* download all the images */
				DownloadNotificationImages  imagesDownloader = new DownloadNotificationImages(context);
				imagesDownloader.execute(center);
				
				// Flags the in-app part as shown in the center before it is stored below.
				if(inApp != null)
					inApp.setNotificationDisplayedInCenter(true);
			}
			
			if(inApp != null)
			{
				Utils.Log.i(TAG, "handleNotification - saving in app notification data.");
				JSONObject inAppObject = inApp.toJson(null);
				if(inAppObject != null)
				{
					// Initializes the preferences wrapper with this context before writing,
					// because this path runs when no main activity is registered.
					PreferencesWrapper.init(context);
					String inAppString = inAppObject.toString();
					// One key holds the pending in-app notification, so a newer one overwrites an
					// earlier one.
					PreferencesWrapper.saveString("notification_inapp", inAppString, true);
				}
			}
		}
		else
		{
			Utils.Log.i(TAG, "handleNotification - application is on foreground.");
			
			if(inApp != null)
				displayNotificationFragmentDialog(context, inApp);
		}
	}

	/**
	 * Displays the notification from data in <code>center</code>.
	 */
	public void displayCenterNotification(Context context, 
										  Notification.NotificationCenter center,
										  Map<String, Bitmap> images)
	{
		if (center != null)
		{
			Utils.Log.i(TAG, "displayCenterNotification - building notification");

			//Notification data
			String title = center.getTitle();
			String body = center.getText();
			String packageName = context.getPackageName();
			Resources res = context.getResources();
			//Posting time, also seeds the request code of the content intent
			long id = System.currentTimeMillis();

			//Set title
			if (TextUtils.isEmpty(title))
			{
				// An empty or null title falls back to the app name.
				title = context.getString(R.string.app_name);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(title)
					.setWhen(id)
					.setContentText(body)
					.setTicker(body);

			//Set sound, if sent
			int soundId = 0;
			if(!TextUtils.isEmpty(center.getSound()))
			{
				// The sound name is looked up as a raw resource. An unknown name yields 0, which
				// leaves the sound unset and later switches on the default sound.
				soundId = res.getIdentifier(center.getSound(), "raw", packageName);

				if (soundId != 0)
				{
					builder.setSound(Uri.parse("android.resource://" + packageName + "/" + soundId));
				}
			}
			
			//Push actions for main action
			Intent notificationIntent = new Intent(context, ConduitFragAct.class);
			if(center.getDefaultAction() != null)
			{
			    notificationIntent.setAction(RICH_PUSH_BUTTON_ACTIONS_MAIN_KEY);
			    notificationIntent.putExtra(KEY_NOTIFICATION_ACTIONS, center.getDefaultAction());
			}
			// The request code comes from a Random seeded with the posting time, so posts at
			// different milliseconds get different pending intents. FLAG_UPDATE_CURRENT replaces
			// the extras only when the code matches.
			PendingIntent notIntent = PendingIntent.getActivity(context,
			        new Random(id).nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			builder.setContentIntent(notIntent);

			int smallIconId = 0;

			String imageUrl = center.getImageUrl();
			// The big-picture layout is used only when an image URL was given and its bitmap is
			// among the downloaded images; otherwise the body is shown as expanded text.
			if(!TextUtils.isEmpty(imageUrl) && images.containsKey(imageUrl))
			{
				Utils.Log.i(TAG, "displayCenterNotification - Notification big image style");
				NotificationCompat.BigPictureStyle bigImageStyle = new NotificationCompat.BigPictureStyle()
						.bigPicture(images.get(imageUrl))
						.setSummaryText(body);
				
				// Besides image URLs, the map can hold icons under the keys
				// drawable/notification_icon and image_thumbnail.
				if(images.containsKey("drawable/notification_icon"))
					bigImageStyle.bigLargeIcon(images.get("drawable/notification_icon"));
				
				builder.setStyle(bigImageStyle);

				if(images.containsKey("image_thumbnail"))
				{
					builder.setLargeIcon(images.get("image_thumbnail"));
				}
				else
				{
					builder.setLargeIcon(images.get(imageUrl));
				}
				
				smallIconId = res.getIdentifier("drawable/notification_icon_small", null, packageName);
			}
			else
			{
				Utils.Log.i(TAG, "displayCenterNotification - Notification large text style");
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
				        .bigText(body);
				
				builder.setStyle(bigTextStyle);

				if(images.containsKey("drawable/notification_icon"))
				{
					builder.setLargeIcon(images.get("drawable/notification_icon"));
					smallIconId = res.getIdentifier("drawable/notification_icon_small", null, packageName);
				}
				else
				{
					// With no large icon, the regular notification icon serves as the small icon.
					smallIconId = res.getIdentifier("drawable/notification_icon", null, packageName);
				}
			}
			
			// If the chosen drawable does not exist, the app's icon drawable is the last fallback.
			if(smallIconId == 0)
			{
				smallIconId = res.getIdentifier("drawable/icon", null, packageName);
			}
			
			builder.setSmallIcon(smallIconId);


			int buttonCount = center.getButtonsCount();

			if(buttonCount > 0)
			{
				// Each button gets a random request code so that its pending intent, and the
				// action list it carries, stays separate from the others. FLAG_ONE_SHOT lets each
				// one fire once.
				Random r = new Random(System.currentTimeMillis());
				Utils.Log.i(TAG, "displayCenterNotification - Adding buttons. has " + buttonCount + " buttons");
				for(int i=0; i<buttonCount; ++i)
				{
					Notification.Button button = center.getButton(i);

					if(button != null)
					{
						Intent buttonIntent = new Intent(context, ConduitFragAct.class);
						buttonIntent.setAction(RICH_PUSH_BUTTON_ACTIONS_MAIN_KEY);
						buttonIntent.putParcelableArrayListExtra(KEY_NOTIFICATION_ACTIONS, button.getActions());

						PendingIntent buttonPendingIntent =
								PendingIntent.getActivity(context, r.nextInt(), buttonIntent,
										PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

						int actionIcon = 0;

						if(!TextUtils.isEmpty(button.getIconUrl()))
						{
							// The button icon name is resolved as a drawable and stays 0 when the
							// name is empty or unknown.
							actionIcon = res.getIdentifier("drawable/" + button.getIconUrl(), null, context.getPackageName());
						}

						String btnTitle = button.getTitle();

						if(TextUtils.isEmpty(button.getTitle()))
						{
							btnTitle = "";
						}

						// Titles go through the localization service, with an empty string
						// standing for a missing title.
						builder.addAction(actionIcon, Injector.getInstance().inject(ILocalization.class).getTranslatedString(btnTitle, null, null), buttonPendingIntent);
					}
				}
			}
			
			android.app.Notification n = null;
			
			NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// From Android O a notification must name a channel; creating a channel with an
			// existing id does not add a second one, so it is created on every post.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notMgr != null)
            {
				String notificationChannelId = "como_notification_01";
				NotificationChannel channel = new NotificationChannel(notificationChannelId
													   , "como_notification_manager"
													   , NotificationManager.IMPORTANCE_HIGH);
				n = builder.setChannelId(notificationChannelId).build();
				notMgr.createNotificationChannel(channel);
            }
            else if(notMgr != null)
            {
            	n = builder.build();
            }

			// When no custom sound was resolved, the device's default sound is added.
			if(soundId == 0)
				n.defaults |= android.app.Notification.DEFAULT_SOUND;

			// Auto-cancel removes the notification once it is tapped.
			n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

			notMgr.notify(NOTIFICATION_ID, n);
		}
		else
		{
			Utils.Log.i(TAG, "displayCenterNotification - no notification to display");
		}
	}


	/**
	 * Broadcasts the in-app notification to the running app.
	 */
	private void displayNotificationFragmentDialog(Context context, Notification.InApp inApp)
	{
		Utils.Log.i(TAG, "displayNotificationFragmentDialog - displaying in app notification.");
		Intent intent = new Intent();
		intent.setAction(ACTION);
		// Limiting the broadcast to this package keeps it within the app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra(IN_APP_DATA, inApp);

		context.sendBroadcast(intent);
	}

	public void sendPushIndicationToAnalyticsIfHaveAny()
	{
		Utils.Log.i(TAG, "sendPushIndicationToAnalyticsIfHaveAny - sending usage report for message");
		
		String simplePushMessageID = PreferencesWrapper.getStringValue(ShowNotificationService.KEY_MESSAGE_ID);
		// Reports only when GCMIntentService has stored a message id; a null or empty id means
		// there is nothing to send.
		if (simplePushMessageID != null && simplePushMessageID.length() > 0)
		{
		  Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
                                                                                   .action(3)
                                                                                   .pushMessageId(simplePushMessageID)
                                                                                   .build());
		}
	}
	
    /**
     * Passing null sends handleNotification back to the store-for-later path.
     */
    public void setMainActivity(Activity activity)
    {
        mainActivity = activity;
    }
}
