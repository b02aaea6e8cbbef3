/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the signed-in user.
 */
package com.facebook.model;

/**
 * Three getters here; the SDK's GraphUser also has more fields and setters.
 */
public interface GraphUser
{
	String getId();

	String getName();

	String getLink();
}
