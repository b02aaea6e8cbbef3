/*
 * Robolectric tests of ConduitFragAct's start. They check which page class the launcher intent and
 * a page extra show, and that a hidden page leaves the shown page's menu actions in place.
 * recreatedPage re-creates the shown page the way the system would.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.pages.map.MapsFragment;
import com.zalnovio.app.pages.webmodule.WebModuleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	static ConduitFragAct start(Intent intent)
	{
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(ConduitFragAct.class, intent).setup().get();
	}

	static Fragment shownPage(Intent intent)
	{
		return start(intent).getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Re-creates the shown page from its class and arguments, as the system does, and shows it instead. */
	public static Fragment recreatedPage(Activity activity)
	{
		Fragment page = activity.getFragmentManager().findFragmentById(android.R.id.content);
		// commitNow applies the replacement at once, so the lookup below sees the new fragment.
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content,
				Fragment.instantiate(activity, page.getClass().getName(), page.getArguments())).commitNow();
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void launcherShowsFirstPageAndPageExtraAnother()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalnovio.app");
		// The expected classes follow the app data's pages 0 and 1.
		assertTrue(shownPage(launcher) instanceof WebModuleFragment);
		assertTrue(shownPage(new Intent(launcher).putExtra("page", 1)) instanceof AppWebViewFragment);
	}

	@Test
	public void hiddenPageLeavesShownPageItsActions()
	{
		ActivityController<ConduitFragAct> controller = Robolectric.buildActivity(ConduitFragAct.class).setup();
		Fragment hidden = new MapsFragment(null);
		// Added and hidden in one transaction, so the hidden page is never shown.
		controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, hidden).hide(hidden).commitNow();
		// Resuming again re-runs ConduitFragment.onResume; the hidden page skips onShown and does
		// not clear the actions.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Id 2 is the id AppManager.addRefreshButton gives its refresh action.
		assertNotNull(shadowOf(controller.get()).getOptionsMenu().findItem(2));
	}
}
