package com.zalnovio.app.core.services.override;

import android.content.Context;

import com.zalnovio.app.core.services.CallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * A call of one service of the service map, or of mOverrideUrl when that is set.
 */
public abstract class ServiceExecutor
{
	protected final String mOverrideUrl;

	public ServiceExecutor(Context context, String serviceName, JSONObject getParams, Map<String, Object> postParams,
			String overrideUrl, Map<String, String> headers, Integer timeout)
	{
		mOverrideUrl = overrideUrl;
	}

	/**
	 * The result or error arrives through resultCallback. The Facebook tests wait on the main
	 * looper for it, so it can come after this call returns.
	 */
	public abstract void executeService(CallBack<JSONObject> resultCallback, boolean ignoreEmptyResponse);

	/**
	 * @return the key the service's result is cached under
	 */
	public abstract String getCacheKey();
}
