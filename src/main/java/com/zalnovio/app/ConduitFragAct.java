/*
 * Registers itself in the injector as the page environment, then either runs the button actions of
 * a rich push intent or shows the page its extras name, as the single fragment in
 * android.R.id.content. Pages talk back through addAction and emptyActions, which rebuild the
 * options menu from mActions, and through setBackListener, which onBackPressed consults first.
 * While resumed, it turns in-app notification broadcasts into dialogs whose buttons show pages.
 * onStart shows one pending in-app notification saved in preferences, then clears it.
 */
package com.zalnovio.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.gcm.Notification;
import com.zalnovio.app.gcm.NotificationHandler;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.IPageData;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.facebook.FacebookManager;
import com.zalnovio.app.pages.map.IMapDisplay;
import com.zalnovio.app.pages.map.MapFactory;
import com.zalnovio.app.pages.pdf.PDFViewerFragment;
import com.zalnovio.app.pages.pdf.data.PdfPageData;
import com.zalnovio.app.pages.webmodule.WebModuleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's screen: shows the page its intent names (extra url in the internal browser,
 * else extra page, an index into the app data's pages), with the page's actions as its menu.
 */
public class ConduitFragAct extends FragmentActivity implements IPageEnvironment
{
	private static final String TAG = "ConduitFragAct";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PAGE = "page";
	private static final String NOTIFICATION_INAPP = "notification_inapp";

	/**
	 * Menu source in the order actions were added; onOptionsItemSelected runs the first action
	 * whose id matches, so a duplicate id only ever reaches the earlier action.
	 */
	private final List<Action> mActions = new ArrayList<Action>();
	/**
	 * Null means Back does the activity's default.
	 */
	private BackListener mBackListener;

