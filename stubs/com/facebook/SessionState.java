/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): a session's state.
 */
package com.facebook;

public enum SessionState
{
	OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened()
	{
		return this == OPENED;
	}
}
