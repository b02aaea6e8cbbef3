/*
 * Receives push broadcasts and hands each intent to GCMIntentService as queued job work under job
 * id 1000, then reports RESULT_OK to the sender.
 */
package com.zalnovio.app.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.app.Utils;

/**
 * This class will catch all push notification events and
 * dispatch them to GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Utils.Log.i("GCMBroadcastReceiver", "onReceive");
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		GCMIntentService.enqueueWork(context, comp, 1000, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
