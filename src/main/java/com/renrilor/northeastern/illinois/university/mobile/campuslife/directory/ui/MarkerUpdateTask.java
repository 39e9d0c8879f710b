/*
 * Rebuilds the course map's markers. Before the background work it clears the map and the screen's
 * marker-options map, which the superclass receives at construction. Afterwards it adds each
 * marker to the map, links it to its building in markerBuildings, and leaves camera fitting to
 * CameraFitCallback until the map has loaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Set;

class MarkerUpdateTask extends MapMarkersTask {
    protected CoursesMapScreen mapScreen;

    public MarkerUpdateTask(CoursesMapScreen mapScreen) {
        super(mapScreen.markers);

        this.mapScreen = mapScreen;
    }

    public void updateMarkers(LatLngBounds.Builder builder) {
        try {
            this.mapScreen.markerBuildings.clear();
            // With no markers the map stays empty and the camera does not move.
            if (!this.mapScreen.markers.isEmpty()) {
                for (MarkerOptions markerOptions : (Set<MarkerOptions>) this.mapScreen.markers.keySet()) {
                    Marker marker = this.mapScreen.googleMap.addMarker(markerOptions);

                    this.mapScreen.markerBuildings.put(marker, this.mapScreen.markers.get(markerOptions));
                }

                this.mapScreen.mapFragment.getView();
                // The builder comes from the background result; build() throws if no point was
                // included, and the catch below absorbs that.
                LatLngBounds latLng = builder.build();

                this.mapScreen.googleMap.setOnMapLoadedCallback(new CameraFitCallback(this, latLng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-------------------------------------------------------------------
    //  Task Callbacks
    //-------------------------------------------------------------------
    @Override
    public void onPostExecute(Object result) {
        updateMarkers((LatLngBounds.Builder) result);
    }

    @Override
    protected void onPreExecute() {
        // Map drawings are cleared only once the map is ready; the markers map is cleared either
        // way.
        if(mapScreen.isMapReady()) {
            this.mapScreen.googleMap.clear();
        }
        this.mapScreen.markers.clear();
    }
}
