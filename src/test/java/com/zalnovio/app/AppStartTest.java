package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;

import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.pages.webmodule.WebModuleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	static ConduitFragAct start(Intent intent)
	{
		return Robolectric.buildActivity(ConduitFragAct.class, intent).setup().get();
	}

	static Fragment shownPage(Intent intent)
	{
		return start(intent).getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void launcherShowsFirstPageAndPageExtraAnother()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalnovio.app");
		assertTrue(shownPage(launcher) instanceof WebModuleFragment);
		assertTrue(shownPage(new Intent(launcher).putExtra("page", 1)) instanceof AppWebViewFragment);
	}
}
