/*
 * Turns tagged feed text into HTML links, then into clickable spans, and sends taps on those links
 * to the feed controller or a browser. processDescription rewrites bracket tags of three kinds,
 * one kind per pass, by filling HTML templates with each tag's id, inner text and an extra
 * attribute string. setTextLinks parses that HTML, replaces each URL span with a fresh copy of a
 * LinkedText prototype plus color spans, and shows or hides the TextView. A tap on a
 * TwitterLinkedText is debounced and then passed to onLinkPressed, which opens a user or trend
 * feed for "@" or "#" links and the internal browser for anything else.
 */
package com.zalnovio.app.pages.twitter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;

import java.util.concurrent.Semaphore;

public class TwitterUtils
{
	
	/**
	 * Template arguments are positional: 1 is the tag's "=" value, 2 is the tag's inner text, and
	 * 3 is the exposedState string placed inside the opening anchor. The user template links and
	 * labels with the inner text. The link template uses the inner text as both target and label.
	 * The trend template builds both from the id with a "#" in front.
	 */
	private static final String TWITTER_REPLACEMENT_USER = "<a href=\"%2$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"http://twitter.com/%1$s\" class=\"LinkURL slide\"%3$s>%2$s</a>";
	private static final String TWITTER_REPLACEMENT_LINK = "<a href=\"%2$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"%2$s\" class=\"LinkURL slide\"%3$s>%2$s</a>";
	private static final String TWITTER_REPLACEMENT_TREND = "<a href=\"#%1$s\" class=\"clr_contTypeB_lnkTxt\" urlSrc=\"http://mobile.twitter.com/searches?q=#%1$s\" class=\"LinkURL slide\"%3$s>#%1$s</a>";
	/**
	 * A tag opens with "[" plus one of these names, for example "[twit=bob]", and closes with "[/"
	 * plus the name plus "]".
	 */
	private static final String TWITTER_REPLACEMENT_USER_TYPE = "twit";
	private static final String TWITTER_REPLACEMENT_LINK_TYPE = "url";
	private static final String TWITTER_REPLACEMENT_TREND_TYPE = "trend";
	
	public static class TwitterLinkedText extends LinkedText
	{

		/**
		 * The timestamp and the semaphore are static, so the gap applies across every link, not
		 * per link. For example, if the last handled tap was at 1000, a tap at 1250 is dropped
		 * (250 is not over 300), and a tap at 1301 is handled and becomes the new stamp.
		 */
		private static final int TIME_TO_PASS_CLICK = 300;// milliseconds
		private static long mItemClickTimeStamp = 0;
		/**
		 * One permit, so the check and update of the shared timestamp run for one tap at a time.
		 */
		private static Semaphore mItemClickSemaphore = new Semaphore(1);

		private FragmentActivity mActivity;
		private ITwitterController mController;

		public TwitterLinkedText(FragmentActivity activity, ITwitterController controller)
		{
			mActivity = activity;
			mController = controller;
		}

		@Override
		public void onClick(View widget)
		{
			try
			{
				// An interrupted acquire falls into the empty catch, and the tap is ignored. mLink
				// was set through setLink in buildLinkedText.
				mItemClickSemaphore.acquire();
				long timeStamp = System.currentTimeMillis();
				if (timeStamp - mItemClickTimeStamp > TIME_TO_PASS_CLICK)
				{
					TwitterUtils.onLinkPressed(mActivity, mController, mLink);
					mItemClickTimeStamp = timeStamp;
				}
				mItemClickSemaphore.release();
			}
			catch (InterruptedException e)
			{
			}
		}

		@Override
		public LinkedText newInstance()
		{
			// Acts as a prototype. buildLinkedText calls this once per link, so each span holds
			// its own link while sharing the activity and the controller.
			return new TwitterLinkedText(mActivity, mController);
		}
	}

