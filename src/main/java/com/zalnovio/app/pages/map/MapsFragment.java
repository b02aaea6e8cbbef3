/*
 * Keeps the markers in the fragment's arguments, so a page the system re-creates through the
 * no-argument constructor still has them. onCreateView inflates the map layout, adds one balloon
 * overlay and puts an overlay item into it for each marker.
 */
package com.zalnovio.app.pages.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;
import com.zalnovio.app.pages.ConduitFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map page: the markers in the map view, each with its balloon.
 */
public class MapsFragment extends ConduitFragment {

	private static final String ARG_MARKERS = "markers";

	/**
	 * Needed for re-creation from class name and arguments, as AppStartTest.recreatedPage does.
	 */
	public MapsFragment() {
		super();
	}

	public MapsFragment(List<IMapDisplay.MapMarker> markers) {
		super();
		Bundle args = new Bundle();
		// Copied into an ArrayList, which is Serializable; a null list is stored as null.
		args.putSerializable(ARG_MARKERS, markers == null ? null : new ArrayList<IMapDisplay.MapMarker>(markers));
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<IMapDisplay.MapMarker> markers = (List<IMapDisplay.MapMarker>) getArguments().getSerializable(ARG_MARKERS);
		View root = inflater.inflate(R.layout.map_view, container, false);
		MapView mapView = (MapView) root.findViewById(R.id.mapview);
		BalloonOverlay balloonOverlay = new BalloonOverlay(getResources().getDrawable(R.drawable.ic_location), mapView);
		mapView.getOverlays().add(balloonOverlay);
		// Null markers leave an empty map.
		if (markers != null) {
			for (IMapDisplay.MapMarker marker : markers) {
				// GeoPoint takes integer micro-degrees, and the cast truncates: 32.0853 becomes
				// 32085300.
				GeoPoint point = new GeoPoint((int) (marker.getLatitude() * 1E6), (int) (marker.getLongitude() * 1E6));
				balloonOverlay.addOverlay(new OverlayItem(point, marker.getTitle(), marker.getAddress()));
			}
		}
		return root;
	}
}
