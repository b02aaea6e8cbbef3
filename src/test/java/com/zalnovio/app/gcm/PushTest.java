/*
 * Tests push messages end to end. A broadcast starts GCMIntentService, which reads the message id,
 * fetches the push data from a LocalServer through the PUSH_DATA_GET template, and may start
 * ShowNotificationService. The tests check the posted notification and its picture and button, the
 * in-app part stored for later or shown at once when an activity is open, that pushes turned off
 * do nothing, and the usage report sent when the push is opened. setUp clears the handler's main
 * activity so that every push starts in the background unless a test opens an activity.
 */
package com.zalnovio.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.content.DialogInterface;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalServer;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.R;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private final Application mApp = RuntimeEnvironment.getApplication();
	private LocalServer mServer;
	private ShowNotificationService mShown;

	@Before
	public void startServer() throws Exception
	{
		NotificationHandler.getInstance().setMainActivity(null);
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// A 40x20 picture, so the notification's big picture can be checked by its width.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		mServer = new LocalServer().serve("/pic.png", 200, picture.toByteArray());
		// {$PushOpen} is a translation key that resolves to "Open"; the action opens page 1, the
		// app view.
		String button = "'buttons': [{'title': '{$PushOpen}', 'actions': [{'page': 1}]}]";
		// The path matches PUSH_DATA_GET after {appId} and {messageId} are filled, with 77 as the
		// message id sent by receivePush.
		mServer.serve("/push/882953fad6be44209821362d1ea4785b/77", ("{'center': {'title': 'Sale', 'text': 'Half price',"
				+ "'imageUrl': '{server}/pic.png', 'defaultAction': {'url': 'http://www.zalnovio.example/d'}, " + button + "}, 'inApp': {'title': 'Sale now', 'text': 'Come in', " + button + "}}")
				.replace("{server}", mServer.url("")));
		mServer.useAppData("{'translations': {'PushOpen': 'Open'}, 'services': {'PUSH_DATA_GET': '{server}/push/{appId}/{messageId}',"
				+ "'USAGE_POST': '{server}/usage/{appId}'}, 'pages': [{'type': 'webmodule', 'url': 'http://www.zalnovio.example/'},"
				+ "{'type': 'appview', 'url': 'file:///android_asset/a.html'}]}");
	}

	@After
	public void stopServer()
	{
		mServer.close();
	}

	private ServiceController<GCMIntentService> receivePush() throws Exception
	{
		// Sent with the app's package as category and extras message, id and is_extra; is_extra
		// "true" is what leads to the push data fetch.
		mApp.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
				.putExtra("message", "Sale").putExtra("id", "77").putExtra("is_extra", "true"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast receiver only queues the service start, so the test builds
		// GCMIntentService from that intent and runs its command itself.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class,
				shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
		// Waiting until the service stops itself ensures the fetch and any follow-up start have
		// finished before the next service is looked up.
		LocalServer.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Intent show = shadowOf(mApp).getNextStartedService();
		if (show != null)
		{
			// ShowNotificationService is started only for some pushes, so it is run only when
			// queued, and kept so tests can read its foreground notification.
			mShown = Robolectric.buildService(ShowNotificationService.class, show).create().startCommand(0, 1).get();
		}
		return service;
	}

	private android.app.Notification postedNotification() throws Exception
	{
		receivePush();
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.waitFor(() -> shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID) != null);
		return shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
	}

	@Test
	public void backgroundPushPostsNotificationAndStoresInApp() throws Exception
	{
		android.app.Notification notification = postedNotification();
		assertEquals("Sale", notification.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("Half price", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
		assertEquals(40, ((Bitmap) notification.extras.getParcelable(android.app.Notification.EXTRA_PICTURE)).getWidth());
		assertEquals("Open", notification.actions[0].title);
		// The in-app part is stored under "notification_inapp" while no activity is open, with the
		// message id under its own key.
		assertTrue(PreferencesWrapper.getStringValue("notification_inapp").contains("Sale now"));
		assertEquals("77", PreferencesWrapper.getStringValue(ShowNotificationService.KEY_MESSAGE_ID));
		android.app.Notification foreground = shadowOf(mShown).getLastForegroundNotification();
		// The foreground notification must name a channel that exists, and carry a small icon.
		assertNotNull(((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(foreground.getChannelId()));
		assertNotNull(foreground.getSmallIcon());
	}

	@Test
	public void storedInAppShowsOnceOnStartAndClearsItsNotification() throws Exception
	{
		postedNotification();
		Robolectric.buildActivity(ConduitFragAct.class).setup();
		Robolectric.buildActivity(ConduitFragAct.class).setup();
		// Two starts show one dialog, so the stored in-app message is shown only once.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("Sale now", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Showing the in-app message also removes the posted notification.
		assertNull(shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID));
	}

	@Test
	public void plainPushIsTheTextOfBothPartsUnderTheAppName() throws Exception
	{
		// is_extra "false" makes this a plain push: no server request, the app name as title and
		// the message as the text of both the notification and the stored in-app part.
		new DownloadPushData(mApp).execute("Hello", "5", "false", "id");
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.waitFor(() -> shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID) != null);
		android.app.Notification notification = shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
		assertEquals("Zalnovio", notification.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
		assertTrue(PreferencesWrapper.getStringValue("notification_inapp").contains("\"text\":\"Hello\""));
		assertTrue(mServer.requests.isEmpty());
	}

	@Test
	public void foregroundPushShowsInAppDialog() throws Exception
	{
		// With an activity open, the push shows its in-app dialog at once and stores nothing.
		Robolectric.buildActivity(ConduitFragAct.class).setup();
		receivePush();
		LocalServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale now", shadowOf(dialog).getTitle().toString());
		assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertNull(PreferencesWrapper.getStringValue("notification_inapp"));
	}

	@Test
	public void pushesTurnedOffPostNothing() throws Exception
	{
		// With this preference off, the push starts no further service and sends no request.
		android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("set_push_notification", false).commit();
		receivePush();
		assertNull(shadowOf(mApp).peekNextStartedService());
		assertTrue(mServer.requests.isEmpty());
	}

	@Test
	public void notificationAndButtonOpenTheirPagesAndReportThePush() throws Exception
	{
		android.app.Notification notification = postedNotification();
		// The button's and the notification's PendingIntents keep the intents they would start;
		// opening them in new activities shows page 1 and the default action's URL.
		Intent open = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class, open).setup().get();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof AppWebViewFragment);
		open = shadowOf(notification.contentIntent).getSavedIntent();
		activity = Robolectric.buildActivity(ConduitFragAct.class, open).setup().get();
		assertEquals("http://www.zalnovio.example/d", shadowOf((WebView) activity.findViewById(R.id.web_module_web_view)).getLastLoadedUrl());
		// Opening through the notification posts a usage report to the USAGE_POST template with
		// action 3 and the message id.
		LocalServer.waitFor(() -> mServer.requests.contains("POST /usage/882953fad6be44209821362d1ea4785b {\"action\":3,\"pushMessageId\":\"77\"}"));
	}
}
