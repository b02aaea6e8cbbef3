/*
 * Shows the markers on a JavaScript map loaded from a local HTML asset inside a WebView. The
 * markers and API key go into the fragment arguments and are read back in onCreate. onCreateView
 * turns the markers into a JSON array, shows a loading dialog until the page finishes, and exposes
 * a bridge object to the page as "AndroidFunction". The page uses that object to fetch the marker
 * data and the key, write log messages, and open driving directions. Link clicks inside the page
 * are sent to the app's internal browser.
 */
package com.zalnovio.app.pages.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.ConduitFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsWebViewFragment extends ConduitFragment {
   
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    private final static String LMS_MAP_LOADING = "{$HtmlTextMapLoading}";
    private final static String ARG_MARKERS = "markers";
    private final static String ARG_API_KEY = "apiKey";
    
    private List<IMapDisplay.MapMarker> mMarkers;
    private ProgressDialog mProgressDialog;
    private String mApiKey;
    
    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the state
     * then comes back from the arguments.
     */
    public MapsWebViewFragment() {
        super();
    }
    
    public MapsWebViewFragment(List<IMapDisplay.MapMarker> markers, String apiKey) {
        super();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList so it can be stored as a Serializable argument.
        args.putSerializable(ARG_MARKERS, markers == null ? null : new ArrayList<IMapDisplay.MapMarker>(markers));
        args.putString(ARG_API_KEY, apiKey);
        setArguments(args);
        // Logs only whether a key exists, not its value.
        Utils.Log.d(getClass().getName(), "Got a Maps API Key: " + (apiKey != null));
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values stored by the second constructor; with the no-argument constructor
        // alone, getArguments would return null here.
        mMarkers = (List<IMapDisplay.MapMarker>) getArguments().getSerializable(ARG_MARKERS);
        mApiKey = getArguments().getString(ARG_API_KEY);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.maps_web_view_page, container, false);
        WebView webView = (WebView)v.findViewById(R.id.map_web_view);
        JSONObject markerJsonObject = null;
        JSONArray markerJsonArray = new JSONArray();
        if (mMarkers != null) {
            for (IMapDisplay.MapMarker marker : mMarkers) {
                try {
                    // putOpt skips null values, so a marker without an address or title simply
                    // lacks that key. If a JSONException occurs, the partly filled object is still
                    // added below.
                    markerJsonObject = new JSONObject();
                    markerJsonObject.putOpt(LAT, marker.getLatitude());
                    markerJsonObject.putOpt(LNG, marker.getLongitude());
                    markerJsonObject.putOpt(ADDRESS, marker.getAddress());
                    markerJsonObject.putOpt(TITLE, marker.getTitle());
                } catch (JSONException e) {
                    Utils.Log.w(getClass().getName(), "Failed to create json object from marker", e);
                }
                markerJsonArray.put(markerJsonObject);
            }
        }
        mProgressDialog = new ProgressDialog(getActivity());
        ILocalization localization = Injector.getInstance().inject(ILocalization.class);
        // The loading message is looked up through the localization service using its template
        // key.
        String translatedString = localization.getTranslatedString(LMS_MAP_LOADING, null, null);
        mProgressDialog.setMessage(translatedString);
        // The user can dismiss the dialog before the page finishes loading; onPageFinished and
        // onDestroyView only dismiss it again.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Any non-blank URL opens in the internal browser and returning true keeps the
                // WebView on the map page; blank URLs are left for the WebView to handle.
                if (url != null && url.trim().length() > 0) {
                    Utils.Navigation.openInternalBrowser(getActivity(), url, true, null, null);
                    handled = true;
                }
                return handled;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
        // JavaScript has to be on for the map page and for its calls into the bridge object added
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        MapsJavaScriptInterface mapsJavaScriptInterface = new MapsJavaScriptInterface(markerJsonArray);
        webView.addJavascriptInterface(mapsJavaScriptInterface,"AndroidFunction");
        IAppData appData = Injector.getInstance().inject(IAppData.class);
        boolean isRtl = appData.isRtl();
        // Right-to-left layouts load a separate asset page.
        webView.loadUrl(isRtl ? "file:///android_asset/googleMapsJSv3RTL.html" : "file:///android_asset/googleMapsJSv3.html");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog with the view so it does not outlive the fragment's views.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    public class MapsJavaScriptInterface {
        
        private final JSONArray mMarkerJsonArray;
        
        public MapsJavaScriptInterface(JSONArray markerJsonArray) {
            mMarkerJsonArray = markerJsonArray;
        }
        
        @JavascriptInterface
        public String getData() {
            // The marker JSON is built once in onCreateView, and each call returns it as a string.
            return mMarkerJsonArray.toString();
        }
        
        @JavascriptInterface
        public String getAPIKey() {
            return mApiKey;
        }
        
        @JavascriptInterface
        public void Log(String message) {
            Utils.Log.d(MapsWebViewFragment.class.getName(), message);
        }
        
        @JavascriptInterface
        public void openMap(String address, String lat, String lng) {
            StringBuilder navigationUrlBuilder = new StringBuilder();
            navigationUrlBuilder.append("http://maps.google.com/maps?f=d&daddr=");
            if (address != null && !address.isEmpty()) {
                navigationUrlBuilder.append(Uri.encode(address));
            } else {
                navigationUrlBuilder.append(lat);
                navigationUrlBuilder.append(",");
                navigationUrlBuilder.append(lng);
            }
            Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrlBuilder.toString()));
            startActivity(navigationIntent);
            Utils.Usages.sendGetDirectionUsage();
        }
    }

}
