/*
 * Shows the markers passed in as intent extras on a Google Maps v1 MapView, together with a
 * current-location overlay and a header with a back button. onCreate turns the parallel latitude,
 * longitude, title and address arrays into balloon items. It also tracks their bounding box to set
 * the zoom span and the centre. A gesture listener hides every open balloon when the user taps the
 * map. It relies on the static tap time set by BalloonItemizedOverlay, so a tap that opens a
 * balloon does not also close it. Location updates follow the activity lifecycle, and navigation
 * turns an address or a reverse-geocoded point into a geo: intent.
 */
package com.zalnovio.app.pages.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends MapActivity {
	public static final int BACK_BUTTON_PRESSED = 2;
    private static final int BALLOON_BOTTOM_OFFSET = 5;
    
    private MapDisplayUtils.HeaderViewHolder mHeaderHolder;
	
    private long downTime = -1; 
    
    private MapView mMapView;
    
    private MyLocationOverlay mMyLocationOverlay;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_view);

        mMapView = (MapView) findViewById(R.id.mapview);
        
        GeoPoint[] geoPoint = null;

        // The min/max values start at these bounds; each point below a minimum or above a maximum
        // replaces it, and the span and centre come from the final four values.
        final int INVALID_COORDINATE = 81000000;
        
        String[] pointTitle = null;
		String[] pointAddress = null;
        String pageTitle = null;
        
        int minLat = INVALID_COORDINATE;
        int maxLat = -INVALID_COORDINATE;
        int minLon = 181000000;
        int maxLon = -181000000;

        Intent intent = getIntent();
        if (intent != null){
            double[] location_lat = intent.getDoubleArrayExtra("location_lat");

            double[] location_lon = intent.getDoubleArrayExtra("location_lon");
            // Points are built only when both coordinate arrays exist and have equal length;
            // otherwise geoPoint stays null and no markers or zoom are applied.
            if (location_lat != null && location_lon != null && location_lat.length == location_lon.length){
            	int size = location_lat.length;
            	
                geoPoint = new GeoPoint[size];
                
                for (int i = 0; i < size; i++){
                    // Degrees become integer microdegrees, e.g. 1.5 becomes 1500000; the cast
                    // truncates any further decimals.
                    geoPoint[i] = new GeoPoint((int) (location_lat[i]*1E6), (int) (location_lon[i]*1E6));
                }
            }
            
            pointTitle = intent.getStringArrayExtra("title_key");
            pointAddress = intent.getStringArrayExtra("address_key");
            pageTitle = intent.getStringExtra("page_title");
        }
        
        mHeaderHolder = MapDisplayUtils.setHeader((ViewGroup) findViewById(R.id.header_container), pageTitle, -1);
        
        if(mHeaderHolder != null){
			mHeaderHolder.setOnBackClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sending both a down and an up back key event lets the activity's normal back
					// handling run, as if the hardware key had been pressed.
					MapsActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					MapsActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));					
				}
			});
		}

        Drawable pointMarker = this.getResources().getDrawable(R.drawable.ic_location);
        BalloonOverlay balloonOverlay = new BalloonOverlay(pointMarker, mMapView);
        balloonOverlay.setBalloonBottomOffset(BALLOON_BOTTOM_OFFSET);
        
        final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureDetector());        

        View.OnTouchListener rootListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
			}
		};

        mMapView.setOnTouchListener(rootListener);
		
        mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
        mMapView.getOverlays().add(mMyLocationOverlay);
        
        Window win = getWindow();
		
        // Non-touch-modal lets touches outside the window reach windows behind it, and clearing
        // dim-behind leaves those windows undimmed.
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        if(geoPoint != null){
	        MapController mapController = mMapView.getController();
            for (int i = 0; i < geoPoint.length; i++){
                String title = null;
                String address = null;
                GeoPoint point = geoPoint[i];
                
                // The title and address arrays may be shorter than the points or missing; those
                // items get null text.
                if (pointTitle != null && i < pointTitle.length){
                    title = pointTitle[i];
                }
                
                if (pointAddress != null && i < pointAddress.length){
                    address = pointAddress[i];
                }
                
                OverlayItem overlayitem = new OverlayItem(geoPoint[i], title, address);
                // addOverlay also shows this item's balloon; the balloon view is reused, so the
                // last point's balloon is the one left showing.
                balloonOverlay.addOverlay(overlayitem);
                
                if (minLat > point.getLatitudeE6()){
                    minLat = point.getLatitudeE6();
                }
                if (maxLat < point.getLatitudeE6()){
                    maxLat = point.getLatitudeE6();
                }
                if (minLon > point.getLongitudeE6()){
                    minLon = point.getLongitudeE6();
                }
                if (maxLon < point.getLongitudeE6()){
                    maxLon = point.getLongitudeE6();
                }
            }
            
            // Example: points at latitudes 10 and 12 degrees give a span of 2000000 microdegrees
            // and a centre latitude of 11000000.
            mapController.zoomToSpan(maxLat - minLat, maxLon - minLon);
            mapController.animateTo(new GeoPoint((maxLat + minLat)/2, (maxLon + minLon)/2));
            // The balloon overlay joins the map only when points were given.
            mMapView.getOverlays().add(balloonOverlay);        
        } 
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground and are switched off
        // again in onPause.
        mMyLocationOverlay.enableMyLocation();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mMyLocationOverlay.disableMyLocation();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	
        	// The balloons close only when the latest touch-down came after the last marker tap;
        	// the down of a tap that opened a balloon comes before its tapTime, so that balloon
        	// stays open.
        	if (downTime > BalloonItemizedOverlay.tapTime){
	        	List<Overlay> overLays = mMapView.getOverlays();
	        	for (Overlay overlay : overLays){
	        		if (overlay instanceof BalloonItemizedOverlay<?>){
	        			((BalloonItemizedOverlay<?>) overlay).hideBalloon();
	        		}
	        	}
        	}
        	
        	return super.onSingleTapConfirmed(e);
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
        	downTime = System.currentTimeMillis();
        	return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	int x=(int)e.getX();
        	int y=(int)e.getY();
        	// Zooms in one level while keeping the tapped pixel over the same spot on the map.
        	mMapView.getController().zoomInFixing(x, y);
        	
            return super.onDoubleTap(e);
        }
    }
    
    /**
     * A non-blank address goes straight into a geo query; otherwise the point is reverse-geocoded
     * on a new thread, because the Geocoder call blocks.
     */
    public void sendNavigationIntent(final GeoPoint point, final String address){
        
        final Intent i = new Intent(Intent.ACTION_VIEW);
        
		if(!Utils.Strings.isBlankString(address)){
			String uriString = "geo: 0,0?q=" + Uri.encode(address);
			i.setData(Uri.parse(uriString));
			startActivity(i);
			return;
		} 
		
    	new Thread(new Runnable() {
			public void run() {
				
				String addressString = DecodeAddress(point);
				String uriString;
				
				if(addressString == null){
					// With no address found, the raw coordinates are used with zoom level 18, e.g.
					// 1500000 microdegrees becomes 1.5.
					uriString = "geo: " + point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6 + "?z=18";
				} else { 
					uriString = "geo: 0,0?q=" + Uri.encode(addressString);
				}
				i.setData(Uri.parse(uriString));
				
				MapsActivity.this.startActivity(i);
			}
		}).start();
    }
    
    /**
     * Returns the first geocoder result's address lines joined by commas, e.g. "1 Main St" and
     * "Springfield" give "1 Main St,Springfield". It returns null on an IOException, when there
     * are no results, or when the result has no lines.
     */
    public String DecodeAddress(GeoPoint point)
    {
    	String addressString = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        
        try {
        	addresses = geocoder.getFromLocation(point.getLatitudeE6()/1E6, point.getLongitudeE6()/1E6, 100);
        }
        catch (IOException e) {
        	return null;
        }
        
        if(addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
            addressString = "";
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            	addressString = addressString + address.getAddressLine(i) +",";
            if (addressString.length() > 0) {
            	// Drops the trailing comma added after the last line.
            	addressString = addressString.substring(0, addressString.length() - 1);
            } else {
            	addressString = null;
            }
        }
        
        return addressString;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Adjusts the header height to the new configuration; the activity receives this callback
        // rather than being recreated.
        MapDisplayUtils.configureHeaderHeight(mHeaderHolder, newConfig);
    }
}
