/*
 * Shows a PDF from a URL inside a page fragment. On devices below Honeycomb it inflates a web
 * layout and loads the URL through the Google Docs viewer in a WebView. Otherwise it downloads the
 * file with a DownloadTask and renders it in a PDFView. Each change of display state rebuilds the
 * page environment's actions: loading shows none, error shows refresh and loaded shows share. The
 * URL and translation override are written to the fragment arguments so onCreate can restore them,
 * and onDestroyView detaches the download listener and drops every view reference.
 */
package com.zalnovio.app.pages.pdf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.DownloadTask;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.pdf.data.IPdfPageData;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFViewerFragment extends ConduitFragment {
	/**
	 * Display states chosen by setDisplayState; buildActions switches on them to decide which
	 * action, if any, is offered.
	 */
	private static final int DISPLAY_LOADING = 0;
	private static final int DISPLAY_ERROR = 1;
	private static final int DISPLAY_LOADED = 2;
	private static final String ARG_PDF_URL = "pdfUrl";
	private static final String ARG_TRANSLATION = "customTranslation";
	private String mPDFUrl = null;
	private JSONObject mTranslationOverride = null;
	private ProgressBar mLoading = null;
	private WebView mWebViewer = null;
	private View mProgress = null;
	private TextView mProgressText = null;
	private ProgressBar mProgressBar = null;
	private PDFView mDisplayer = null;
	private TextView mPages = null;
	/**
	 * A single fade instance is reused for every page change, and each startAnimation call
	 * restarts it from the beginning.
	 */
	private AlphaAnimation mPagesFade = new AlphaAnimation(1.0f, 0.0f);
	private int mDisplayState = DISPLAY_LOADING;

	public PDFViewerFragment() {
		super();
	}

	/**
	 * Reads only the first content item, and only when the page data is not flagged as missing.
	 * Views do not exist yet, so displayPDFLink can only record the URL and the loading state
	 * here; the real load starts in onCreateView.
	 */
	public PDFViewerFragment(IController controller) {
		super();
		IPdfPageData.IPdfContent pdfContent = null;
		if (controller != null && controller.getIPageData() != null) {
			if (!controller.getIPageData().isMissingData()) {
            	pdfContent = (IPdfPageData.IPdfContent)controller.getIPageData().getContent(0);
			}
		}
		if (pdfContent != null) {
			mTranslationOverride = pdfContent.getCustomTranslation();
			displayPDFLink(pdfContent.getPdfUrl());
		}
		// Arguments are saved so that an instance recreated through the no-argument constructor
		// regains the URL and override in onCreate.
		Bundle args = new Bundle();
		args.putString(ARG_PDF_URL, mPDFUrl);
		// The JSON override is stored as a string; a null override stays null.
		args.putString(ARG_TRANSLATION, mTranslationOverride != null ? mTranslationOverride.toString() : null);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPDFUrl = getArguments().getString(ARG_PDF_URL);
		try {
			String translation = getArguments().getString(ARG_TRANSLATION);
			// If parsing fails, the field keeps its prior value, which is null for an instance
			// built with the no-argument constructor.
			mTranslationOverride = translation != null ? new JSONObject(translation) : null;
		} catch (JSONException e) {
			Utils.Log.w(getClass().getName(), "Bad custom translation", e);
		}
	}
	
	/**
	 * If views already exist, the new URL is loaded at once; otherwise it is only stored.
	 */
	public void displayPDFLink(String url) {
		mPDFUrl = url;
		openLink(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutResId = R.layout.pdf_viewer;
		// Older devices show the PDF through a web viewer instead of the native renderer
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			layoutResId = R.layout.web_module_native;
		}
		final View root = inflater.inflate(layoutResId, container, false);
		mLoading = (ProgressBar)root.findViewById(R.id.loadingBarIndeterminate);
		// Only the web layout has the WebView, so the layout id alone decides which set of views
		// is looked up.
		if (R.layout.web_module_native == layoutResId) {
			mWebViewer = (WebView)root.findViewById(R.id.web_module_web_view);
			mWebViewer.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mLoading.setVisibility(View.VISIBLE);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mLoading.setVisibility(View.GONE);
					mWebViewer.setVisibility(View.VISIBLE);
					setDisplayState(DISPLAY_LOADED);
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					setDisplayState(DISPLAY_ERROR);
				}
			});
		} else {
			mProgress = root.findViewById(R.id.loading);
			mProgressText = (TextView)root.findViewById(R.id.title);
			mProgressBar = (ProgressBar)root.findViewById(R.id.loading_progress);
			mDisplayer = (PDFView)root.findViewById(R.id.viewer);
			mPages = (TextView)root.findViewById(R.id.description);
			mDisplayer.setVisibility(View.GONE);
			mPages.setVisibility(View.GONE);
			// The label stays fully visible for the 1100 ms offset, then fades over 500 ms, so
			// 1600 ms in total before onAnimationEnd hides it.
			mPagesFade.setStartOffset(1100);
			mPagesFade.setDuration(500);
			mPagesFade.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (null != mPages) {
						mPages.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (null != mPages) {
						mPages.setVisibility(View.GONE);
					}
				}
			});
		}
		
		int color = LayoutApplier.getInstance().getDefaultBgColorForTag("clr_appHeaderAndroid_refresh");
		Utils.UI.setProgressBarProgressColor(mLoading, color);
		
		// Views are bound at this point, so this call actually starts the WebView load or the
		// download.
		openLink(false);
		
		return root;
	}
	
	/**
	 * The override flag is passed unchanged to a newly created DownloadTask. It is false for
	 * normal opens and true from the refresh action and after a failed render.
	 */
	private void openLink(boolean override) {
		setDisplayState(DISPLAY_LOADING);
		if (mProgressText != null) {
			mProgressText.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$IndicatorLoading}", mTranslationOverride, null));
		}
		if (!Utils.Strings.isBlankString(mPDFUrl)) {
			if (mWebViewer != null) {
				// Uri.encode escapes characters such as & and ?, so the PDF URL stays a single
				// value of the viewer's url parameter.
				mWebViewer.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mPDFUrl));
			} else if (mDisplayer != null) {
				// A task already running for this URL is reused and only gets this listener, so
				// reopening the page does not start a second download.
				DownloadTask dl = DownloadTask.getTaskForURL(mPDFUrl);
				if (dl == null && !Utils.Strings.isBlankString(mPDFUrl)) {
					dl = new DownloadTask(override);
					dl.execute(mPDFUrl);
				}
				if (dl != null) {
					dl.setDownloadListener(mDownloadListener);
				}
			}
		}
	}
	
	/**
	 * This is reached only from the download listener, which is attached only in the native
	 * branch, so the native progress views exist here.
	 */
	private void downloadFailed() {
		mLoading.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mProgressText.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextFailItemsTitle}", mTranslationOverride, null));
		setDisplayState(DISPLAY_ERROR);
	}
	
	private void openFile(File file) {
		if (mDisplayer != null) {
			// The spinner stays visible until loadComplete hides it; the download progress views
			// are hidden now because the file is on disk.
			mLoading.setVisibility(View.VISIBLE);
			mDisplayer.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mProgressText.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			try {
				mDisplayer.fromFile(file)
	        		.defaultPage(0)
	        		.enableSwipe(true)
	        		.onLoad(new OnLoadCompleteListener() {
						@Override
						public void loadComplete(int nbPages) {
							if (null != mLoading) {
								mLoading.setVisibility(View.GONE);
							}
							setDisplayState(DISPLAY_LOADED);
						}
						
					})
	        		.onPageChange(new OnPageChangeListener() {
						@Override
						public void onPageChanged(int page, int pageCount) {
							// The index and total placeholders are filled with the callback's
							// values exactly as received, with no offset added.
							HashMap<String, String> replace = new HashMap<String, String>();
							replace.put("index", String.valueOf(page));
							replace.put("total", String.valueOf(pageCount));
							mPages.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextQuizQuestionPosition}", mTranslationOverride, replace));
							mPages.startAnimation(mPagesFade);
						}
	        		})
	        		.load();
			} catch (Exception e) {
				// Any failure to open the file falls back to openLink(true), which reattaches to
				// or restarts the download.
				openLink(true);
			}
		}
	}
	
	/**
	 * Every state change rebuilds the actions right away through the injected environment.
	 */
	private void setDisplayState(int state) {
		mDisplayState = state;
		final IPageEnvironment env = Injector.getInstance().inject(IPageEnvironment.class);
		buildActions(env);
	}
	
	@Override
	protected void buildActions(IPageEnvironment env) {
		super.buildActions(env);
		// Clearing first ensures only the current state's action remains, for example so refresh
		// disappears once loading resumes.
		env.emptyActions();
		switch (mDisplayState) {
			case DISPLAY_ERROR:
				env.addAction(new IPageEnvironment.Action.Builder()
		        	.setActionIcon(R.drawable.ic_action_refresh)
		        	.setActionTitle("{$HtmlTextPaginationRefreshButton}", mTranslationOverride)
		        	.setActionPriority(1)
		        	.setActionId(2)
		        	.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
						@Override
						public void onActionPressed(IPageEnvironment.Action action) {
							openLink(true);
						}
		        	})
		        	.build()
				);
				break;
			case DISPLAY_LOADING:
				break;
			case DISPLAY_LOADED:
				env.addAction(new IPageEnvironment.Action.Builder()
	        	.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						final String title = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextShareButtonText}", mTranslationOverride, null);
						// Sharing passes the remote URL, not the downloaded file.
						final SocialInfo socialInfo = new SocialInfo(mPDFUrl);
						Utils.UI.openShareIntent(socialInfo, title, getActivity(), mTranslationOverride, null);
					}
	        	})
	        	.setActionTitle("{$HtmlTextShareButtonText}", mTranslationOverride)
	        	.setActionIcon(R.drawable.ic_action_share)
	        	.setActionId(3)
	        	.setActionPriority(4)
	        	.build()
				);
				break;
			default:
				break;
		}
	}
	
	/**
	 * This one instance is kept in a field so that onDestroyView can check, by identity, whether a
	 * task still points to it.
	 */
	private DownloadTask.DownloadListener mDownloadListener = new DownloadTask.DownloadListener() {
		@Override
		public void onDownloadStarted() {
			mLoading.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mProgressText.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the bar's layout space until the first progress callback makes it
			// visible.
			mProgressBar.setVisibility(View.INVISIBLE);
			setDisplayState(DISPLAY_LOADING);
		}
		@Override
		public void onDownloadProgress(int progress) {
			mLoading.setVisibility(View.VISIBLE);
			mProgressText.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$IndicatorLoading}", mTranslationOverride, null));
			mProgressBar.setVisibility(View.VISIBLE);
			// With a maximum of 100 the value is treated as a percentage; a progress of 40 fills
			// 40 percent of the bar.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(progress);
			setDisplayState(DISPLAY_LOADING);
		}
		@Override
		public void onDownLoadCompleted(File file) {
			// A null file is the failure signal from the task.
			if (null != file) {
				openFile(file);
			} else {
				downloadFailed();
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DownloadTask dl = DownloadTask.getTaskForURL(mPDFUrl);
		if (dl != null) {
			// The listener is cleared only when it is still this fragment's, so a listener set by
			// another fragment for the same URL is left alone.
			if (dl.getDownloadListener() == mDownloadListener) {
				dl.setDownloadListener(null);
			}
		}
		// The fade listener checks mPages for null because it can still fire after these
		// references are dropped.
		mLoading = null;
		mWebViewer = null;
		mProgress = null;
		mProgressText = null;
		mProgressBar = null;
		mDisplayer = null;
		mPages = null;
	}
}
