/*
 * Tests the PDF page against a LocalServer that serves a two-page PDF. The first test waits for
 * the viewer and checks the page counter and the share action. It then shows the page again after
 * a detach and attach, after recreatedPage, and in a second activity, and checks that the server
 * was asked only once. The second test points the page at a path the server does not know, so the
 * download fails; it checks the failure title and that the refresh action downloads again.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfPageTest
{
	/**
	 * The page tree declares /Count 2 with two page objects, which gives the total of 2 in "Page 0
	 * of 2".
	 */
	private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
			+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
			+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n";

	private LocalServer mServer;

	@Before
	public void startServer() throws Exception
	{
		// ISO-8859-1 turns each character into one byte, so the PDF bytes come out exactly as
		// written.
		mServer = new LocalServer().serve("/menu.pdf", 200, PDF.getBytes(StandardCharsets.ISO_8859_1));
	}

	@After
	public void stopServer()
	{
		mServer.close();
	}

	private ConduitFragAct startPdfPage(String path) throws Exception
	{
		// org.json accepts the single-quoted JSON. {server} becomes the server's base address, and
		// the page's customTranslation replaces the counter format, with {index} and {total}
		// filled in.
		mServer.useAppData("{'translations': {'HtmlTextFailItemsTitle': 'Failed'}, 'pages': [{'type': 'pdf', 'contents': [{'pdfUrl': '{server}"
				+ path + "', 'customTranslation': {'HtmlTextQuizQuestionPosition': 'Page {index} of {total}'}}]}]}");
		return Robolectric.buildActivity(ConduitFragAct.class).setup().get();
	}

	@Test
	public void downloadsShowsAndSharesThenReusesTheDownload() throws Exception
	{
		ConduitFragAct activity = startPdfPage("/menu.pdf");
		LocalServer.waitFor(() -> activity.findViewById(R.id.viewer).getVisibility() == View.VISIBLE);
		assertEquals("Page 0 of 2", ((TextView) activity.findViewById(R.id.description)).getText().toString());
		// Item 2 is the refresh action, which the failure test shows re-downloading; it is absent
		// after a successful download.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(2));
		shadowOf(activity).clickMenuItem(3);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Item 3 shares through a chooser whose wrapped intent carries the PDF's URL as its text.
		assertEquals(mServer.url("/menu.pdf"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		Fragment page = activity.getFragmentManager().findFragmentById(android.R.id.content);
		// Detaching and attaching the fragment rebuilds its view, so the viewer must show again
		// from the download it already has.
		activity.getFragmentManager().beginTransaction().detach(page).commitNow();
		activity.getFragmentManager().beginTransaction().attach(page).commitNow();
		LocalServer.waitFor(() -> activity.findViewById(R.id.viewer).getVisibility() == View.VISIBLE);
		assertEquals("Page 0 of 2", ((TextView) activity.findViewById(R.id.description)).getText().toString());
		AppStartTest.recreatedPage(activity);
		LocalServer.waitFor(() -> activity.findViewById(R.id.viewer).getVisibility() == View.VISIBLE);
		assertEquals("Page 0 of 2", ((TextView) activity.findViewById(R.id.description)).getText().toString());

		ConduitFragAct again = startPdfPage("/menu.pdf");
		LocalServer.waitFor(() -> again.findViewById(R.id.viewer).getVisibility() == View.VISIBLE);
		// One request in all, across four showings in two activities, shows that the downloaded
		// file is reused and never fetched again.
		assertEquals(1, mServer.requests.size());
	}

	@Test
	public void failedDownloadOffersRefreshThatDownloadsAgain() throws Exception
	{
		ConduitFragAct activity = startPdfPage("/missing.pdf");
		TextView status = activity.findViewById(R.id.title);
		// On failure the title shows the HtmlTextFailItemsTitle translation.
		LocalServer.waitFor(() -> "Failed".equals(status.getText().toString()));
		// Share (item 3) is offered only once a download has succeeded, and refresh (item 2) only
		// after a failure.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(3));
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(2));
		shadowOf(activity).clickMenuItem(2);
		LocalServer.waitFor(() -> mServer.requests.size() == 2);
		// The second request targets the same missing path, so refresh retries the same URL.
		assertTrue(mServer.requests.get(1).startsWith("GET /missing.pdf"));
	}
}
