/*
 * Fetches a Facebook page's header and posts, a post's comments or a post's likes through URLs
 * built from service-map entries, and reshapes the JSON replies into one result handed to a
 * CallBack. The constructor reads the page name, post id, take count and post source from the GET
 * parameters and nests resultJson under finalJson's "result" key, so each request fills resultJson
 * and then delivers finalJson. For the data service, executeService starts two asynchronous AQuery
 * requests, page header and posts feed, and whichever finishes second delivers the result through
 * the synchronized dataFinished and headerFinished pair and their two flags. Comments and likes
 * each use a single request, and getCacheKey rebuilds the service-map URL from the same variables.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has all the data related to the Facebook Service
 *
 */
public class FacebookExecutor extends ServiceExecutor{
    /**
     * Pattern used only to turn a comment's created_time string into a long in getComments.
     */
    private static final String DATE_FORMAT                         = "yyyy-MM-dd'T'HH:mm:ss+SSSS";
    /**
     * Each name is both a value compared with mServiceName to choose a branch and a key looked up
     * in the service map.
     */
    private static final String CMS_FACEBOOK_DATA_GET               = "CMS_FACEBOOK_DATA_GET";
    private static final String CMS_FACEBOOK_COMMENTS_GET           = "CMS_FACEBOOK_COMMENTS_GET";
    private static final String CMS_FACEBOOK_LIKES_GET              = "CMS_FACEBOOK_LIKES_GET";
    private static final String CMS_FACEBOOK_USER_GET               = "CMS_FACEBOOK_USER_GET";

    private String  facebookProfileName;
    private String  accessToken;
	private String  userId;
	/**
	 * Page size: sent as "take" for the posts feed and as "limit" for comments and likes.
	 */
	private int     mTake;
	/**
	 * Set by whichever of the header or posts responses arrives first; the other response reads it
	 * to know it is the second.
	 */
	private boolean dataFlag;
	private boolean headerFlag;
	private String  mPostId;
	/**
	 * Type read from extraInfo; only "posts" selects the posts feed, and every other value, null
	 * included, selects the page feed.
	 */
	private String  mPostSource;

	private String mServiceName;

	private Context         context;
	private CallBack<JSONObject>     resultCallback;
	/**
	 * Inner object that every branch writes into; finalJson wraps it under "result" and is what
	 * the callbacks receive.
	 */
	private JSONObject         resultJson;
	private JSONObject finalJson;

	public FacebookExecutor(Context _context, String serviceName, JSONObject getParams, Map<String, Object> postParams, String overrideUrl, Map<String, String> headers,
			Integer timeout) {
		super(_context, serviceName, getParams, postParams, overrideUrl, headers, timeout);
		// Read here and again in executeService, so a token or user id saved after construction is
		// still used for the request.
		this.accessToken = PreferencesWrapper.getStringValue("access_token", null);
		this.userId = PreferencesWrapper.getStringValue("facebook_user_id", null);
		this.facebookProfileName = ParseUtils.getStringValueNotNull(getParams, "pageName");
		this.mPostId = ParseUtils.getStringValueNotNull(getParams, "postId");
		// Defaults to 25 when "take" is absent; for example {"take":10} gives 10.
		this.mTake = getParams.optInt("take", 25);
		this.mServiceName = serviceName;
		this.context  = _context;
		this.finalJson = new JSONObject();
		this.resultJson = new JSONObject();
		
		 try {
		     JSONObject extraInfo = null;
		     String extraInfoString = ParseUtils.getStringValueNotNull(getParams, "extraInfo");
		     // extraInfo arrives as a JSON string inside the parameters, so it is parsed into its
		     // own object only when not blank.
		     if(!Utils.Strings.isBlankString(extraInfoString))
		     {
                 extraInfo = new JSONObject(ParseUtils.getStringValueNotNull(getParams, "extraInfo")); 
                 this.mPostSource = ParseUtils.getStringValueNotNull(extraInfo, "type");
		     }
             // putOpt stores the resultJson object itself, so fields added to resultJson later
             // show up inside finalJson.
             finalJson.putOpt("result", resultJson);	         
        }
	    catch (JSONException e)
        {
            e.printStackTrace();
        }
	    // Both flags start false so the first data or header response only records itself and does
	    // not deliver.
	    dataFlag = false;
	    headerFlag = false;

	}

