/*
 * Shows a URL in a WebView inside a page fragment, in one of two modes fixed at creation: a
 * Cordova-backed view for one module type id, or the plain WebView from the layout. createFragment
 * stores the mode and a generated URL in the arguments, onCreate reads them back, and onCreateView
 * builds the view, applies shared settings, installs clients and starts loading. A loading pane
 * stays visible until a client's onPageFinished hides it. The fragment acts as the
 * CordovaInterface, but only the thread pool and the context are supplied; the other callbacks do
 * nothing or return null or false.
 */
package com.zalnovio.app.pages.webmodule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebModuleFragment extends ConduitFragment implements CordovaInterface
{
	/**
	 * Injected by WebModuleWebViewClient into each page that finishes loading in Cordova mode.
	 */
	private static final String PHONE_GAP_SCRIPT_URL = "https://cdn.example/storage/mobile/client/pg/1.0/phonegap-android.js";
	/**
	 * Only a typeId equal to this, ignoring case, selects Cordova mode. Any other value, including
	 * null, selects the plain WebView.
	 */
	private static final String WEB_MODULE_TYPE_ID = "9eea8149-956c-46f9-8597-167401c63cd7";
	private static final String ARG_URL = "url";
	private static final String ARG_IS_MODULE = "isModule";
	
	private String mUrl;
	private WebView mWebView;
	private CordovaWebView mCordovaWebView;
	private View mRefreshPane;
	private boolean mIsModule;
	
	/**
	 * Handed to Cordova plugins through getThreadPool.
	 */
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
	
	public static WebModuleFragment createFragment(String url, String typeId)
	{
		WebModuleFragment result = new WebModuleFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_MODULE, WEB_MODULE_TYPE_ID.equalsIgnoreCase(typeId));
		// The URL goes through UrlGenerator once, at creation, and is kept in the arguments so it
		// survives re-creation of the fragment.
		args.putString(ARG_URL, UrlGenerator.getInstance().generateUrl(url, null));
		result.setArguments(args);
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mIsModule = getArguments().getBoolean(ARG_IS_MODULE);
		mUrl = getArguments().getString(ARG_URL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// onCreateView can run again on the same instance, so the previous WebView is destroyed
		// before either mode assigns a new one.
		if(mWebView != null)
		{
			mWebView.destroy();
		}
		// The Cordova layout must be a RelativeLayout containing the loading bar id, because the
		// web view is placed below it. The native layout must hold the web view id itself.
		View result = inflater.inflate(mIsModule ? R.layout.web_module_cordova : R.layout.web_module_native, container, false);
		if(mIsModule)
		{
			CordovaInterfaceImpl cordovaInterfaceImpl = new CordovaInterfaceImpl(getActivity());
			if(savedInstanceState != null)
			{
				cordovaInterfaceImpl.restoreInstanceState(savedInstanceState);
			}
			
			ConfigXmlParser configXmlParser = new ConfigXmlParser();
			configXmlParser.parse(getActivity());
			// The same parsed config supplies the engine preferences here and the plugin entries
			// to init below.
			mCordovaWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), configXmlParser.getPreferences()));
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.loadingBarIndeterminate);
			mWebView = (WebView) mCordovaWebView.getView();
			mWebView.setId(R.id.web_module_web_view);
			mWebView.setLayoutParams(layoutParams);
			// Stays hidden unless a URL is loaded further down.
			mWebView.setVisibility(View.GONE);
			
			((RelativeLayout)result).addView(mWebView);
			
			// init runs only on a view that is not yet initialized. onCordovaInit then links the
			// interface to the plugin manager that init set up.
			if(!mCordovaWebView.isInitialized())
			{
				mCordovaWebView.init(cordovaInterfaceImpl, configXmlParser.getPluginEntries(), configXmlParser.getPreferences());
			}
			cordovaInterfaceImpl.onCordovaInit(mCordovaWebView.getPluginManager());
			
			//Hard coded script injecting if not using embedded phonegap version
			mWebView.setWebViewClient(new WebModuleWebViewClient((SystemWebViewEngine)mCordovaWebView.getEngine()));
		}
		else
		{
			mWebView = (WebView) result.findViewById(R.id.web_module_web_view);
		}
		mRefreshPane = result.findViewById(R.id.loadingBarIndeterminate);
		
		// Enable javascript and zoom controls
		WebSettings webviewsettings = mWebView.getSettings();
		webviewsettings.setJavaScriptEnabled(true);
		webviewsettings.setBuiltInZoomControls(true);
				
		// Enable DOM storage, databases and geolocation
		String packageName = getActivity().getApplicationContext().getPackageName();
		webviewsettings.setDomStorageEnabled(true);
		webviewsettings.setDatabaseEnabled(true);
		webviewsettings.setDatabasePath("/data/data/" + packageName + "/databases/");
		webviewsettings.setGeolocationEnabled(true);
		
		webviewsettings.setLoadWithOverviewMode(true);
		webviewsettings.setUseWideViewPort(true);
		// From Honeycomb on, on-screen zoom buttons appear only when the device lacks multitouch.
		// On older versions, each press and release gives the view focus if it lacks it, and
		// returning false leaves the touch to the WebView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webviewsettings.setDisplayZoomControls(!isMultiTouchSupported());
		}
		else
		{
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus())
							{
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
		}
		
		if(!mIsModule)
		{
			// Native mode gets its client here; Cordova mode set its client above.
			mWebView.setWebViewClient(new NativeWebViewClient());
		}
		mWebView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength)
			{
				// Any download is handed to another app as ACTION_VIEW on the download URL; the
				// other parameters are unused.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
			}
		});
		if(!mIsModule) // the Cordova web view takes only its own chrome client, which grants geolocation alike
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				// Grants access to every origin with retain set to false, so the grant is not
				// remembered for later requests.
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				//TODO - save permissions and display dialog
				callback.invoke(origin, true, false);
			}
		});
		// With a blank URL nothing loads, and in Cordova mode the web view stays hidden.
		if (!Utils.Strings.isBlankString(mUrl))
		{
			// PDF addresses not already wrapped get the document viewer prefix, and mUrl keeps the
			// wrapped form, so a later onCreateView does not wrap it twice.
			if (mUrl.endsWith(".pdf") && !mUrl.startsWith("https://docs.google.com/gview?embedded=true&url="))
			{
				mUrl = "https://docs.google.com/gview?embedded=true&url=" + mUrl;
			}
			mWebView.loadUrl(mUrl);
			mWebView.setVisibility(View.VISIBLE);
			mRefreshPane.setVisibility(View.VISIBLE);
		}
		return result;
	}

	@Override
	protected IPageEnvironment.BackListener getBackListener()
	{
		// Cordova mode supplies no back listener. Native mode steps back through the WebView
		// history and returns false at its start, leaving the back press to the page environment.
		return mIsModule ? null : new IPageEnvironment.BackListener()
		{

			@Override
			public boolean hasBackAction()
			{
				return mWebView.canGoBack();
			}

			@Override
			public boolean handleBackPressed()
			{
				if (mWebView.canGoBack())
				{
					mWebView.goBack();
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	protected void buildActions(IPageEnvironment pageEnvironment)
	{
		super.buildActions(pageEnvironment);
		// Reloads the current page and shows the loading pane, which the next onPageFinished
		// hides.
		pageEnvironment.addAction(new IPageEnvironment.Action.Builder()
										.setActionIcon(R.drawable.ic_action_refresh)
										.setActionTitle("{$HtmlTextPaginationRefreshButton}", null)
										.setActionPriority(1)
										.setActionId(2)
										.setActionResponder(new IPageEnvironment.Action.ActionResponder()
										{

											@Override
											public void onActionPressed(IPageEnvironment.Action action)
											{
												mWebView.reload();
												mRefreshPane.setVisibility(View.VISIBLE);
											}
										})
										.build());
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean isMultiTouchSupported()
	{
		return getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only Cordova mode has a CordovaWebView, so in native mode pause and resume forward
		// nothing.
		if(mWebView != null)
		{
			if(mCordovaWebView != null)
			{
				mCordovaWebView.handlePause(true);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(mCordovaWebView != null)
		{
			mCordovaWebView.handleResume(true);
		}
	}

	private class NativeWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Load callbacks can arrive after the fragment is hidden or its view is gone; the
			// loading pane is touched only while the view exists and the fragment is shown.
			if (!isHidden() && getView() != null)
			{
				mRefreshPane.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (!Utils.Navigation.handleActionUri(url, view, WebModuleFragment.this)
					&& !url.startsWith("intent://"))
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				return true;
			}
		}
	}


	@Override
	public void onDestroy()
	{
		if(mWebView != null)
		{
			if(mCordovaWebView != null)
			{
				// Cordova is shut down before the client is cleared and before super.onDestroy.
				// Clearing the client stops further page callbacks into this fragment.
				mCordovaWebView.handleDestroy();
			}
			mWebView.setWebViewClient(null);
		}
		super.onDestroy();
	}


	private class WebModuleWebViewClient extends SystemWebViewClient
	{

		public WebModuleWebViewClient(SystemWebViewEngine parentEngine)
		{
			super(parentEngine);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			if (!isHidden() && getView() != null)
			{
				mRefreshPane.setVisibility(View.GONE);
				if(mIsModule)
				{
					// Runs after every finished load, so each page navigated to gets the
					// _nativeReady flag and a script element loading PHONE_GAP_SCRIPT_URL.
					view.loadUrl("javascript:var _nativeReady=true;var phoneGapScriptElement=document.createElement('script');phoneGapScriptElement.src='" + PHONE_GAP_SCRIPT_URL+"';document.body.appendChild(phoneGapScriptElement);");
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Scheme checks use the lower-cased URL, so "TEL:123" still dials, while the store and
			// PDF checks use the original case. URLs sent to another app keep handled true, so the
			// WebView does not load them. An unwrapped PDF is reloaded through the viewer and the
			// original load is cancelled.
			boolean handled = true;
			Intent externalIntent = null;
			
			String loweredUrl = url.toLowerCase();
			if(url.startsWith("market://") ||
					url.startsWith("https://play.google.com"))
			{
				externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			else if(loweredUrl.startsWith("tel:"))
			{
				externalIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			}
			else if(loweredUrl.startsWith("sms:") || loweredUrl.startsWith("mms:"))
			{
				externalIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			}
			else if (loweredUrl.startsWith("mailto:"))
			{
				externalIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			}
			else if(url.endsWith(".pdf"))
			{
				//TODO: place this logic in a generic view
				if (!url.startsWith("https://docs.google.com/gview?embedded=true&url="))
				{
					// Show the PDF through the Google Docs viewer
					view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
				} else
				{
					handled = super.shouldOverrideUrlLoading(view, url);
				}
			} 
			else
			{
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			if(externalIntent != null)
			{
				Utils.Navigation.startActivity(WebModuleFragment.this, externalIntent);
			}
			return handled;
		}
		
	}


	/**
	 * This callback and the other empty CordovaInterface ones below give plugins no activity
	 * results and no permission handling.
	 */
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin)
	{
		// No Need
	}


	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode)
	{
		// No Need
	}


	@Override
	public Object onMessage(String id, Object data)
	{
		return null;
	}


	@Override
	public ExecutorService getThreadPool()
	{
		return mThreadPool;
	}


	@Override
	public void requestPermission(CordovaPlugin plugin, int requestCode, String permission)
	{
		// No Need
	}


	@Override
	public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions)
	{
		// No Need
	}


	@Override
	public boolean hasPermission(String string)
	{
		return false;
	}


	@Override
	@Deprecated
	public Context getContext()
	{
		// Returns the hosting activity, which is null while the fragment is detached.
		return getActivity();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hiding clears every action in the page environment, including the refresh action added
		// in buildActions. A null environment is skipped.
		if (hidden)
		{
			IPageEnvironment pageEnvironment = Injector.getInstance()
					.inject(IPageEnvironment.class);
			if (pageEnvironment != null)
			{
				pageEnvironment.emptyActions();
			}
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
}
