/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the "me" request
 * answers, on the main thread, the stand-in user of an open session.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	private final Session mSession;
	private final GraphUserCallback mCallback;

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback)
	{
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback);
	}

	/**
	 * The stand-in user answers every field, so the fields asked for change nothing.
	 */
	public void setParameters(Bundle parameters)
	{
	}

	public static void executeBatchAsync(final Request... requests)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (Request request : requests)
				{
					request.mCallback.onCompleted(request.mSession.isOpened() ? STAND_IN_USER : null, new Response());
				}
			}
		});
	}

	private static final GraphUser STAND_IN_USER = new GraphUser()
	{
		@Override
		public String getId()
		{
			return "100000000000001";
		}

		@Override
		public String getName()
		{
			return "Stand-in User";
		}

		@Override
		public String getLink()
		{
			return "https://www.facebook.com/100000000000001";
		}
	};
}
