package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds the bounds captured in displayMarkers. The marker count is read when onMapLoaded() runs, not at
 * construction.
 */
class TabletMapsBoundsCallback
	implements GoogleMap.OnMapLoadedCallback
{

	TabletMapsBoundsCallback(TabletMapsMarkersTask tabletmapsmarkerstask, LatLngBounds latlngbounds)
	{
		owner = tabletmapsmarkerstask;
		bounds = latlngbounds;
	}

	@Override
	public void onMapLoaded()
	{
		// several markers: fit all of them with padding; otherwise zoom in on the center
		if(owner.screen.markerBuildings.size() > 1)
		{
			owner.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		} else
		{
			owner.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17F));
		}
	}

	final TabletMapsMarkersTask owner;
	final LatLngBounds bounds;
}
