/*
 * Positions the map camera once the map has finished loading, fitting all markers or centering on
 * a single one.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class CameraFitCallback implements GoogleMap.OnMapLoadedCallback {
    final MarkerUpdateTask task;
    final LatLngBounds bounds;

    CameraFitCallback(MarkerUpdateTask markerUpdateTask, LatLngBounds latLngBounds) {
        task = markerUpdateTask;
        bounds = latLngBounds;
    }

    @Override
    public void onMapLoaded() {
        // With more than one marked building the view fits the bounds with 50 px padding; with one
        // or none it centers on the bounds at zoom 17.
        if (task.mapScreen.markerBuildings.size() > 1) {
            task.mapScreen.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            return;
        }
        LatLng center = bounds.getCenter();
        task.mapScreen.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17.0F));
    }
}
