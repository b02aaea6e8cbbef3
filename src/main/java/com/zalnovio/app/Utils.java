/*
 * Static helpers in nested classes: log wrappers over android.util.Log, a blank-string test and
 * date parsing. Navigation hands action URIs to other apps or opens a URL in ConduitFragAct, and
 * UI tints progress bars, scales by density and opens a share chooser. Usages builds analytics
 * records and passes them to the injected IAnalytics.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.SocialInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public final class Utils
{
	private Utils()
	{
	}

	public static final class Log
	{
		private static final String TAG = "Zalnovio";

		public static boolean isLoggable()
		{
			// Checks the fixed "Zalnovio" tag at DEBUG, whatever tags the other methods are given.
			return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
		}

		public static void v(String tag, String message)
		{
			android.util.Log.v(tag, message);
		}

		public static void d(String tag, String message)
		{
			android.util.Log.d(tag, message);
		}

		public static void i(String tag, String message)
		{
			android.util.Log.i(tag, message);
		}

		public static void w(String tag, String message, Throwable throwable)
		{
			android.util.Log.w(tag, message, throwable);
		}

		public static void e(String tag, String message)
		{
			// String.valueOf makes a null message log as the text "null".
			android.util.Log.e(tag, String.valueOf(message));
		}

		public static void e(String tag, String message, Throwable throwable)
		{
			android.util.Log.e(tag, message, throwable);
		}
	}

	public static final class Strings
	{
		public static boolean isBlankString(String text)
		{
			// Whitespace-only counts as blank: "  " trims to "" and gives true.
			return text == null || text.trim().length() == 0;
		}
	}

	public static final class DateTime
	{
		public static long dateToLong(String format, String date)
		{
			try
			{
				// Locale.US keeps month and day names parseable on any device language.
				return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
			}
			catch (ParseException e)
			{
				Log.w("DateTime", "dateToLong - cannot parse " + date, e);
				// 0 is the failure value, which is also the epoch.
				return 0;
			}
		}
	}

	public static final class Navigation
	{
		/**
		 * Hands dial, message, mail, store and map links to other apps.
		 * @return true when the url was handled here
		 */
		public static boolean handleActionUri(String url, WebView webView, Fragment fragment)
		{
			// The lower-cased copy is only for prefix tests; the original url goes into the Uri,
			// so "TEL:5" dials "TEL:5".
			String lowered = url.toLowerCase(Locale.US);
			Intent intent = null;
			if (lowered.startsWith("tel:"))
			{
				// ACTION_DIAL only fills in the dialer; it does not place the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			}
			else if (lowered.startsWith("sms:") || lowered.startsWith("mms:") || lowered.startsWith("mailto:"))
			{
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			}
			else if (lowered.startsWith("market:") || lowered.startsWith("https://play.google.com")
					|| lowered.startsWith("geo:"))
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			if (intent == null)
			{
				// Any other scheme is left for the caller to handle.
				return false;
			}
			startActivity(fragment, intent);
			return true;
		}

		/** Starts the intent's app; when there is none, the link does nothing. */
		public static void startActivity(Fragment fragment, Intent intent)
		{
			try
			{
				fragment.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				// A missing handler is only logged, so the link silently does nothing.
				Log.w("Navigation", "No app opens " + intent.getData(), e);
			}
		}

		public static void openInternalBrowser(Context context, String url, boolean withHeader, String title, String itemId)
		{
			// ConduitFragAct.showPage turns the url extra into a web module page.
			Intent intent = new Intent(context, ConduitFragAct.class).putExtra(ConduitFragAct.EXTRA_URL, url);
			if (!(context instanceof Activity))
			{
				// Starting an activity from a non-activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	public static final class UI
	{
		public static void setProgressBarProgressColor(ProgressBar progressBar, int color)
		{
			// Color 0 means "no colour", the same value IAppData.getColor returns for a missing
			// one.
			if (progressBar != null && color != 0)
			{
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
				progressBar.setProgressTintList(ColorStateList.valueOf(color));
			}
		}

		public static void openShareIntent(SocialInfo socialInfo, String title, Activity activity,
				JSONObject translationOverride, String itemId)
		{
			Intent send = new Intent(Intent.ACTION_SEND)
					.setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, socialInfo.getUrl());
			activity.startActivity(Intent.createChooser(send, title));
		}

		public static Bitmap scaleBitmapDensity(Bitmap bitmap)
		{
			// Both sides are scaled the same way: 100x50 at density 2.0 becomes 200x100, with
			// filtering.
			return Bitmap.createScaledBitmap(bitmap, scaleFromDensity(bitmap.getWidth()),
					scaleFromDensity(bitmap.getHeight()), true);
		}

		public static int scaleFromDensity(int pixels)
		{
			// Uses the system display density and rounds: 15 px at 1.5 is 22.5, which becomes 23.
			return Math.round(pixels * Resources.getSystem().getDisplayMetrics().density);
		}
	}

	public static final class Usages
	{
		private static final int ACTION_ITEM_VIEW = 1;
		private static final int ACTION_GET_DIRECTION = 2;

		public static void sendGetDirectionUsage()
		{
			send(new AnalyticsBuilderObject.Builder().action(ACTION_GET_DIRECTION).build());
		}

		public static void sendItemViewUsage(String itemId, boolean internal, String title, String url)
		{
			send(new AnalyticsBuilderObject.Builder().action(ACTION_ITEM_VIEW).itemId(itemId).url(url).build());
		}

		private static void send(AnalyticsBuilderObject record)
		{
			// Every usage goes through the IAnalytics registered in the injector.
			Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(record);
		}
	}
}
