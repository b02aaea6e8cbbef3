/*
 * Stand-in for the Android support library's JobIntentService: enqueueWork starts
 * the service with the work, and onHandleWork runs off the main thread.
 */
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

public abstract class JobIntentService extends Service
{
	public static void enqueueWork(Context context, ComponentName component, int jobId, Intent work)
	{
		context.startService(new Intent(work).setComponent(component));
	}

	protected abstract void onHandleWork(Intent intent);

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				onHandleWork(intent);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
