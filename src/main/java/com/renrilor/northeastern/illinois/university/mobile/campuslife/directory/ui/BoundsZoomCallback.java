package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

// Zooms the map to the given bounds, or to their center when there is at most one marker.
class BoundsZoomCallback implements GoogleMap.OnMapLoadedCallback {
    /**
     * Both fields are set once in the constructor and read when the callback fires.
     */
    final LatLngBounds bounds;
    final MapMarkersTask owner;

    BoundsZoomCallback(MapMarkersTask task, LatLngBounds bounds) {
        this.owner = task;
        this.bounds = bounds;
    }

    @Override
    public void onMapLoaded() {
        // More than one marker takes the bounds branch; zero or one marker, including an empty
        // list, takes the other branch.
        if (this.owner.screen.markerCache.size() > 1) {
            this.owner.screen.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            this.owner.screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17));
        }
    }
}
