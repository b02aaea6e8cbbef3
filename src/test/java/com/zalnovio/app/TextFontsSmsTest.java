/*
 * Tests text and device helpers without a page flow. processDescription turns markup tags into
 * HTML links. setTextLinks colors those links and routes clicks to a feed controller, a browser
 * and analytics. transformHtml loads images from a LocalServer and opens links in the app's own
 * activity. replaceFonts picks the weight each view's tag names. LPSmsHandler takes a bracketed
 * code only from listed numbers. Each test registers the app data and Injector services it needs
 * before building views.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.loyaltyprogram.LPSmsHandler;
import com.zalnovio.app.pages.twitter.ITwitterController;
import com.zalnovio.app.pages.twitter.TwitterUtils;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;
import com.zalnovio.app.utils.FontUtils;
import com.zalnovio.app.utils.HTMLParsing;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TextFontsSmsTest
{
	/**
	 * Contains each of the three tags that processDescription converts: a user tag, a url tag and
	 * a trend tag.
	 */
	private static final String TWEET = "[twit=ann]@ann[/twit] says [url]http://www.zalnovio.example/a[/url] [trend=sale]sale[/trend]";

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void processDescriptionTurnsTheThreeTagsIntoLinks()
	{
		Spanned html = Html.fromHtml(TwitterUtils.processDescription(TWEET));
		List<String> links = new ArrayList<String>();
		for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class))
		{
			links.add(span.getURL());
		}
		// Link targets come out in text order: the user as "@ann", the URL as written, and the
		// trend as "#sale".
		assertEquals(Arrays.asList("@ann", "http://www.zalnovio.example/a", "#sale"), links);
		// The rendered text keeps only the inner text of each tag.
		assertEquals("@ann says http://www.zalnovio.example/a #sale", html.toString());
		assertEquals("ann", TwitterUtils.parseUserAccountName("ann@twitter.com"));
		assertEquals("Ann B", TwitterUtils.parseUserDisplayName("ann (Ann B)"));
		// Both inputs give "Ann B", so the ":)" written before the parenthesised name does not
		// change the result.
		assertEquals("Ann B", TwitterUtils.parseUserDisplayName("ann :) (Ann B)"));
	}

	@Test
	public void textLinkOpensUserFeedOrBrowserAndReportsTheView() throws Exception
	{
		// The link color is read from this color key; the span check below expects it as
		// 0xff123456.
		LocalServer.appData("{'colors': {'clr_contTypeB_lnkTxt': '#123456'}}");
		List<Analytics.AnalyticsBuilderObject> usages = new ArrayList<Analytics.AnalyticsBuilderObject>();
		// The lambda receives each analytics builder, so the test can read what a link click
		// reports.
		Injector.getInstance().register(Analytics.IAnalytics.class, usages::add);
		List<String> feeds = new ArrayList<String>();
		ITwitterController controller = new ITwitterController()
		{
			@Override
			public ITwitterPageData getActiveFeed()
			{
				// The active feed resolves to the item id "item7", which the analytics record
				// below must carry.
				return () -> () -> "item7";
			}

			@Override
			public void openNextFeed(android.support.v4.app.FragmentActivity activity, int feedType, String id)
			{
				feeds.add(feedType + " " + id);
			}
		};
		ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		TextView text = new TextView(activity);
		TwitterUtils.setTextLinks(text, TwitterUtils.processDescription(TWEET),
				new TwitterUtils.TwitterLinkedText(activity, controller), new LinearLayout(activity));
		Spanned spanned = (Spanned) text.getText();
		LinkedText[] links = spanned.getSpans(0, spanned.length(), LinkedText.class);
		assertEquals(0xff123456, spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		links[0].onClick(text);
		// A user link opens feed type 0 with the user id from the twit tag, not from the @ text.
		assertEquals(Arrays.asList("0 ann"), feeds);
		// The click reports the active item and the link text "@ann" as its URL.
		assertEquals("item7 @ann", usages.get(0).toJson().getString("itemId") + " " + usages.get(0).toJson().getString("url"));
		Thread.sleep(310);
		links[1].onClick(text);
		// A URL link starts an activity with the address in its "url" extra rather than opening a
		// feed.
		assertEquals("http://www.zalnovio.example/a", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void transformHtmlLoadsImagesAndLinksOpenTheInternalBrowser() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 30x10 PNG, so the loaded image's width can be checked against 30.
		Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		try (LocalServer server = new LocalServer().serve("/i.png", 200, png.toByteArray()))
		{
			TextView text = new TextView(mApp);
			new LinearLayout(mApp).addView(text);
			text.setText(HTMLParsing.transformHtml(text, "<img src='" + server.url("/i.png") + "'/> <a href='http://www.zalnovio.example/b'>more</a>"));
			text.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
			Spanned spanned = (Spanned) text.getText();
			ImageSpan image = spanned.getSpans(0, spanned.length(), ImageSpan.class)[0];
			// The image is downloaded in the background; the wait idles the main looper until the
			// drawable has bounds.
			LocalServer.waitFor(() -> image.getDrawable().getBounds().width() > 0);
			assertEquals(30, image.getDrawable().getBounds().width());
			spanned.getSpans(0, spanned.length(), HTMLParsing.CustomClickableSpan.class)[0].onClick(text);
			Intent browser = shadowOf(mApp).getNextStartedActivity();
			// The link opens ConduitFragAct with the address in its "url" extra, so it stays
			// inside the app.
			assertEquals(ConduitFragAct.class.getName(), browser.getComponent().getClassName());
			assertEquals("http://www.zalnovio.example/b", browser.getStringExtra("url"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void replaceFontsGivesEachViewTheWeightItsTagNames()
	{
		LinearLayout layout = new LinearLayout(mApp);
		TextView bold = new TextView(mApp);
		bold.setTag("title bold");
		TextView regular = new TextView(mApp);
		layout.addView(bold);
		layout.addView(regular);
		FontUtils.replaceFonts(mApp.getAssets(), layout, FontUtils.OPEN_SANS);
		// A tag containing "bold" gives weight 700, and an untagged view keeps 400.
		assertEquals(700, bold.getTypeface().getWeight());
		assertEquals(400, regular.getTypeface().getWeight());
	}

	/**
	 * Builds a raw SMS PDU for the broadcast. The sender length byte counts digits, not bytes, and
	 * the digits are packed two per byte with the pair swapped: "15551234" becomes 0x51 0x55 0x21
	 * 0x43, and an odd count is padded with F, so "123" becomes 0x21 0xF3. The body is UTF-16BE
	 * with its byte count in one byte, and write keeps only the low 8 bits, so texts must stay
	 * under 128 characters; "Your code [1234] here" is 21 characters, 42 bytes.
	 */
	private static byte[] smsPdu(String from, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x91);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
		{
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x21, 0x10, 0x11, 0x21, 0x43, 0, 0 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	@Test
	public void smsFromServiceNumberGivesItsBracketedCode()
	{
		List<String> codes = new ArrayList<String>();
		LPSmsHandler handler = new LPSmsHandler();
		// RECEIVE_SMS must be granted and SEND_SMS must not.
		assertTrue(handler.hasPermission(mApp, "android.permission.RECEIVE_SMS"));
		assertFalse(handler.hasPermission(mApp, "android.permission.SEND_SMS"));
		handler.registerSmsReceiver(mApp, new ArrayList<String>(Arrays.asList("15551234")), new CallBack<String>()
		{
			@Override
			public void success(String code)
			{
				codes.add(code);
			}

			@Override
			public void fail(String error)
			{
			}
		});
		// The unlisted number comes first, so a code from it would show up as an extra entry in
		// codes.
		for (String from : new String[] { "15559999", "15551234" })
		{
			mApp.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
					.putExtra("pdus", new Object[] { smsPdu(from, "Your code [1234] here") }).putExtra("format", "3gpp"));
			// Idling delivers the broadcast to the receiver before the next message is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the listed sender yields a code, and it is the text between the brackets.
		assertEquals(Arrays.asList("1234"), codes);
	}
}
