/*
 * Hosts a Cordova web view inside a page fragment and serves as the CordovaInterface that its
 * plugins talk to. onCreateView builds the engine from the preferences parsed out of config.xml,
 * configures the underlying SystemWebView, initializes Cordova with the plugin entries and
 * installs a client that filters link taps. A URL passed to setArgUrl is loaded at once if the web
 * view exists; otherwise it waits in mInitialUrl until onViewCreated loads it. Pause, resume and
 * destroy are forwarded to the Cordova web view, and resume also schedules repaints.
 */
package com.zalnovio.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.Utils;
import com.zalnovio.app.cplugins.AppManager;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class AppWebViewFragment extends ConduitFragment implements CordovaInterface {

	protected CordovaPreferences preferences;
    /**
     * Cached pool that getThreadPool hands to Cordova plugins for background work; threads are
     * created on demand and reused.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

	private CordovaWebView mCordovaWebView;
	/**
	 * Pending URL. It is non-null only between a setArgUrl call made before the web view exists
	 * and the onViewCreated call that loads it.
	 */
	private String mInitialUrl = null;
    private Activity mActivity;
    /**
     * Read in buildActions to decide whether a refresh button is added, so it must be set before
     * that runs.
     */
    private boolean mHasRefreshButton = false;

    /**
     * When the web view already exists the URL loads now, and the pending value is cleared so
     * onViewCreated does not load it a second time.
     */
    public void setArgUrl(String pageUrl){
    	mInitialUrl = pageUrl;
    	if(mCordovaWebView != null){
	    	mCordovaWebView.loadUrl(mInitialUrl);
	    	mInitialUrl = null;
    	}
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Kept so that onCreateView can parse config.xml against the attached activity.
    	mActivity = activity;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Restores the interface's saved state before the plugin manager is handed to it further
    	// down.
    	CordovaInterfaceImpl _cordovaInterface = new CordovaInterfaceImpl(getActivity());
        if (savedInstanceState != null) {
            _cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
		// createEngine picks the engine from the parsed preferences; the casts below to
		// SystemWebView and SystemWebViewEngine rely on it being the system engine.
		mCordovaWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), parser.getPreferences()));

    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    	SystemWebView view = (SystemWebView) mCordovaWebView.getView();
    	view.setLayoutParams(params);
		// A transparent background lets the fragment's container show through until the page
		// paints.
		view.setBackgroundColor(Color.TRANSPARENT);

		if (DeviceSettings.isKindle())
		{
		    // On devices flagged by DeviceSettings, this view draws in software instead of using
		    // hardware layers.
		    view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}

		WebSettings settings = view.getSettings();

		String packageName = getActivity().getApplicationContext().getPackageName();

		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Database files go under the app's private data directory, which is built from the
		// package name.
		settings.setDatabasePath("/data/data/" + packageName + "/databases/");
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    /* on old platforms, keep the web view focused when it is touched */
		    view.requestFocus(View.FOCUS_DOWN);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Only down and up events request focus. Returning false leaves every event to
					// the web view's own handling, so scrolling and clicks still work.
					switch(e.getAction()){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if(!v.hasFocus()){
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
		}

		// Init wires the engine, plugin entries and preferences together, and it has to come
		// before the plugin manager is read on the next line.
		if(!mCordovaWebView.isInitialized()){
			mCordovaWebView.init(_cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		}

		// Gives the interface the plugin manager so it can route results and restored state to
		// plugins.
		_cordovaInterface.onCordovaInit(mCordovaWebView.getPluginManager());

		// Set after init so this client takes the place of the one the engine installed, which
		// adds the tap filter in shouldOverrideUrlLoading.
		view.setWebViewClient(new AppViewWebModuleClient((SystemWebViewEngine) mCordovaWebView.getEngine()));

		return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads a URL that arrived through setArgUrl before the view was created.
        if(mInitialUrl != null){
        	mCordovaWebView.loadUrl(mInitialUrl);
        	mInitialUrl = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any failure during teardown is swallowed. The finally block always drops the reference,
        // so later lifecycle calls see null and skip the web view.
        try {
            mCordovaWebView.handleDestroy();
        } catch (Throwable e) {

        }finally{
        	mCordovaWebView = null;
        }

    }

    @Override
    public void onPause() {
    	super.onPause();
    	if(mCordovaWebView != null){
    	    mCordovaWebView.handlePause(true);
    	}

    }

    @Override
    public void onResume() {
    	super.onResume();
    	if(mCordovaWebView != null){
    	    mCordovaWebView.handleResume(true);
    	}
    	// Every resume schedules the delayed repaints in rerender.
    	rerender();
    }

    /**
     * Runs only while the fragment is visible. The same invalidate task is posted three times: at
     * once, after 1 s and after 2 s. Each run checks the field again, so a run after onDestroyView
     * has nulled it does nothing.
     */
    public void rerender() {
		if (mCordovaWebView != null && isVisible()) {
            Runnable invalidateCanvasRunnable = new Runnable() {

                @Override
                public void run() {
                    if (mCordovaWebView != null) {
                        mCordovaWebView.getView().invalidate();
                    }
                }
            };

            View webView = mCordovaWebView.getView();
            webView.post(invalidateCanvasRunnable);
            webView.postDelayed(invalidateCanvasRunnable, 1000);
            webView.postDelayed(invalidateCanvasRunnable, 2000);
		}
    }

    /**
     * Drops quick repeated taps on one link and lets Utils.Navigation handle app-action URLs
     * before Cordova's default URL handling.
     */
    private class AppViewWebModuleClient extends SystemWebViewClient {

		/**
		 * Time and URL of the last tap that went on to normal loading. Consumed taps do not update
		 * them.
		 */
		private long mPrevPressedTime = 0;
		private String mPrevPressedLink = null;

        public AppViewWebModuleClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			long pressedTime = System.currentTimeMillis();
			// A repeated tap on the same link within 500 ms, or a link handled as an app action, is consumed here
			if ((url.equalsIgnoreCase(mPrevPressedLink) && pressedTime - mPrevPressedTime < 500)
					|| Utils.Navigation.handleActionUri(url, view, AppWebViewFragment.this)) {
				return true;
			}
			// Only taps that pass through are recorded. With taps on one link at 1000, 1300 and
			// 1600 ms, the second is dropped after 300 ms, and the third loads because it is
			// measured against 1000 (600 ms).
			mPrevPressedTime = pressedTime;
			mPrevPressedLink = url;
			return super.shouldOverrideUrlLoading(view, url);
        }

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    }

    @Deprecated
    public void cancelLoadUrl() {

    }

    @Override
    @Deprecated
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return this.getActivity();
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
            int requestCode) {

    }

    public ExecutorService getThreadPool() {
        return this.mThreadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Guards against the null that onDestroyView sets, so destroy handling runs here only if
        // the view was never torn down.
        if(mCordovaWebView != null){
            mCordovaWebView.handleDestroy();
        }
        super.onDestroy();
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String [] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
    
    public void setHasRefreshButton(boolean hasRefresh){
    	mHasRefreshButton = hasRefresh;
    }

    @Override
    protected void buildActions(IPageEnvironment pageEnvironment) {
    	super.buildActions(pageEnvironment);

		// Adds the refresh action only when setHasRefreshButton(true) was called before the
		// actions were built.
		if(mHasRefreshButton){
			AppManager.addRefreshButton();
		}
    }
}