	@Override
	public void executeService(CallBack<JSONObject> resultCb, boolean ignoreEmptyResponse) {
		accessToken = PreferencesWrapper.getStringValue("access_token", null);
		userId = PreferencesWrapper.getStringValue("facebook_user_id", null);
		
		// A service name matching none of the three branches starts no request.
		if(mServiceName.equals(CMS_FACEBOOK_DATA_GET))
		{
		    // Stored in a field because both asynchronous callbacks, plus dataFinished and
		    // headerFinished, report through it.
		    resultCallback = resultCb;
		    // Both requests are started back to back without waiting, so either may finish first.
		    getUserInfo();
		    getPostsData();
		}
		else if(mServiceName.equals(CMS_FACEBOOK_COMMENTS_GET))
		{
		    getComments(resultCb);
		}
		else if(mServiceName.equals(CMS_FACEBOOK_LIKES_GET))
		{
		    getLikes(resultCb);
		}
	}

	/*
	 * Gets the posts feed from a Facebook Page
	 * */
	private void getPostsData()
	{
	    // An override URL, when given, is used as is and skips building the URL from the service
	    // map.
	    String url = mOverrideUrl;
        if (Utils.Strings.isBlankString(url))
        {
            // The two branches differ only in the extraInfo type sent, "posts" or "feed"; skip is
            // always 0.
            if("posts".equals(mPostSource))
            {
                HashMap<String,Object> vars = new HashMap<String,Object>();
                vars.put("pageName", facebookProfileName);
                vars.put("extraInfo", "{\"type\":\"posts\"}");
                vars.put("skip", 0);
                vars.put("take", mTake);
                url = getFacebookUrl(CMS_FACEBOOK_DATA_GET, vars);
            }
            else
            {
                HashMap<String,Object> vars = new HashMap<String,Object>();
                vars.put("pageName", facebookProfileName);
                vars.put("extraInfo", "{\"type\":\"feed\"}");
                vars.put("skip", 0);
                vars.put("take", mTake);
                url = getFacebookUrl(CMS_FACEBOOK_DATA_GET, vars);
            }
        }
        AQuery aq = new AQuery(context);

        // AQuery calls back with json set to null when the request or parsing fails, which goes to
        // the fail branch.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status)
            {
                if (json != null)
                {
                    try
                    {
                        JSONArray data = new JSONArray();
                        // getJSONObject and getJSONArray throw when "result" or "data" is missing,
                        // which is reported as a failure.
                        JSONObject response = json.getJSONObject("result");
                        JSONArray jsonArray = response.getJSONArray("data");

                        for(int i = 0; i < jsonArray.length(); i ++)
                        {
                            JSONObject post = jsonArray.getJSONObject(i);
                            JSONObject resultPost = new JSONObject();
                            resultPost.putOpt("icon",ParseUtils.getStringValueNotNull(post, "icon"));
                            // Every post is marked likeable and commentable regardless of the
                            // reply.
                            resultPost.putOpt("likeable",true);
                            resultPost.putOpt("commentable",true);
                            resultPost.putOpt("time", post.optLong("created_time"));
                            resultPost.putOpt("videoUrl", ParseUtils.getStringValueNotNull(post, "source"));
                            resultPost.putOpt("link", ParseUtils.getStringValueNotNull(post, "link"));
                            resultPost.putOpt("name", ParseUtils.getStringValueNotNull(post, "name"));
                                
                            // "likes" may be a plain number or an object; optLong gives 0 for an
                            // object, which sends the code to the object branch. For example
                            // "likes": 12 gives likesCount 12.
                            long likesCount = post.optLong("likes");                                
                            if(likesCount > 0)
                            {
                                resultPost.putOpt("likesCount", likesCount);
                            }
                            else
                            {
                                JSONObject likes = post.optJSONObject("likes");
                                if(likes != null)
                                {
                                    // An explicit count wins; otherwise the count is the number of
                                    // entries in "data", e.g. two entries gives likesCount 2.
                                    if(likes.has("count"))
                                    {
                                    	resultPost.putOpt("likesCount", likes.optInt("count"));
                                    }
                                    else
                                    {
                                        JSONArray likesArray = likes.optJSONArray("data");
                                        if(likesArray != null)
                                        {
                                            // Only the first like is compared with the stored
                                            // Facebook user id to set wasLiked.
                                            JSONObject firstLike = likesArray.optJSONObject(0);
                                            
                                            if(ParseUtils.getStringValueNotNull(firstLike, "id").equals(userId))
                                            {
                                                resultPost.putOpt("wasLiked", true);
                                            }
                                            resultPost.putOpt("likesCount", likesArray.length());
                                        }
                                        else
                                        {
                                            resultPost.putOpt("likesCount", 0);
                                        }
                                        
                                        // A "next" page means more likes exist than were counted,
                                        // so the UI can show the count as a lower bound.
                                        JSONObject paging = likes.optJSONObject("paging");
                                        if(paging != null && paging.has("next"))
                                        {
                                            resultPost.putOpt("likesPlusSign", true);
                                        }
                                        else
                                        {
                                            resultPost.putOpt("likesPlusSign", false);
                                        }
                                    }
                                }
                            }
                                
                            JSONObject comments = post.optJSONObject("comments");
                            if(comments != null)
                            {
                                // The summary's total_count is preferred; without it the count
                                // comes from the data array, with a plus sign when more pages
                                // exist.
                                JSONObject commentsSummary = comments.optJSONObject("summary");
                                    
                                if(commentsSummary != null)
                                {
                                    resultPost.putOpt("commentCount", commentsSummary.optLong("total_count"));
                                }
                                else
                                {
                                    JSONArray commentsArray = comments.optJSONArray("data");
                                    resultPost.putOpt("commentCount", commentsArray != null ? commentsArray.length() : 0);
                                    JSONObject paging = comments.optJSONObject("paging");
                                        
                                    if(paging != null && paging.has("next"))
                                    {
                                        resultPost.putOpt("commentsPlusSign", true);
                                    }
                                    else
                                    {
                                        resultPost.putOpt("commentsPlusSign", false);
                                    }
                                }
                            }
                                
                            String type = ParseUtils.getStringValueNotNull(post, "type");
                            resultPost.putOpt("type",type);

                            // Chooses largeImage by type: a photo uses "image", while a link or
                            // video takes the "url" query parameter of its picture URL, which Uri
                            // returns decoded.
                            if(type.equals("photo"))
                            {
                            	 resultPost.putOpt("largeImage",ParseUtils.getStringValueNotNull(post, "image"));
                            }
                            else if (type.equals("link") || type.equals("video"))
                            {
                                String newString = Uri.parse(ParseUtils.getStringValueNotNull(post, "picture")).getQueryParameter("url");
                                if(!Utils.Strings.isBlankString(newString))
                                {
                                	resultPost.putOpt("largeImage", newString);
                                }
                            }
                            else
                            {
                                // putOpt ignores null values, so for other types largeImage is
                                // simply absent; the same applies to selected and shareInfo below.
                                resultPost.putOpt("largeImage",null);
                            }
                                
                            JSONObject socialInfo = new JSONObject();
                                
                            // Starts as null when the post has no message, so the story fallback
                            // and the keep test below can detect that case.
                            String message = ParseUtils.getStringValueNotNull(post, "message", null);
                            if(message == null && post.has("status_type"))
                            {
                                // The story text stands in for a missing message only for posts
                                // with a status_type that are not video, photo or link.
                                if(!type.equalsIgnoreCase("video") && !type.equalsIgnoreCase("photo") && !type.equalsIgnoreCase("link"))
                                {
                                	message = ParseUtils.getStringValueNotNull(post, "story");
                                }
                            }
                                
                            socialInfo.putOpt("shortDesc", message);
                            // The id is prefixed with "Facebook:", e.g. id 123_456 gives
                            // "Facebook:123_456".
                            socialInfo.putOpt("socialId", "Facebook:"+ ParseUtils.getStringValueNotNull(post, "id"));
                            socialInfo.putOpt("imageUrl", ParseUtils.getStringValueNotNull(post, "picture"));
                            socialInfo.putOpt("url", ParseUtils.getStringValueNotNull(post, "link"));
                                
                            resultPost.putOpt("socialInfo", socialInfo);

                            resultPost.putOpt("message",message);
                            resultPost.putOpt("image", ParseUtils.getStringValueNotNull(post, "picture"));
                            resultPost.putOpt("id", ParseUtils.getStringValueNotNull(post, "id"));
                            resultPost.putOpt("selected",null);
                            resultPost.putOpt("items",new JSONArray());
                            resultPost.putOpt("fromPicture",ParseUtils.getStringValueNotNull(post, "picture"));
                            resultPost.putOpt("shareInfo",null);
                            
                            JSONObject fromOrigin = post.optJSONObject("from");
                                
                            if(fromOrigin != null)
                            {
                                resultPost.putOpt("fromName",ParseUtils.getStringValueNotNull(fromOrigin, "name"));
                                JSONObject from = new JSONObject();
                                from.putOpt("id", ParseUtils.getStringValueNotNull(fromOrigin, "id"));
                                from.putOpt("category", ParseUtils.getStringValueNotNull(fromOrigin, "category"));
                                from.putOpt("name", ParseUtils.getStringValueNotNull(fromOrigin, "name"));
                                resultPost.putOpt("from",from);
                            }
                                
                            // Media posts are always kept; other posts are kept only when a
                            // message or story was found, so empty status posts are dropped from
                            // data.
                            if(message != null || type.equalsIgnoreCase("video") || type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("link"))
                            {
                                data.put(resultPost);
                            }
                        }

                        // Paging is read from the top level of the reply here, not from "result"
                        // as in getComments.
                        JSONObject pagingObject = json.optJSONObject("paging");
                        resultJson.putOpt("paging", pagingObject);
                        resultJson.putOpt("data", data);
                        // Called only after resultJson holds paging and data, so the result is
                        // complete when the header has also arrived.
                        dataFinished();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Utils.Log.v(getClass().getName(), "JSON Error in execute service CMS_FACEBOOK_DATA_GET ");
                        resultCallback.fail("Error when trying to retrieve feed data");
                    }
                }
                else
                {
                    Utils.Log.v(getClass().getName(), "Error when trying to retrieve feed data");
                    resultCallback.fail("Error when trying to retrieve feed data");
                }
            }
        });
    }
	  
       /*
	   * Builds the url for the service call from the service map entry,
	   * replacing each {key} placeholder with the matching variable value.
	   * 
	   * @param serviceKey, the name of the service
	   * @param variables, the values to put into the url placeholders
	   * 
	   * */
	  private String getFacebookUrl(String serviceKey, Map<String, Object> variables) {
		    
		    // The service map is obtained through the Injector and holds a URL template for each
		    // service key.
		    IServiceMap.IServiceMapEntry smEntry = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(serviceKey); 
		    
		    String url = smEntry.getUrl();
		    if (variables != null) {
		      for(Map.Entry<String, Object> entry: variables.entrySet()) {
		        // Replaces each {key} with its value's text, or with nothing when the value is
		        // null; for example a template ending "{pageName}/posts?take={take}" with pageName
		        // "acme" and take 25 becomes "acme/posts?take=25".
		        url = url.replace(String.format("{%s}", entry.getKey()), entry.getValue() != null ? entry.getValue().toString() : "");
		      }
		    }
		    
		    // Removes any empty "{}" left in the template; placeholders whose names were not
		    // supplied stay as they are.
		    return url.replace("{}", "");
		}

	 
	  private void getUserInfo()
      {	
        HashMap<String,Object> vars = new HashMap<String,Object>();
        vars.put("pageName", facebookProfileName);
        // The literal string "null" is sent as extraInfo for the header request.
        vars.put("extraInfo", "null");
        String url = getFacebookUrl(CMS_FACEBOOK_USER_GET, vars);
    	
        AQuery aq = new AQuery(context);

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
        {
        	@Override
        	public void callback(String url, JSONObject json, AjaxStatus status)
        	{
                if (json != null)
                {
                	try
                    {
                	    JSONObject result = null;
                        // putOpt with a null value adds nothing, so "error" stays absent; maxAge
                        // and success are set once the header arrives.
                        finalJson.putOpt("error", null);
                        finalJson.putOpt("maxAge", 900);
                        finalJson.putOpt("success", true);
                        // optJSONObject returns null when "result" is missing; the resulting
                        // exception is caught by the broad Exception handler below and reported as
                        // a failure.
                        result = json.optJSONObject("result");
                        String facebookPageId = ParseUtils.getStringValueNotNull(result, "id");
                        resultJson.putOpt("id", facebookPageId);
                        resultJson.putOpt("category", ParseUtils.getStringValueNotNull(result, "category"));
                        // Page like count defaults to 0 when absent.
                        resultJson.putOpt("likes", result.optInt("likes", 0));
                        resultJson.putOpt("name", ParseUtils.getStringValueNotNull(result, "name"));
                        resultJson.putOpt("picture", ParseUtils.getStringValueNotNull(result, "picture"));
                        headerFinished();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Utils.Log.v(getClass().getName(), "JSON Error in execute service CMS_FACEBOOK_USER_GET ");
                        resultCallback.fail("Error when trying to retrieve user data");
                    }
                }
                else
                {
                	Utils.Log.v(getClass().getName(), "Error when trying to retrieve user data");
                    resultCallback.fail("Error when trying to retrieve user data");
                }
            }
        });
      }

	  // The result is delivered only after both the page header and the posts data have arrived.
	  private synchronized void dataFinished()
      {
        if(headerFlag)
        {
            resultCallback.success(finalJson);
        }
        else
        {
        	dataFlag = true;
        }
      }
      
      /**
       * Mirror of dataFinished: delivers if the posts data already arrived, otherwise records that
       * the header is done.
       */
      private synchronized void headerFinished()
      {
        if(dataFlag)
        {
            resultCallback.success(finalJson);
        }
        else
        {
        	headerFlag = true;
        }
      }

	  
	  private void getComments(CallBack<JSONObject> resultCb)
      {
		  // Stored so the asynchronous callback below reports through the same field as the data
		  // service.
		  resultCallback = resultCb;
		  HashMap<String,Object> vars = new HashMap<String,Object>();
          vars.put("postId", mPostId);
          // Uses "limit" rather than "take" as the placeholder name for the comments URL.
          vars.put("limit", mTake);
          String url = getFacebookUrl(CMS_FACEBOOK_COMMENTS_GET, vars);
          
          AQuery aq = new AQuery(context);

          aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
          {
        	  
          	@Override
          	public void callback(String url, JSONObject json, AjaxStatus status)
          	{
          		 if (json != null)
                   {
          			 try
                       {
                		 JSONArray data = new JSONArray();
                		 JSONObject result = json.optJSONObject("result");
          				 // When "result" is missing, resultJson stays empty and the callback still
          				 // reports success.
          				 if (result != null)
          				 {
          					JSONArray  jsonArray = result.optJSONArray("data");
          					if(jsonArray != null)
                  		    {
                                for (int i=0;i<jsonArray.length();i++)
                                {
                              	    JSONObject comment = jsonArray.getJSONObject(i);
                                    JSONObject resultcomment = new JSONObject();
                                
                                    //Get fromName and profile picture
                                    JSONObject from = comment.optJSONObject("from");
                                    // Name and profile picture are added only when the comment has
                                    // a "from" object.
                                    if(from != null)
                                    {
                      	                resultcomment.putOpt("fromName", ParseUtils.getStringValueNotNull(from, "name"));
                                        resultcomment.putOpt("profilePicture", ParseUtils.getStringValueNotNull(from, "picture"));
                                    }
                               
                                    resultcomment.putOpt("message", ParseUtils.getStringValueNotNull(comment, "message"));
                                    resultcomment.putOpt("objectId", ParseUtils.getStringValueNotNull(comment, "id"));
                                    // created_time is parsed with DATE_FORMAT into a long for the
                                    // "time" field.
                                    resultcomment.putOpt("time", Utils.DateTime.dateToLong(DATE_FORMAT, ParseUtils.getStringValueNotNull(comment, "created_time")));    

                                    data.put(resultcomment);
                                }
          				 	}
          				 
          				 // Paging here comes from inside "result", unlike the posts feed, which
          				 // reads it from the top level.
          				 JSONObject pagingObject = result.optJSONObject("paging");
      				 
          				 resultJson.putOpt("paging", pagingObject);
          				 resultJson.putOpt("data", data);
      				 
          				 // total_comments_count is added only when the reply includes a summary.
          				 JSONObject summaryObject = result.optJSONObject("summary");
          				 if (summaryObject != null)
          				 {
          				     resultJson.putOpt("total_comments_count", summaryObject.optInt("total_count"));
          				 }
          			     
          				 } 
          				 
          			    // The same success envelope as the header request, sent right away since
          			    // comments need only one response.
          			    finalJson.putOpt("error", null);
                        finalJson.putOpt("maxAge", 900);
                        finalJson.putOpt("success", true);
                        resultCallback.success(finalJson);
                           
                       }
          			 catch (JSONException e)
                        {
                            e.printStackTrace();
                            resultCallback.fail("Error when trying to retrieve comments data");
                        }
                       
                   }
          		 else
          		 {
          			 Utils.Log.v(getClass().getName(),  "Error when trying to retrieve comments data");
          			 resultCallback.fail("Error when trying to retrieve comments data");
          		 }
          		
          	}
          });
      }
	  
	  private void getLikes(CallBack<JSONObject> resultCb)
      {
		  // Stored so the asynchronous callback below reports through the shared field.
		  resultCallback = resultCb;
		  
		  HashMap<String,Object> vars = new HashMap<String,Object>();
		  vars.put("postId", mPostId);
          vars.put("limit", mTake);
          String url = getFacebookUrl(CMS_FACEBOOK_LIKES_GET, vars);
          
          AQuery aq = new AQuery(context);

          aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
          {
        	  
          	@Override
          	public void callback(String url, JSONObject json, AjaxStatus status)
          	{
          		 if (json != null)
                   {
          			 try
                       {
          			    // Only the summary's total_count is kept from the likes reply; individual
          			    // likes are not copied.
          			    JSONObject result = json.optJSONObject("result");
          				if (result != null)
          				{
          					JSONObject summaryObject = result.optJSONObject("summary");
          					if (summaryObject != null)
          					{
          					    resultJson.putOpt("total_likes_count", summaryObject.optInt("total_count"));
          					}
          				}
          			    // Success is reported even when "result" or its summary is missing, with
          			    // resultJson then left empty.
          			    finalJson.putOpt("error", null);
                        finalJson.putOpt("maxAge", 900);
                        finalJson.putOpt("success", true);
                        resultCallback.success(finalJson);
                       }
          			 catch (JSONException e)
                       {
                          e.printStackTrace();
                       }
                       
                   }
          		 else
          		 {
          			 Utils.Log.v(getClass().getName(), "Error when trying to retrieve comments data");
          			 resultCallback.fail("Error when trying to retrieve comments data");
          		 }
          		
          	}
          });
      }

	@Override
	public String getCacheKey() {
		HashMap<String,Object> vars = new HashMap<String,Object>();
		String resultUrl = "";
		if(mServiceName.equals(CMS_FACEBOOK_DATA_GET))
		{
			vars.put("pageName", this.facebookProfileName);
			vars.put("take", mTake);
			vars.put("skip", 0);
			// Must match the extraInfo chosen in getPostsData, so a posts source and a feed source
			// get different cache keys.
			vars.put("extraInfo", "posts".equals(mPostSource) ? "{\"type\":\"posts\"}" : "{\"type\":\"feed\"}");
			resultUrl = getFacebookUrl(CMS_FACEBOOK_DATA_GET, vars);
		}
		else if(mServiceName.equals(CMS_FACEBOOK_COMMENTS_GET))
		{
			vars.put("postId", this.mPostId);
			vars.put("limit", mTake);
			resultUrl = getFacebookUrl(CMS_FACEBOOK_COMMENTS_GET, vars);
		}
		else if(mServiceName.equals(CMS_FACEBOOK_LIKES_GET))
		{
			vars.put("postId", this.mPostId);
			vars.put("limit", mTake);
			resultUrl = getFacebookUrl(CMS_FACEBOOK_LIKES_GET, vars);
		}
		return resultUrl;
	}
}
