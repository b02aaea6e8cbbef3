/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt). Opening a session
 * fails when no application id is set; otherwise it opens at once with a new access
 * token for a stand-in user, granted the permissions asked for.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
	private static Session sActiveSession;

	private final String mAccessToken = UUID.randomUUID().toString();
	private final List<String> mPermissions = new ArrayList<String>();

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = permissions;
		}
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback)
	{
		String applicationId = Settings.getApplicationId();
		if (applicationId == null || applicationId.trim().length() == 0)
		{
			sActiveSession = null;
			callback.call(null, SessionState.CLOSED_LOGIN_FAILED, new IllegalStateException("No application id"));
			return null;
		}
		sActiveSession = new Session();
		sActiveSession.mPermissions.addAll(permissions);
		callback.call(sActiveSession, SessionState.OPENED, null);
		return sActiveSession;
	}

	public boolean isOpened()
	{
		return this == sActiveSession;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public List<String> getPermissions()
	{
		return mPermissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		mPermissions.addAll(request.mPermissions);
	}
}
