/*
 * Checks smaller app rules without a full page flow: how translations are resolved, the default
 * color per tag, which action URIs leave the app, and how JSON string reads treat null and missing
 * keys. Each test sets up only what it needs, through LocalServer.appData or a plain activity
 * start.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void translationsTakeTheOverrideFirstKeepUnknownKeysAndFillReplacements() throws Exception
	{
		LocalServer.appData("{'translations': {'A': 'app', 'B': 'app B'}, 'colors': {'clr_x': '#ff0000'}}");
		ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		// Traced: {$A} takes "own" from the override object before the app data's "app"; {$B}
		// falls back to "app B"; {$C} has no translation and stays as written; {n} takes "1" from
		// the replacement map.
		assertEquals("own app B {$C} 1", localization.getTranslatedString("{$A} {$B} {$C} {n}",
				new JSONObject("{'A': 'own'}"), Collections.singletonMap("n", "1")));
		// With a null override and a null map, only app translations apply, and {n} is left
		// unchanged.
		assertEquals("app {n}", localization.getTranslatedString("{$A} {n}", null, null));
		// "#ff0000" is parsed as opaque ARGB 0xffff0000; a tag missing from colors gives 0.
		assertEquals(0xffff0000, LayoutApplier.getInstance().getDefaultBgColorForTag("clr_x"));
		assertEquals(0, LayoutApplier.getInstance().getDefaultBgColorForTag("clr_y"));
	}

	@Test
	public void appLinksGoToOtherAppsAndWebLinksStay()
	{
		ConduitFragAct activity = AppStartTest.start(new Intent());
		Fragment page = activity.getFragmentManager().findFragmentById(android.R.id.content);
		// Each pair is a URI and the action of the intent it must start; the upper-case MAILTO
		// checks that scheme matching ignores case, and the Play store https link is the only web
		// link here that must leave the app.
		String[][] links = { { "sms:123", Intent.ACTION_SENDTO }, { "MAILTO:a@zalnovio.example", Intent.ACTION_SENDTO },
				{ "market://details?id=z", Intent.ACTION_VIEW }, { "https://play.google.com/store", Intent.ACTION_VIEW },
				{ "geo:1,2", Intent.ACTION_VIEW } };
		for (String[] link : links)
		{
			assertTrue(Utils.Navigation.handleActionUri(link[0], null, page));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[0] + " " + link[1], intent.getDataString() + " " + intent.getAction());
		}
		// An ordinary web link returns false and starts nothing, so the page keeps it.
		assertFalse(Utils.Navigation.handleActionUri("https://www.zalnovio.example/", null, page));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missingOrNullJsonStringsAreEmptyOrTheDefault() throws Exception
	{
		JSONObject json = new JSONObject("{'a': null, 'b': 'x'}");
		// The two-argument form gives "" for both a JSON null and a missing key.
		assertEquals("", ParseUtils.getStringValueNotNull(json, "a"));
		assertEquals("", ParseUtils.getStringValueNotNull(json, "c"));
		// The three-argument form returns its default, null here, for a JSON null, and returns a
		// real value unchanged.
		assertNull(ParseUtils.getStringValueNotNull(json, "a", null));
		assertEquals("x", ParseUtils.getStringValueNotNull(json, "b", null));
	}
}
