/*
 * Puts building markers on the maps screen's map. Before the background work, it clears the map
 * (if ready) and the shared overlays map. Afterwards it adds one marker per overlays entry,
 * records in markerBuildings which value each marker belongs to, and leaves the camera move to a
 * bounds callback that fires once the map has loaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;

class TabletMapsMarkersTask extends MapMarkersTask
{

	public TabletMapsMarkersTask(TabletMapsScreen tabletmapsscreen)
	{
		super(tabletmapsscreen.overlays);
		screen = tabletmapsscreen;
	}

	public void displayMarkers(LatLngBounds.Builder markerBounds)
	{
		try
		{
			screen.markerBuildings.clear();
			for(Iterator iterator = screen.overlays.keySet().iterator(); iterator.hasNext();)
			{
				MarkerOptions markeroptions = (MarkerOptions)iterator.next();
				Marker marker = screen.googleMap.addMarker(markeroptions);
				screen.markerBuildings.put(marker, screen.overlays.get(markeroptions));
			}

			screen.mapFragment.getView();
			LatLngBounds latlngbounds = markerBounds.build();
			screen.googleMap.setOnMapLoadedCallback(new TabletMapsBoundsCallback(this, latlngbounds));
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void onPostExecute(Object obj)
	{
		displayMarkers((LatLngBounds.Builder)obj);
	}

	@Override
	protected void onPreExecute()
	{
		if(screen.isMapReady())
			screen.googleMap.clear();
		screen.overlays.clear();
	}

	protected TabletMapsScreen screen;
}
