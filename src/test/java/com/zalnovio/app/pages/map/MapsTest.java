/*
 * Runs the map page through Robolectric. Each test serves app data whose MapProvider feature picks
 * how the same two-marker page opens, builds the main activity, and checks what it started or
 * showed. Provider 1 starts MapsActivity with balloons. Provider 3 shows MapsWebViewFragment, or
 * starts MapsActivityAmazon when the manufacturer is Amazon. Provider 2 shows MapsFragment only
 * when a v2 key is in the package meta-data. Provider 0, or 2 without that key, starts an outside
 * geo intent. Analytics events are captured in a list registered before each test, so the
 * assertions can count and read them.
 */
package com.zalnovio.app.pages.map;

import static com.zalnovio.app.AppStartTest.recreatedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnovio.app.Analytics;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalServer;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsTest
{
	/**
	 * Dam is marker 0 and Markt is marker 1, and the tests rely on this order when they pick
	 * balloons and markers by index.
	 */
	private static final String MARKERS = "'markers': [{'lat': 52.5, 'lng': 4.5, 'title': 'Dam', 'address': 'Dam 1'},"
			+ "{'lat': 51.5, 'lng': 5.5, 'title': 'Markt', 'address': 'Markt 2'}]";

	/**
	 * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Analytics.AnalyticsBuilderObject> mUsages = new ArrayList<Analytics.AnalyticsBuilderObject>();

	@Before
	public void recordUsages()
	{
		// Registers the list's add method as the IAnalytics implementation, so events reported
		// through the Injector end up in mUsages.
		Injector.getInstance().register(Analytics.IAnalytics.class, mUsages::add);
	}

	/**
	 * setup() creates, starts and resumes the activity, so whatever it starts or shows for the map
	 * page can be inspected at once.
	 */
	private static ConduitFragAct startMapPage(int provider) throws Exception
	{
		LocalServer.appData("{'features': {'MapProvider': " + provider + ", 'MapApiKey': 'KEY'},"
				+ "'pages': [{'type': 'map', 'title': 'Shops', " + MARKERS + "}]}");
		return Robolectric.buildActivity(ConduitFragAct.class).setup().get();
	}

	/**
	 * Both events are at (0, 0) with the same timestamp, so the view and any touch listener on it
	 * see one complete tap.
	 */
	private static void tap(View view)
	{
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void mapsActivityShowsBalloonsTitleAndBack() throws Exception
	{
		// The intent that the main activity started is then replayed into a real MapsActivity.
		Intent intent = shadowOf(startMapPage(1)).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
		MapsActivity activity = controller.get();
		View header = activity.findViewById(R.id.header_container);
		assertEquals("Shops", ((TextView) header.findViewById(R.id.title)).getText().toString());

		MapView mapView = activity.findViewById(R.id.mapview);
		// The balloon layer is at index 1 here, but at index 0 in the MapsFragment test.
		BalloonOverlay balloons = (BalloonOverlay) mapView.getOverlays().get(1);
		assertEquals(2, balloons.size());
		// Before any tap, the balloon already shows the second marker; onTap(0) then moves it to
		// Dam.
		assertEquals("Markt 2", ((TextView) mapView.getChildAt(0).findViewById(R.id.description)).getText().toString());
		balloons.onTap(0);
		assertEquals("Dam", ((TextView) mapView.getChildAt(0).findViewById(R.id.title)).getText().toString());
		tap(mapView.findViewById(R.id.balloon_inner_layout));
		assertEquals(2, mUsages.get(0).toJson().getInt("action"));

		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// There is one GPS request while the activity is resumed; pause removes it and resume adds
		// it again.
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		controller.pause();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		// The address is percent-encoded: "Dam 1 #2" becomes Dam%201%20%232, after a prefix that
		// keeps the space after "geo:".
		activity.sendNavigationIntent(null, "Dam 1 #2");
		assertEquals("geo: 0,0?q=Dam%201%20%232", shadowOf(activity).getNextStartedActivity().getDataString());

		header.findViewById(R.id.header_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewMapGivesMarkersAndOpensNavigation() throws Exception
	{
		ConduitFragAct activity = startMapPage(3);
		// Exactly one dialog is showing once the web view fragment is up.
		assertTrue(recreatedPage(activity) instanceof MapsWebViewFragment);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		// The bridge object is fetched from the shadow web view under the name AndroidFunction and
		// called directly, as page JavaScript would call it.
		MapsWebViewFragment.MapsJavaScriptInterface map = (MapsWebViewFragment.MapsJavaScriptInterface)
				shadowOf((WebView) activity.findViewById(R.id.map_web_view)).getJavascriptInterface("AndroidFunction");
		JSONArray markers = new JSONArray(map.getData());
		assertEquals(2, markers.length());
		assertEquals("Markt 2", markers.getJSONObject(1).getString("address"));
		assertEquals(51.5, markers.getJSONObject(1).getDouble("lat"), 0);
		assertEquals("KEY", map.getAPIKey());
		// The directions URL is built from the address alone, so the coordinates passed here do
		// not appear in it.
		map.openMap("Dam 1 #2", "52.5", "4.5");
		assertEquals("http://maps.google.com/maps?f=d&daddr=Dam%201%20%232", shadowOf(activity).getNextStartedActivity().getDataString());
		// The navigation is the only analytics event reported in this test.
		assertEquals(1, mUsages.size());
	}

	@Test
	public void externalMapForProviderZeroAndForMapsV2WithoutKey() throws Exception
	{
		for (int provider : new int[] { 0, 2 })
		{
			ConduitFragAct activity = startMapPage(provider);
			assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
			// The first marker's lat and lng fill the geo URI, the query repeats them with the
			// comma encoded as %2C, and the title follows in brackets.
			assertEquals("geo:52.5,4.5?q=52.5%2C4.5(Dam)", shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void mapsV2WithKeyShowsMapsFragmentBalloons() throws Exception
	{
		// Puts V2KEY into the app's meta-data; with it, provider 2 shows MapsFragment instead of
		// starting the outside intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zalnovio.app")
				.applicationInfo.metaData.putString("com.google.android.maps.v2.API_KEY", "V2KEY");
		ConduitFragAct activity = startMapPage(2);
		assertTrue(recreatedPage(activity) instanceof MapsFragment);
		MapView mapView = activity.findViewById(R.id.mapview);
		assertEquals(2, ((BalloonOverlay) mapView.getOverlays().get(0)).size());
		assertEquals("Markt", ((TextView) mapView.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void kindleGetsAmazonMapsActivity() throws Exception
	{
		// Robolectric resets ShadowBuild between tests, so the Amazon manufacturer only affects
		// this test.
		ShadowBuild.setManufacturer("Amazon");
		Intent intent = shadowOf(startMapPage(3)).getNextStartedActivity();
		assertEquals(MapsActivityAmazon.class.getName(), intent.getComponent().getClassName());
		// The intent carries one title per marker.
		assertEquals(2, intent.getStringArrayExtra("title_key").length);
	}
}
