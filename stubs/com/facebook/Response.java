/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the answer to a request.
 */
package com.facebook;

/**
 * Empty here; the SDK's Response carries the result and any error.
 */
public class Response
{
}