	/**
	 * Blank text hides the view instead of showing it empty. container only supplies the
	 * background color given to the links.
	 */
	public static void setTextLinks(TextView textView, String text, LinkedText linkedText, View container)
	{
		if (Utils.Strings.isBlankString(text))
		{
			textView.setVisibility(View.GONE);
		}
		else
		{
			CharSequence linkedString = buildLinkedText(text, linkedText, container);
			textView.setText(linkedString);
			textView.setVisibility(View.VISIBLE);
		}
	}

	private static SpannableString buildLinkedText(String text, LinkedText linkedText, View container)
	{
		// The link color is looked up under the same tag name that the templates put in their
		// class attribute.
		int bgColor = LayoutApplier.getInstance().getDefaultBgColorForView(container);
		int linkColor = LayoutApplier.getInstance().getDefaultBgColorForTag("clr_contTypeB_lnkTxt");
		SpannableString spannableString = new SpannableString(Html.fromHtml(text));
		// First lets see if we have any urlspan - if not we may want to create
		// some.
		URLSpan spans[] = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
		// With no anchors in the HTML, the parsed result is discarded and the raw text is
		// linkified for web URLs only, so bare "@" or "#" words get no link on this path.
		if (spans.length == 0)
		{
			spannableString = new SpannableString(text);
			Linkify.addLinks(spannableString, Linkify.WEB_URLS);
			spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
		}
		int iNumSpans = spans.length;
		for (int i = 0; i < iNumSpans; i++)
		{
			URLSpan span = spans[i];
			int start = spannableString.getSpanStart(span);
			int end = spannableString.getSpanEnd(span);
			// Start and end are read before removal because a removed span no longer has
			// positions.
			spannableString.removeSpan(span);
			LinkedText linkSpan = linkedText.newInstance();
			linkSpan.setLink(span.getURL());
			// All three spans share the link's range, and EXCLUSIVE_EXCLUSIVE keeps text inserted
			// at either edge outside them.
			spannableString.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(linkColor), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new BackgroundColorSpan(bgColor), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public static String processDescription(String description)
	{
		return processDescription(description, null);
	}

	/**
	 * Blank descriptions come back unchanged. A blank exposedState becomes "" so that %3$s adds
	 * nothing. An exception stops the remaining passes but keeps what the finished passes
	 * produced. For example, "[twit=bob]Bob[/twit]" becomes a user anchor with id "bob" and label
	 * "Bob".
	 */
	public static String processDescription(String description, String exposedState)
	{
		if (!Utils.Strings.isBlankString(description))
		{
			if (Utils.Strings.isBlankString(exposedState))
			{
				exposedState = "";
			}
			try
			{
				description = replace(description, TWITTER_REPLACEMENT_USER_TYPE,
						TWITTER_REPLACEMENT_USER, exposedState);
				description = replace(description, TWITTER_REPLACEMENT_LINK_TYPE,
						TWITTER_REPLACEMENT_LINK, exposedState);
				description = replace(description, TWITTER_REPLACEMENT_TREND_TYPE,
						TWITTER_REPLACEMENT_TREND, exposedState);
			}
			catch (Exception ex)
			{
				Utils.Log.e("TwitterUtils", "processDescription", ex);
			}
		}
		return description;
	}

	/**
	 * Finds an opening prefix from lastSubLinkIndex, then the closing tag after it, and swaps the
	 * whole tagged run for the formatted anchor. Scanning resumes just after the inserted text, so
	 * the output is never rescanned. For "a [url]x.com[/url]", start is 2 and the end tag is at
	 * 12, so the end becomes 18 and "[url]x.com[/url]" is replaced. An unclosed tag stays as it is
	 * while the search start moves forward one character per loop until it passes that tag.
	 */
	private static String replace(CharSequence word, String type, String format, String exposedState)
	{
		String tagStart = "[" + type;
		String tagEnd = "[/" + type + "]";
		int lastSubLinkIndex = 0;
		StringBuilder wordBuilder = new StringBuilder(word);
		if (!TextUtils.isEmpty(word))
		{
			while (true)
			{
				int startIndex = wordBuilder.indexOf(tagStart, lastSubLinkIndex);
				if (startIndex < 0)
				{
					break;
				}
				int endIndex = wordBuilder.indexOf(tagEnd, startIndex);
				if (endIndex > 0)
				{
					endIndex += tagEnd.length();
					CharSequence subWord = wordBuilder.substring(startIndex, endIndex);
					subWord = processSubLink(subWord, format, exposedState);
					wordBuilder.replace(startIndex, endIndex, subWord.toString());
					lastSubLinkIndex = startIndex + subWord.length();
				}
				else
				{
					lastSubLinkIndex++;
				}
			}
		}
		return wordBuilder.toString();
	}

	/**
	 * The id is the text between the first "=" and the first "]", and only when the "=" lies
	 * inside the opening tag; otherwise it stays null. The display text runs from the first "]" to
	 * the last "[". For "[twit=bob]Bob[/twit]", "=" is at 5, "]" at 9 and the last "[" at 13,
	 * giving "bob" and "Bob".
	 */
	private static String processSubLink(CharSequence subWord, String format, String exposedState)
	{
		String subWordToProcess = subWord.toString();
		int endFirstTag = subWordToProcess.indexOf("]");
		int beginLastTag = subWordToProcess.lastIndexOf("[");
		int valuePrefix = subWordToProcess.indexOf("=");

		String idFromLink = null;
		if (valuePrefix > 0 && valuePrefix < endFirstTag)
		{
			idFromLink = subWordToProcess.substring(valuePrefix + 1, endFirstTag);
		}
		String textToDisplay = subWordToProcess.substring(endFirstTag + 1, beginLastTag);
		return String.format(format, idFromLink, textToDisplay, exposedState);
	}

	public static String parseUserAccountName(String uglyName)
	{
		if (!Utils.Strings.isBlankString(uglyName))
		{
			int endIndex = uglyName.indexOf('@');
			if (endIndex >= 0)
			{
				uglyName = uglyName.substring(0, endIndex);
			}
		}
		return uglyName;
	}

	/**
	 * Returns the text between the first "(" and the next ")": "bob (Bob Smith)" gives "Bob
	 * Smith". The input comes back unchanged if either bracket is missing.
	 */
	public static String parseUserDisplayName(String uglyName)
	{
		if (!Utils.Strings.isBlankString(uglyName))
		{
			int beginIndex = uglyName.indexOf('(');
			if (beginIndex >= 0)
			{
				int endIndex = uglyName.indexOf(')', beginIndex);
				if (endIndex >= 0)
				{
					uglyName = uglyName.substring(beginIndex + 1, endIndex);
				}
			}
		}
		return uglyName;
	}

	public static void onLinkPressed(FragmentActivity fragmentActivity, ITwitterController twitterController, String link)
	{
		if (!Utils.Strings.isBlankString(link))
		{
			ITwitterPageData.ITwitterFeedItemData item = twitterController.getActiveFeed()
					.getCurrentFeedItem();

			if (link.startsWith("@") || link.startsWith("#"))
			{
				// 0 opens a user feed, 2 opens a trend feed
				int feedType = link.startsWith("@") ? 0 : 2;
				String idFromLink = link.substring(1);

				twitterController.openNextFeed(fragmentActivity, feedType, idFromLink);

			}
			else
			{
				Utils.Navigation.openInternalBrowser(fragmentActivity, link, true, null,
						item.getId());
			}
			Utils.Usages.sendItemViewUsage(item.getId(), true, null, link);
		}
	}

	/**
	 * userName is appended to the profile address unchanged, and whichever app handles ACTION_VIEW
	 * opens it.
	 */
	public static void onFollowPressed(FragmentActivity fragmentActivity, String userName)
	{
		Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://twitter.com/" + userName));
		fragmentActivity.startActivity(twitterIntent);
	}

}
