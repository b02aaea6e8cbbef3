/*
 * Wraps the Facebook SDK session as a lazily created singleton that must first get an Activity
 * through init, since later session opens and permission requests pass it to the SDK.
 * checkUserLoginStatus either returns cached user info at once or stores its callback, sets the
 * app id from preferences and opens a session. The status callback then saves the access token and
 * sends an async me request. On success it builds a JSON object with userId, userName and
 * userProfileUrl, caches it and hands it to the stored callback. addFacebookAction reports each
 * entry straight back to its listener with a null response.
 */
package com.zalnovio.app.pages.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	public static final String TAG = "FacebookManager";

	private static FacebookManager mInstance;
	
	/**
	 * Set by init and passed to the SDK by checkUserLoginStatus and checkPermissions, so init must
	 * run before either of them.
	 */
	private static Activity context;
	
	private static final String FACEBOOK_USER_FIELDS="likes,link,name";
	
	private static final String[] FACEBOOK_PERMISSIONS = { "publish_actions"};

	/**
	 * Holds the callback of the latest checkUserLoginStatus call, which the status callback
	 * reports to; a later call replaces it before an earlier result arrives.
	 */
	private userInfoCallback mUserInfoCallback;
	private static final List<String> PERMISSIONS = Arrays.asList(FACEBOOK_PERMISSIONS);
	private static final int MAX_LINE_NUMBER = 5;
	private static final int MIN_LINE_NUMBER = 3;
	
	/**
	 * Null until the first successful me request; while it is null, every checkUserLoginStatus
	 * call opens the session again.
	 */
	private JSONObject mFbUserInfo;
	
	public static void init(Activity _context){
		context = _context;
	}
	
	private FacebookManager() {
		
	}

	public static FacebookManager getInstance() {
		if (mInstance == null) {
			mInstance = new FacebookManager();
		}
		return mInstance;
	}
	
	public interface IFacebookActionListener {
		public void onCompleteFacebookAction(Response response, RequestEntry entry);
	}	
		
	private ArrayList<RequestEntry> mRequestActions = new ArrayList<RequestEntry>();

	private String mUserId;

	public boolean isPostEnable() {
		// Posting is currently disabled
		return false;
	}

	/**
	 * Describes one action on an object; the type is one of the TYPE_ constants, which also index
	 * POST_ACTIONS_TEXT (0 gives like, 2 gives unlike), and the comment text is set separately.
	 */
	public static class RequestEntry {
		
		public static final int TYPE_LIKE = 0;
		public static final int TYPE_COMMENT = 1;
		public static final int TYPE_UNLIKE = 2;
		public static String[] POST_ACTIONS_TEXT = {"like", "comment", "unlike"};
		
		private String mComment;
		private IFacebookActionListener mListener;
		private final String mObjectId;
		private final int mRequestType;

		public RequestEntry(String objectId, int requestType,IFacebookActionListener listener) {
			mObjectId = objectId;
			mRequestType = requestType;
			mListener = listener;
		}

		public String getObjectId() {
			return mObjectId;
		}

		public IFacebookActionListener getListener() {
			return mListener;
		}

		public int getRequestType() {
			return mRequestType;
		}

		public String getComment() {
			return mComment;
		}

		public void setComment(String comment) {
			this.mComment = comment;
		}
	}
	
	/**
	 * Entries without a listener are dropped; otherwise the listener is called at once, on the
	 * caller's thread, with a null Response.
	 */
	public void addFacebookAction(FacebookManager.RequestEntry requestEntry) {
		if (requestEntry == null
				|| requestEntry.getListener() == null)
			return;
		
		requestEntry.getListener().onCompleteFacebookAction(null, requestEntry);
	}
	
	public interface userInfoCallback {
		public void success(JSONObject userInfo);
	}
	
	public void checkUserLoginStatus(userInfoCallback callback) {
		mUserInfoCallback = callback;
		Session session = Session.getActiveSession();
		// The cached info is returned only when a session is open and the info exists; an open
		// session with nothing cached still goes through openActiveSession.
		if (session == null
				|| !session.isOpened() || mFbUserInfo == null) {
		
			String fbAppId = PreferencesWrapper.getStringValue(
					"facebook_app_id", null);
			
			Settings.setApplicationId(fbAppId);	
			

			// Passing true lets the SDK show its login screen; only public_profile is asked for
			// here, and publish permission is requested separately by checkPermissions.
			Session.openActiveSession(context, true, Arrays.asList("public_profile"), statusCallback);
			
		} else {
			callback.success(mFbUserInfo);
		}
	}
	
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Only the opened state is acted on; other states without an exception are ignored.
			if (session != null && state.isOpened()) { // fb session open
				
				PreferencesWrapper.saveString("access_token",
						Session.getActiveSession().getAccessToken(), true);				
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								// A null user leaves the cache and the stored callback untouched,
								// so the caller is never told.
								if (user != null) {
									PreferencesWrapper.saveString("facebook_user_id",user.getId(), true);						
									try {
										mFbUserInfo = new JSONObject();
										mFbUserInfo.put("userId",user.getId());
										mFbUserInfo.put("userName",user.getName());
										mFbUserInfo.put("userProfileUrl",user.getLink());								
									
										mUserInfoCallback.success(mFbUserInfo);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							}
						});

				Bundle parameters = new Bundle();
				parameters.putString("fields",FACEBOOK_USER_FIELDS);
				request.setParameters(parameters);
				// Runs asynchronously; onCompleted fills the cache later.
				Request.executeBatchAsync(request);
			} else if (exception != null ) {
				Utils.Log.e(TAG, "Exception in request: ", exception);
			}
		}
	};	

	/**
	 * Returns true when the active session already holds every permission in PERMISSIONS;
	 * otherwise it starts a publish-permission request and returns false, so the caller has to try
	 * again after the grant.
	 */
	private boolean checkPermissions() {
		Session s = Session.getActiveSession();
		List<String> permissions = s.getPermissions();
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					context, PERMISSIONS);
			s.requestNewPublishPermissions(newPermissionsRequest);
			return false;
		}
		return true;
	}

	/**
	 * An empty subset yields true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Any exception from creating or showing the toast is swallowed.
	 */
	public void showResultToast(FragmentActivity activity,String toastMessage) {
		try{
			Toast toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT);
			toast.show();
		}catch (Exception e) {
		}
	}

}
