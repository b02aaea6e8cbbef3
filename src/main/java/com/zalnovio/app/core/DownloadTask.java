/*
 * Downloads a URL on an AsyncTask. doInBackground streams the body into a ".part" file in the
 * cache directory, then renames it to a name built from the URL's hash. onProgressUpdate and
 * onPostExecute report to the current DownloadListener. Each task registers itself in a static map
 * by URL, so other code can find a running download through getTaskForURL and attach a listener;
 * onPostExecute removes the entry. The Context comes from the Injector, so ConduitApp must have
 * registered it first.
 */
package com.zalnovio.app.core;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnovio.app.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a URL to a file in the app's cache, reusing a cached file unless told to override it.
 */
public class DownloadTask extends AsyncTask<String, Integer, File>
{
	private static final String TAG = "DownloadTask";
	/**
	 * Every access synchronizes on the map itself, because doInBackground writes it from a worker
	 * thread and the other methods run on other threads.
	 */
	private static final Map<String, DownloadTask> sRunningTasks = new HashMap<String, DownloadTask>();

	private final boolean mOverride;
	private String mUrl;
	/**
	 * volatile so that a listener set from another thread is seen when progress is delivered.
	 */
	private volatile DownloadListener mDownloadListener;

	public interface DownloadListener
	{
		void onDownloadStarted();

		void onDownloadProgress(int progress);

		/**
		 * @param file the downloaded file, null when the download failed
		 */
		void onDownLoadCompleted(File file);
	}

	public DownloadTask(boolean override)
	{
		mOverride = override;
	}

	public static DownloadTask getTaskForURL(String url)
	{
		synchronized (sRunningTasks)
		{
			return sRunningTasks.get(url);
		}
	}

	public DownloadListener getDownloadListener()
	{
		return mDownloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener)
	{
		mDownloadListener = downloadListener;
	}

	@Override
	protected File doInBackground(String... urls)
	{
		mUrl = urls[0];
		synchronized (sRunningTasks)
		{
			sRunningTasks.put(mUrl, this);
		}
		Context context = Injector.getInstance().inject(Context.class);
		// The same URL always maps to the same name: "download_" plus the hex of mUrl.hashCode(),
		// e.g. a hash of 255 gives download_ff.
		File file = new File(context.getCacheDir(), "download_" + Integer.toHexString(mUrl.hashCode()));
		if (file.exists() && !mOverride)
		{
			return file;
		}
		// Called with no values, which onProgressUpdate treats as the start signal.
		publishProgress();
		// Writing to a separate file keeps a half-finished download from ever sitting under the
		// final name that the exists check reuses.
		File partFile = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Utils.Log.i(TAG, "doInBackground - " + mUrl + " answered " + connection.getResponseCode());
				return null;
			}
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try
			{
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int read = in.read(buffer); read != -1; read = in.read(buffer))
				{
					out.write(buffer, 0, read);
					done += read;
					// getContentLength gives -1 when the server sends no length, and progress is
					// then skipped. Otherwise, e.g., 4096 of 8192 bytes gives 50.
					if (length > 0)
					{
						publishProgress((int) (done * 100 / length));
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			return partFile.renameTo(file) ? file : null;
		}
		catch (IOException e)
		{
			Utils.Log.w(TAG, "doInBackground - cannot download " + mUrl, e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Reports the start when no percentage is given, else the progress.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		DownloadListener listener = mDownloadListener;
		if (listener == null)
		{
			return;
		}
		if (progress.length == 0)
		{
			listener.onDownloadStarted();
		}
		else
		{
			listener.onDownloadProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(File file)
	{
		synchronized (sRunningTasks)
		{
			sRunningTasks.remove(mUrl);
		}
		if (mDownloadListener != null)
		{
			mDownloadListener.onDownLoadCompleted(file);
		}
	}
}
