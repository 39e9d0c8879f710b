package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Set;

class MapMarkersTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask {
	
	protected MapsScreen screen;
	
	public MapMarkersTask(MapsScreen screen) {
		super(screen.markerCache);
		this.screen = screen;
	}
	
	public void plotMarkers(LatLngBounds.Builder bounds) {
		// Any exception is printed and plotting stops, keeping the markers added so far.
		try {
		
			// markerBuildings is rebuilt from scratch. Each new marker maps to the value stored for its
			// options.
			this.screen.markerBuildings.clear();
			
			for (MarkerOptions options : (Set<MarkerOptions>) screen.markerCache.keySet()) {
				Marker marker = screen.map.addMarker(options); 
					this.screen.markerBuildings.put(marker,this.screen.markerCache.get(options));
			}
			
			this.screen.mapFragment.getView();
			LatLngBounds bounds1 = bounds.build();
			screen.map.setOnMapLoadedCallback(new BoundsZoomCallback(this, bounds1));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPostExecute(Object result) {
		plotMarkers((LatLngBounds.Builder)result);
	}
	
	@Override
	protected void onPreExecute() {
		// markerCache is emptied before the background work runs, and plotMarkers reads it
		// afterwards.
		if (screen.isMapReady()) screen.map.clear();
		screen.markerCache.clear();
	}
}
