/*
 * Stand-in for the Android support library's NotificationCompat: the builder and
 * the two styles hand on to the platform's android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder mBuilder;

		@SuppressWarnings("deprecation")
		public Builder(Context context)
		{
			// Every setter passes straight to the platform builder, so what it supports depends on
			// the running Android version, unlike the support library builder, which adapts to
			// older versions.
			mBuilder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title)
		{
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence ticker)
		{
			mBuilder.setTicker(ticker);
			return this;
		}

		public Builder setWhen(long when)
		{
			mBuilder.setWhen(when);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound)
		{
			mBuilder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(Style style)
		{
			mBuilder.setStyle(style.mStyle);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon)
		{
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			mBuilder.setSmallIcon(icon);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder addAction(int icon, CharSequence title, PendingIntent intent)
		{
			mBuilder.addAction(icon, title, intent);
			return this;
		}

		public Builder setChannelId(String channelId)
		{
			// The platform builder has setChannelId only from API 26 on, while the support
			// library's version ignores the id on older versions.
			mBuilder.setChannelId(channelId);
			return this;
		}

		public Notification build()
		{
			return mBuilder.build();
		}
	}

	public abstract static class Style
	{
		final Notification.Style mStyle;

		Style(Notification.Style style)
		{
			mStyle = style;
		}
	}

	public static class BigPictureStyle extends Style
	{
		public BigPictureStyle()
		{
			super(new Notification.BigPictureStyle());
		}

		public BigPictureStyle bigPicture(Bitmap picture)
		{
			((Notification.BigPictureStyle) mStyle).bigPicture(picture);
			return this;
		}

		public BigPictureStyle bigLargeIcon(Bitmap icon)
		{
			((Notification.BigPictureStyle) mStyle).bigLargeIcon(icon);
			return this;
		}

		public BigPictureStyle setSummaryText(CharSequence text)
		{
			((Notification.BigPictureStyle) mStyle).setSummaryText(text);
			return this;
		}
	}

	public static class BigTextStyle extends Style
	{
		public BigTextStyle()
		{
			super(new Notification.BigTextStyle());
		}

		public BigTextStyle bigText(CharSequence text)
		{
			((Notification.BigTextStyle) mStyle).bigText(text);
			return this;
		}
	}
}
