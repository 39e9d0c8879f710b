/*
 * Frames the dining hall markers once the map has loaded. With several markers it fits the
 * collected bounds; otherwise it centres at a fixed zoom.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

class MarkerBoundsZoomCallback implements GoogleMap.OnMapLoadedCallback
{
    final DiningHallMarkerTask task;
    final LatLngBounds bounds;
    
    MarkerBoundsZoomCallback(final DiningHallMarkerTask task, final LatLngBounds bounds) {
        super();
        this.task = task;
        this.bounds = bounds;
    }
    
    @Override
    public void onMapLoaded() {
        if (this.task.screen.markerHalls.size() > 1) {
            try {
                this.task.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 50));
            }
            catch (IllegalStateException ex) {
                // If fitting with 50 px padding throws IllegalStateException, the same bounds are
                // fitted again with no padding.
                this.task.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 0));
            }
        }
        else {
            // With a single marker the camera centres on the bounds' centre at zoom level 17
            // instead of fitting them.
            this.task.screen.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.bounds.getCenter(), 17.0f));
        }
    }
}
