/*
 * Picks how to show a list of map markers: as an external map app, as a map activity, or as an
 * embedded map fragment. The choice depends on the provider feature's number, the Android version,
 * a Kindle check and whether the manifest holds a usable Maps v2 key. Each IMapDisplay
 * implementation returns an Object from showMap. Activity-based displays start their activity with
 * request code 77 and return the Intent, or null if nothing was started. Fragment-based displays
 * start nothing and return a fragment for the caller to attach.
 */
package com.zalnovio.app.pages.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.IAppData;

import java.util.List;

public abstract class MapFactory {
	
	public static IMapDisplay getMapDisplayInstance(IAppData.Feature mapProviderFeature, IAppData.Feature apiKeyFeature, Context context)
	{
		int mapProvider = mapProviderFeature.getIntValue();
		String apiKey = apiKeyFeature.getStringValue();
		
		// The manifest is read before the provider override below, so it is checked even when its
		// result goes unused.
		boolean googleMapsV2Key = mapsV2ManifestCheck(context);
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) //up to android 8, the web view map is always used
			mapProvider = 3;
		
		IMapDisplay display = null;
		
		
		// The Kindle check comes before the switch and so wins over every provider value,
		// including the forced web view.
		if (DeviceSettings.isKindle())
		{
			display = new ShowIMapKindle();
		}
		else
		{
			switch (mapProvider) {
			case 0:
				display = new ShowIMapExternal();
				break;
	
			case 1: 
				display = new ShowIMapV1();
	            break;
				
			case 2:
				// Provider 2 needs a real v2 key in the manifest and otherwise falls back to the
				// external map app, as unknown provider numbers do.
				display = googleMapsV2Key ? new ShowIMapV2() : new ShowIMapExternal();
				break;
				
			case 3:
			    display = new ShowWebViewMap(apiKey);
			    break;
				
			default:
			    display = new ShowIMapExternal();
				break;
			}
		}
		
		return display;
	}
	
	/**
	 * Returns true only if the manifest meta-data has a non-blank Maps v2 API key that differs
	 * from the literal GOOGLE_MAPS_V2_API; a missing package is logged and gives false.
	 */
	private static boolean mapsV2ManifestCheck(Context context)
	{
		try
        {
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	        		context.getPackageName(), PackageManager.GET_META_DATA);
	        String mapV2Key = ai.metaData.getString("com.google.android.maps.v2.API_KEY");
	        if (!Utils.Strings.isBlankString(mapV2Key) && !mapV2Key.equals("GOOGLE_MAPS_V2_API")){
	        	Utils.Log.v("mapsdev: the maps 2 api key", "is set");
	        	return true;
	        }
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
        	Utils.Log.e(MapFactory.class.getName(), "Exception: PackageManager.NameNotFoundException");
        }
		return false;
	}
	
	public static IMapDisplay getExternalMapDisplay()
	{
		return new ShowIMapExternal();
	}

	private static class ShowIMapExternal implements IMapDisplay {

		@Override
		public Object showMap(FragmentActivity activity, String pageTitle, List<MapMarker> markers) {
			
			Intent mapIntent = null;
			
			// An empty or null marker list starts nothing and returns null.
			if(markers == null || markers.size() <= 0)	
				return mapIntent;
	   
			MapMarker mapMarker = markers.get(0);//only one marker is supported for external apps. 
			// Example: a marker at 40.5, -3.2 titled "Cafe" gives
			// geo:40.5,-3.2?q=40.5%2C-3.2(Cafe), because Uri.encode escapes the comma but leaves
			// the parentheses.
			String uriBegin = "geo:" + mapMarker.getLatitude() + "," + mapMarker.getLongitude();
		    StringBuilder uriString = new StringBuilder(uriBegin);
		    
		    String title = mapMarker.getTitle();
		    if (title != null && !Utils.Strings.isBlankString(title)) {
		        String query = mapMarker.getLatitude() + "," + mapMarker.getLongitude() + "(" + title + ")";
              String encodedQuery = Uri.encode(query);
              uriString.append("?q=").append(encodedQuery);
		    }
		    
		    Uri uri = Uri.parse(uriString.toString());
		    mapIntent = new Intent(Intent.ACTION_VIEW, uri);		    
		
		    activity.startActivityForResult(mapIntent, 77);
		    
		    return mapIntent;
		}
	}
	
	private static class ShowIMapV2 implements IMapDisplay {

		@Override
		public Object showMap(FragmentActivity activity, String pageTitle, List<MapMarker> markers) {
			// Returns a fragment instead of starting anything; the caller has to place it.
			return new MapsFragment(markers);
		}	
	}
    
    private static class ShowWebViewMap implements IMapDisplay {
        
        private String mApiKey;
        
        public ShowWebViewMap(String apiKey) {
            mApiKey = apiKey;
        }

        @Override
        public Object showMap(final FragmentActivity activity, String pageTitle, List<MapMarker> markers) {
            return new MapsWebViewFragment(markers, mApiKey);
        }
        
    }
	
	private static class ShowIMapV1 extends ShowMapActivity {

		@Override
		protected Intent getMapIntent(FragmentActivity context)
		{
			return new Intent(context, MapsActivity.class);
		}
	}
	
	private static class ShowIMapKindle extends ShowMapActivity {
		
		@Override
		protected Intent getMapIntent(FragmentActivity context)
		{
			return new Intent(context, MapsActivityAmazon.class);
		}
	}
	
	/**
	 * Packs the markers into four parallel arrays under the extra keys that MapsActivity reads
	 * back, then starts the activity from getMapIntent; subclasses choose only the target class.
	 */
	private abstract static class ShowMapActivity implements IMapDisplay {
	
		@Override
		public Object showMap(FragmentActivity activity, String pageTitle, List<MapMarker> markers) {
			
			Intent mapIntent = null;
	        
	        if (markers == null || activity == null){
	            return mapIntent;
	        }
	        
	        int size = markers.size();
	        // With an empty list no intent is built, so null is returned, just as for a null list
	        // or activity.
	        if (size > 0) {
	        	
	        	double[] lat = new double[size];
	        	double[] lon = new double[size];
	        	String[] title = new String[size];
	        	String[] address = new String[size];
	        	
	        	// Index i in all four arrays refers to the same marker; titles and addresses may
	        	// be null.
	        	for (int i = 0; i < size; i++) {
	        		
	        		MapMarker marker = markers.get(i);
	                lat[i] = marker.getLatitude();
	                lon[i] = marker.getLongitude();
	                title[i] = marker.getTitle();
	                address[i] = marker.getAddress();
	            }
	        	
	            mapIntent = getMapIntent(activity);
	            mapIntent.putExtra("location_lat", lat);
	            mapIntent.putExtra("location_lon", lon);
	            mapIntent.putExtra("title_key", title);
	            mapIntent.putExtra("address_key", address);
	            if (pageTitle != null) {
	                mapIntent.putExtra("page_title", pageTitle);
	            }
	            activity.startActivityForResult(mapIntent, 77);
	        }
	        
	        return mapIntent; 
		}
		
		protected abstract Intent getMapIntent(FragmentActivity context);
	}
}
