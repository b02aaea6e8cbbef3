/*
 * Reports a call's outcome: success with its result, or fail with error text.
 */
package com.zalnovio.app.core.services;

public interface CallBack<T>
{
	void success(T result);

	void fail(String error);
}
