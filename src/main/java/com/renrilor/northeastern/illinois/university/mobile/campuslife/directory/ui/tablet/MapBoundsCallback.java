package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/** Sets map camera boundaries.
 */
class MapBoundsCallback implements GoogleMap.OnMapLoadedCallback
{
    /**
     * Bounds are fixed when the callback is made. The marker count is read from the dialog each
     * time onMapLoaded() runs, so later changes to buildingsByMarker decide the branch.
     */
    final CourseMapMarkersTask task;
    final LatLngBounds bounds;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    MapBoundsCallback(CourseMapMarkersTask task,
                      LatLngBounds bounds) {
        this.task = task;
        this.bounds = bounds;
    }

    //--------------------------------------------------------------------------
    // Map Callback
    //--------------------------------------------------------------------------

    @Override
    public void onMapLoaded() {

        //if there are 0 OR 1 markers, use zoom 17; otherwise fit all markers
        if(task.mapDialog.buildingsByMarker.size()>1) {
            task.mapDialog.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));//50 is padding
        } else {
            task.mapDialog.map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17.0F));
        }

    }
}
