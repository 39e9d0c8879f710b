/*
 * Puts pending building markers on a TabletCourseMapDialog's map and then moves the camera to
 * them. onPreExecute clears the map and the dialog's pendingMarkers, the same map handed to
 * MapMarkersTask. onPostExecute takes the resulting bounds builder, adds each marker, and records
 * the building it stands for in buildingsByMarker.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;

class CourseMapMarkersTask extends MapMarkersTask
{
    protected TabletCourseMapDialog mapDialog;

    public CourseMapMarkersTask(TabletCourseMapDialog mapDialog) {

        super(mapDialog.pendingMarkers);
        this.mapDialog=mapDialog;
    }

    //--------------------------------------------------------------------------
    // Operations
    //--------------------------------------------------------------------------

    public void showMarkers(LatLngBounds.Builder boundsResult) {
        try {
            // buildingsByMarker is rebuilt from scratch, so it links only the markers now on the
            // map. MapBoundsCallback reads its size to pick the camera move.
            mapDialog.buildingsByMarker.clear();
            Iterator iter = mapDialog.pendingMarkers.keySet().iterator();
            while(iter.hasNext()) {

                MarkerOptions marker = (MarkerOptions) iter.next();
                Marker addedMarker=mapDialog.map.addMarker(marker);
                mapDialog.buildingsByMarker.put(addedMarker,mapDialog.pendingMarkers.get(marker));
            }
            mapDialog.mapFragment.getView();
            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included. The catch prints it, and no camera callback is set.
            LatLngBounds rect = boundsResult.build();
            // Move the camera once the map has loaded.
            mapDialog.map.setOnMapLoadedCallback(new MapBoundsCallback(this, rect));

        } catch(Exception exc) {
            exc.printStackTrace();
        }

    }

    @Override
    public void onPostExecute(Object o)
    {
        showMarkers((LatLngBounds.Builder)o);
    }

    //--------------------------------------------------------------------------
    // AsyncTask
    //--------------------------------------------------------------------------

    @Override
    protected void onPreExecute() {

        // The map is cleared only if it exists, but pendingMarkers is always emptied so old
        // markers are not added again.
        if(mapDialog.hasMap()) {
            mapDialog.map.clear();
        }
        mapDialog.pendingMarkers.clear();
    }
}
