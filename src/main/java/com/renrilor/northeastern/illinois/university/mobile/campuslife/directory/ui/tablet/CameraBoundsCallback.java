/*
 * Frames the map camera on the dining markers placed by a MapMarkerTask, once the map reports that
 * it has loaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

class CameraBoundsCallback implements GoogleMap.OnMapLoadedCallback {
    final MapMarkerTask owner;
    final LatLngBounds bbounds;

    CameraBoundsCallback(MapMarkerTask mapmarkertask, LatLngBounds latlngbounds)
    {
        owner = mapmarkertask;
        bbounds = latlngbounds;
    }

    @Override
    public void onMapLoaded()
    {
        // With two or more markers, the camera fits the bounds with 50 pixels of padding. With one
        // marker or none, it centers on the bounds' center at zoom 17.
        if(owner.screen.markerToBuilding.size() > 1)
            owner.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bbounds, 50));
        else
            owner.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bbounds.getCenter(), 17F));
    }
}
