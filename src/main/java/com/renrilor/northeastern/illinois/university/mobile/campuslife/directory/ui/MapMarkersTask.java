package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.MarkerLoadTask;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.d;

import java.util.Set;

class MapMarkersTask extends MarkerLoadTask {
	
	protected MapsScreen screen;
	
	public MapMarkersTask(MapsScreen screen) {
		super(screen.markerOptions);
		this.screen = screen;
	}
	
	public void plotMarkers(d bounds) {
		// Any exception is printed and plotting stops, keeping the markers added so far.
		try {
		
			// markers is rebuilt from scratch. Each new marker maps to the value stored for its
			// options.
			this.screen.markers.clear();
			
			for (MarkerOptions options : (Set<MarkerOptions>) screen.markerOptions.keySet()) {
				Marker marker = screen.googleMap.a(options); 
					this.screen.markers.put(marker,this.screen.markerOptions.get(options));
			}
			
			this.screen.mapFragment.getView();
			LatLngBounds bounds1 = bounds.a();
			screen.googleMap.a(new BoundsZoomCallback(this, bounds1));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPostExecute(Object result) {
		plotMarkers((d)result);
	}
	
	@Override
	protected void onPreExecute() {
		// markerOptions is emptied before the background work runs, and plotMarkers reads it
		// afterwards.
		if (screen.isMapVisible()) screen.googleMap.a();
		screen.markerOptions.clear();
	}
}
