/*
 * Robolectric tests of FacebookExecutor against a LocalServer whose app data maps the four
 * Facebook services to URL templates. They check how the page header and posts are merged and
 * reshaped, the fail paths, comment and like totals, and the cache keys built from the filled
 * templates. The last test checks FacebookManager's login.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.override.FacebookExecutor;
import com.zalnovio.app.pages.facebook.FacebookManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * The callback appends every answer, so a test can count successes and failures.
	 */
	private final List<JSONObject> mResults = new ArrayList<JSONObject>();
	private final List<String> mFailures = new ArrayList<String>();
	private final CallBack<JSONObject> mCallBack = new CallBack<JSONObject>()
	{
		@Override
		public void success(JSONObject result)
		{
			mResults.add(result);
		}

		@Override
		public void fail(String error)
		{
			mFailures.add(error);
		}
	};
	private LocalServer mServer;

	@Before
	public void startServer() throws Exception
	{
		mServer = new LocalServer();
		// Templates hold {server} and the request parameters as placeholders.
		mServer.useAppData("{'services': {'CMS_FACEBOOK_USER_GET': '{server}/fb/{pageName}',"
				+ "'CMS_FACEBOOK_DATA_GET': '{server}/fb/{pageName}/posts?skip={skip}&take={take}',"
				+ "'CMS_FACEBOOK_COMMENTS_GET': '{server}/fb/{postId}/comments?limit={limit}',"
				+ "'CMS_FACEBOOK_LIKES_GET': '{server}/fb/{postId}/likes?limit={limit}'}}");
	}

	@After
	public void stopServer()
	{
		mServer.close();
	}

	private static FacebookExecutor executor(String service, String params) throws Exception
	{
		// org.json accepts the single-quoted params. Post params, override URL, headers and
		// timeout are all null.
		return new FacebookExecutor(RuntimeEnvironment.getApplication(), service, new JSONObject(params), null, null, null, null);
	}

	private JSONObject execute(String service, String params) throws Exception
	{
		executor(service, params).executeService(mCallBack, false);
		// After the first answer, the sleep and the looper idle give a late second callback time
		// to arrive, so the size check below would catch a duplicate success.
		LocalServer.waitFor(() -> mResults.size() + mFailures.size() > 0);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mResults.size());
		return mResults.get(0).getJSONObject("result");
	}

	@Test
	public void feedMergesPageHeaderAndPostsOnce() throws Exception
	{
		// With U1 saved as the user, a post whose likes include U1 is expected to be marked
		// wasLiked.
		PreferencesWrapper.saveString("facebook_user_id", "U1", true);
		mServer.serve("/fb/zal", "{'result': {'id': '9', 'name': 'Zal', 'likes': 12, 'picture': 'zal.png'}}");
		// Post 3 has no message, story or image and empty likes and comments; the test expects it
		// left out, giving two posts.
		mServer.serve("/fb/zal/posts", "{'paging': {'next': 'n'}, 'result': {'data': ["
				+ "{'id': '1', 'type': 'photo', 'image': 'big.jpg', 'message': 'Hi', 'likes': {'count': 3},"
				+ " 'comments': {'summary': {'total_count': 2}}, 'from': {'id': '9', 'name': 'Zal'}},"
				+ "{'id': '2', 'type': 'status', 'status_type': 'update', 'story': 'Zal moved',"
				+ " 'likes': {'data': [{'id': 'U1'}], 'paging': {'next': 'n'}}, 'comments': {'data': [{}], 'paging': {}}},"
				+ "{'id': '3', 'type': 'status', 'comments': {}, 'likes': {'data': []}}]}}");
		JSONObject result = execute("CMS_FACEBOOK_DATA_GET", "{'pageName': 'zal', 'take': 10}");
		// The page header's fields are expected at the top of the merged result.
		assertEquals("9 Zal 12 zal.png", result.getString("id") + " " + result.getString("name") + " "
				+ result.getInt("likes") + " " + result.getString("picture"));
		JSONArray posts = result.getJSONArray("data");
		assertEquals(2, posts.length());
		JSONObject photo = posts.getJSONObject(0);
		// 3 comes from likes.count and 2 from comments.summary.total_count; image becomes
		// largeImage.
		assertEquals("3 2 big.jpg Hi Zal", photo.getInt("likesCount") + " " + photo.getInt("commentCount") + " "
				+ photo.getString("largeImage") + " " + photo.getString("message") + " " + photo.getJSONObject("from").getString("name"));
		JSONObject story = posts.getJSONObject(1);
		// With no message, the story is used as the message.
		assertEquals("Zal moved", story.getString("message"));
		assertEquals(1, story.getInt("likesCount"));
		// One liker gives likesCount 1. A next link on likes paging sets likesPlusSign, while
		// comments paging without one leaves commentsPlusSign false.
		assertTrue(story.getBoolean("wasLiked") && story.getBoolean("likesPlusSign") && !story.getBoolean("commentsPlusSign"));
		// A missing skip is filled as 0.
		assertTrue(mServer.requests.contains("GET /fb/zal/posts?skip=0&take=10"));
		// The cache key is the URL with its placeholders filled.
		assertEquals(mServer.url("/fb/zal/posts?skip=0&take=10"), executor("CMS_FACEBOOK_DATA_GET", "{'pageName': 'zal', 'take': 10}").getCacheKey());
		// Replaces the services with a template that has no {server}, so the key stays relative.
		LocalServer.appData("{'services': {'CMS_FACEBOOK_DATA_GET': 'fb/{pageName}/{extraInfo}'}}");
		// The extraInfo string is re-serialised as compact JSON.
		assertEquals("fb/zal/{\"type\":\"posts\"}", executor("CMS_FACEBOOK_DATA_GET",
				"{'pageName': 'zal', 'extraInfo': '{\\'type\\': \\'posts\\'}'}").getCacheKey());
		// Without extraInfo, the key is expected to use {"type":"feed"}.
		assertEquals("fb/zal/{\"type\":\"feed\"}", executor("CMS_FACEBOOK_DATA_GET", "{'pageName': 'zal'}").getCacheKey());
	}

	@Test
	public void failingServerEndsInFail() throws Exception
	{
		// Each of the two requests answers 500 with an empty body; each is expected to fail once
		// and produce no success.
		mServer.serve("/fb/zal", 500, new byte[0]).serve("/fb/zal/posts", 500, new byte[0]);
		executor("CMS_FACEBOOK_DATA_GET", "{'pageName': 'zal'}").executeService(mCallBack, false);
		LocalServer.waitFor(() -> mFailures.size() == 2);
		assertTrue(mResults.isEmpty());

		mFailures.clear();
		// An empty header and a result without data are expected to fail the same way.
		mServer.serve("/fb/zal", "{}").serve("/fb/zal/posts", "{'result': {}}");
		executor("CMS_FACEBOOK_DATA_GET", "{'pageName': 'zal'}").executeService(mCallBack, false);
		LocalServer.waitFor(() -> mFailures.size() == 2);
		assertTrue(mResults.isEmpty());
	}

	@Test
	public void commentsComeWithTimesAndTotal() throws Exception
	{
		mServer.serve("/fb/p1/comments", "{'result': {'summary': {'total_count': 5}, 'data': [{'id': 'c1', 'message': 'Nice',"
				+ "'created_time': '2013-01-25T00:11:02+0000', 'from': {'name': 'Ann', 'picture': 'ann.png'}}]}}");
		JSONObject result = execute("CMS_FACEBOOK_COMMENTS_GET", "{'postId': 'p1'}");
		// summary.total_count becomes total_comments_count.
		assertEquals(5, result.getInt("total_comments_count"));
		JSONObject comment = result.getJSONArray("data").getJSONObject(0);
		assertEquals("Ann Nice c1", comment.getString("fromName") + " " + comment.getString("message") + " " + comment.getString("objectId"));
		// The expected time parses the same digits in the default time zone without the +0000
		// offset.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-01-25 00:11:02").getTime(), comment.getLong("time"));
		// Without take, the limit is 25.
		assertEquals(mServer.url("/fb/p1/comments?limit=25"), executor("CMS_FACEBOOK_COMMENTS_GET", "{'postId': 'p1'}").getCacheKey());

		mResults.clear();
		mServer.serve("/fb/p2/comments", "{'result': {'data': []}}");
		// Without a summary, the result has no total.
		assertFalse(execute("CMS_FACEBOOK_COMMENTS_GET", "{'postId': 'p2'}").has("total_comments_count"));

		mResults.clear();
		// A comment that is a string rather than an object is expected to give one failure.
		mServer.serve("/fb/p3/comments", "{'result': {'data': ['Nice']}}");
		executor("CMS_FACEBOOK_COMMENTS_GET", "{'postId': 'p3'}").executeService(mCallBack, false);
		LocalServer.waitFor(() -> mFailures.size() == 1);
		assertTrue(mResults.isEmpty());
	}

	@Test
	public void likesComeWithTotal() throws Exception
	{
		mServer.serve("/fb/p1/likes", "{'result': {'summary': {'total_count': 7}}}");
		// take becomes the limit, 3.
		assertEquals(7, execute("CMS_FACEBOOK_LIKES_GET", "{'postId': 'p1', 'take': 3}").getInt("total_likes_count"));
		assertEquals("GET /fb/p1/likes?limit=3", mServer.requests.get(0));
		assertEquals(mServer.url("/fb/p1/likes?limit=3"), executor("CMS_FACEBOOK_LIKES_GET", "{'postId': 'p1', 'take': 3}").getCacheKey());

		mResults.clear();
		mServer.serve("/fb/p2/likes", "{'result': {}}");
		assertFalse(execute("CMS_FACEBOOK_LIKES_GET", "{'postId': 'p2'}").has("total_likes_count"));
	}

	@Test
	public void loginNeedsAppIdThenSavesTokenAndAnswersUser() throws Exception
	{
		// Creating the activity runs FacebookManager.init.
		Robolectric.buildActivity(ConduitFragAct.class).setup();
		List<JSONObject> users = new ArrayList<JSONObject>();
		FacebookManager.getInstance().checkUserLoginStatus(users::add);
		shadowOf(Looper.getMainLooper()).idle();
		// Without facebook_app_id, no user is answered and no token is saved.
		assertTrue(users.isEmpty());
		assertNull(PreferencesWrapper.getStringValue("access_token"));

		// Once an app id is saved, the answered user is expected to carry the saved
		// facebook_user_id, and the saved access token is expected to be 36 characters long.
		PreferencesWrapper.saveString("facebook_app_id", "1234", true);
		FacebookManager.getInstance().checkUserLoginStatus(users::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PreferencesWrapper.getStringValue("facebook_user_id"), users.get(0).getString("userId"));
		assertTrue(users.get(0).getString("userProfileUrl").endsWith(users.get(0).getString("userId")));
		assertEquals(36, PreferencesWrapper.getStringValue("access_token").length());
	}
}