	/**
	 * Receives only between onResume and onPause, when it is registered.
	 */
	private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast without the extra gives null, which showInApp ignores.
			showInApp((Notification.InApp) intent.getParcelableExtra(NotificationHandler.IN_APP_DATA));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered before any page exists, so ConduitFragment.onShown and AppManager can find
		// this activity; a later instance replaces the entry for the same type.
		Injector.getInstance().register(IPageEnvironment.class, this);
		FacebookManager.init(this);
		if (NotificationHandler.RICH_PUSH_BUTTON_ACTIONS_MAIN_KEY.equals(getIntent().getAction()))
		{
			runPushActions(getIntent());
		}
		else
		{
			// A launcher intent has no extras, so this becomes page 0.
			showPage(getIntent().getExtras());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		String inAppData = PreferencesWrapper.getStringValue(NOTIFICATION_INAPP);
		if (!Utils.Strings.isBlankString(inAppData))
		{
			// Cleared with an immediate commit before parsing, so the same entry is never shown
			// twice, even when it fails to parse.
			PreferencesWrapper.saveString(NOTIFICATION_INAPP, null, true);
			try
			{
				Notification.InApp inApp = new Notification.InApp(new JSONObject(inAppData));
				showInApp(inApp);
				if (inApp.isNotificationDisplayedInCenter())
				{
					// Drops the status-bar copy of a notification already shown here as a dialog.
					NotificationHandler.getInstance().removeNotificationFromNotificationCenter(this, null,
							NotificationHandler.NOTIFICATION_ID);
				}
			}
			catch (JSONException e)
			{
				Utils.Log.e(TAG, "onStart - bad in-app notification", e);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		NotificationHandler.getInstance().setMainActivity(this);
		registerReceiver(mNotificationReceiver, new IntentFilter(NotificationHandler.ACTION));
	}

	@Override
	protected void onPause()
	{
		// Must mirror the registration in onResume, since unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(mNotificationReceiver);
		NotificationHandler.getInstance().setMainActivity(null);
		super.onPause();
	}

	private void runPushActions(Intent intent)
	{
		// Actions arrive either as a list of bundles or as one bundle under the same key. When
		// both are missing the list holds one null, which showPage treats as page 0.
		ArrayList<Bundle> actions = intent.getParcelableArrayListExtra(NotificationHandler.KEY_NOTIFICATION_ACTIONS);
		if (actions == null)
		{
			actions = new ArrayList<Bundle>();
			actions.add(intent.getBundleExtra(NotificationHandler.KEY_NOTIFICATION_ACTIONS));
		}
		for (Bundle action : actions)
		{
			// Each action replaces the content in turn, so the last committed page is the one left
			// on screen.
			showPage(action);
		}
		NotificationHandler.getInstance().sendPushIndicationToAnalyticsIfHaveAny();
	}

	private void showInApp(Notification.InApp inApp)
	{
		if (inApp == null)
		{
			return;
		}
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(inApp.getTitle())
				.setMessage(inApp.getText())
				.create();
		// Button 0 goes to the positive slot, 1 to negative and 2 to neutral; with 4 buttons,
		// min(4, 3) = 3 and the fourth is dropped.
		int[] places = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int i = 0; i < Math.min(inApp.getButtonsCount(), places.length); i++)
		{
			final Notification.Button button = inApp.getButton(i);
			// Titles go through localization with no override and no replacements.
			dialog.setButton(places[i], localization.getTranslatedString(button.getTitle(), null, null),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							for (Bundle action : button.getActions())
							{
								showPage(action);
							}
						}
					});
		}
		dialog.show();
	}

	private void showPage(Bundle extras)
	{
		// A url extra wins over a page extra and opens the web module with no type id.
		String url = extras == null ? null : extras.getString(EXTRA_URL);
		Fragment page = url != null ? WebModuleFragment.createFragment(url, null)
				: createPage(extras == null ? 0 : extras.getInt(EXTRA_PAGE));
		// A null page leaves whatever is shown.
		if (page != null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
		}
	}

	private Fragment createPage(int index)
	{
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		// No page at the index gives type null, no branch matches, and the method logs and returns
		// null.
		JSONObject page = appData.getPage(index);
		String type = page == null ? null : page.optString("type");
		if ("webmodule".equals(type))
		{
			return WebModuleFragment.createFragment(page.optString("url"), page.optString("typeId", null));
		}
		if ("appview".equals(type))
		{
			AppWebViewFragment appView = new AppWebViewFragment();
			appView.setArgUrl(page.optString("url"));
			// optBoolean gives false when refresh is missing.
			appView.setHasRefreshButton(page.optBoolean("refresh"));
			return appView;
		}
		if ("pdf".equals(type))
		{
			// Final so the anonymous controller can hand the PDF fragment this page's data.
			final IPageData pageData = new PdfPageData(page);
			return new PDFViewerFragment(new IController()
			{
				@Override
				public IPageData getIPageData()
				{
					return pageData;
				}
			});
		}
		if ("map".equals(type))
		{
			// The provider and key come from the app's features. showMap may return a fragment, an
			// intent it already started, or null, and only a fragment becomes the page.
			Object map = MapFactory.getMapDisplayInstance(appData.getFeature("MapProvider"),
					appData.getFeature("MapApiKey"), this).showMap(this, page.optString("title"), getMarkers(page));
			return map instanceof Fragment ? (Fragment) map : null;
		}
		Utils.Log.i(TAG, "createPage - no page to show at " + index);
		return null;
	}

	private static List<IMapDisplay.MapMarker> getMarkers(JSONObject page)
	{
		List<IMapDisplay.MapMarker> markers = new ArrayList<IMapDisplay.MapMarker>();
		JSONArray json = page.optJSONArray("markers");
		// A missing markers array gives an empty list.
		for (int i = 0; json != null && i < json.length(); i++)
		{
			JSONObject marker = json.optJSONObject(i);
			// Missing lat or lng become NaN through optDouble; a missing title or address becomes
			// null.
			markers.add(new IMapDisplay.MapMarker(marker.optDouble("lat"), marker.optDouble("lng"),
					marker.optString("title", null), marker.optString("address", null)));
		}
		return markers;
	}

	@Override
	public void addAction(Action action)
	{
		mActions.add(action);
		// Makes the system call onCreateOptionsMenu again, which rebuilds the menu from mActions.
		invalidateOptionsMenu();
	}

	@Override
	public void emptyActions()
	{
		// ConduitFragment calls this before adding a page's actions, so actions never pile up
		// across pages.
		mActions.clear();
		invalidateOptionsMenu();
	}

	@Override
	public void setBackListener(BackListener backListener)
	{
		mBackListener = backListener;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		for (Action action : mActions)
		{
			// The action id is the menu item id that onOptionsItemSelected matches on, and its
			// priority sets the item's order. Its title is translated with the action's own
			// override.
			menu.add(Menu.NONE, action.getId(), action.getPriority(),
					localization.getTranslatedString(action.getTitle(), action.getTranslationOverride(), null))
					.setIcon(action.getIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		for (Action action : mActions)
		{
			if (action.getId() == item.getItemId())
			{
				action.getResponder().onActionPressed(action);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// The listener returns true to consume Back; otherwise, or with no listener, the default
		// runs.
		if (mBackListener == null || !mBackListener.handleBackPressed())
		{
			super.onBackPressed();
		}
	}
}
