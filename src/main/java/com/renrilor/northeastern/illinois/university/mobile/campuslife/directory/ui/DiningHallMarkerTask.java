/*
 * Places dining hall markers on the screen's map. onPreExecute shows progress and clears the map
 * and the marker table. doInBackground passes the first given building set through filterBuildings
 * and on to the parent's buildMarkers, which returns a bounds builder. showMarkers then adds one
 * map marker per entry of screen.markers and records the marker-to-value pairs in
 * screen.markerHalls. It also registers a MarkerBoundsZoomCallback to frame the markers after the
 * map loads. markerIcon picks each icon from the hours of the first hall indexed for the marker's
 * building.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.Set;
import java.util.TreeSet;

class DiningHallMarkerTask extends MapMarkersTask
{
    /**
     * Shared with MarkerBoundsZoomCallback, which reaches markerHalls and googleMap through it.
     */
    protected DiningHallScreen screen;
    
    public DiningHallMarkerTask(DiningHallScreen ParentScreen)
    {
        // The parent gets the screen's marker table, the same map that onPreExecute clears and
        // showMarkers reads.
        super(ParentScreen.markers);
        screen = ParentScreen;
    }
    
    @Override
    protected com.google.android.gms.maps.model.BitmapDescriptor markerIcon(DiningHall dhobj) {
        // Finds the building in AppState.buildingList with the marker object's X-D-BLDG-ID; the
        // first match wins.
        final DiningHall[] buildings = (DiningHall[]) AppState.buildingList.toArray(new DiningHall[0]);
        DiningHall buildingObj = null;
        for (int i = 0; i < buildings.length; ++i) {
            final String property = buildings[i].getProperty("X-D-BLDG-ID");
            if (dhobj.getProperty("X-D-BLDG-ID").equals(property)) {
                buildingObj = buildings[i];
                break;
            }
        }
        if (buildingObj != null) {
            DiningHall extra = null;
            final String property2 = buildingObj.getProperty("X-D-BLDG-ID");
            if (!HttpUtil.isBlank(property2)) {
                final TreeSet<DiningHall> set = (TreeSet<DiningHall>) AppState.hallsByBuilding.get(property2);
                if (set != null) {
                    // first() is the lowest element under NameComparator. Its hours, the selected
                    // time and todayMillis decide the icon.
                    extra = set.first();
                }
            }
            if (extra != null) {
                return BitmapDescriptorFactory.fromResource(DiningHoursTask.getIconForDay(extra,screen.getSelectedTime(),screen.todayMillis));
            }
        }
        // Null when no building or no indexed hall matches.
        return null;
    }

    @Override
    protected LatLngBounds.Builder buildMarkers(final TreeSet... array) {
        TreeSet<DiningHall> treeSet = null;
        if (array != null && array.length > 0) {
            // Only the first set is used. Extra sets are ignored, and a missing one passes null on
            // to filterBuildings.
            treeSet = array[0];
        }
        return super.buildMarkers(this.filterBuildings(treeSet));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.buildMarkers((TreeSet[])params);
    }

    @Override
    public void onPostExecute(Object result) {
        this.showMarkers((LatLngBounds.Builder)result);
    }


    public void showMarkers(final LatLngBounds.Builder markerResult) {
        try {
            this.screen.updateProgress(false);
            // Rebuilt from scratch so it holds only the markers added in this pass.
            this.screen.markerHalls.clear();
            if (!this.screen.markers.isEmpty()) {
                for (final MarkerOptions markerOptions : (Set<MarkerOptions>) this.screen.markers.keySet()) {
                    final Marker marker = this.screen.googleMap.addMarker(markerOptions);
                    this.screen.markerHalls.put(marker, this.screen.markers.get(markerOptions));
                }
                this.screen.mapFragment.getView();
                final LatLngBounds bounds = markerResult.build();
                this.screen.googleMap.setOnMapLoadedCallback(new MarkerBoundsZoomCallback(this, bounds));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears screen.markers before the background run refills them. updateProgress(true) here is
     * reversed at the start of showMarkers.
     */
    @Override
    protected void onPreExecute() {
        this.screen.updateProgress(true);
        if (this.screen.hasMap()) {
            this.screen.googleMap.clear();
        }
        this.screen.markers.clear();
    }
    
    /**
     * Expands each building into one copy per hall indexed under its X-D-BLDG-ID, with
     * X-D-BLDG-EXTRA-NAME set to the hall name. A null or empty input is returned as it is, and
     * buildings without an index entry add nothing.
     */
    private synchronized TreeSet filterBuildings(final TreeSet set) {
        TreeSet set2;
        if (set != null && set.size() > 0) {
            // With a search label, only halls whose name or X-D-BLDG-NAME contains it are kept.
            // The text is lower-cased but the label is not, so the label must already be lower
            // case to match. With no match the result is an empty set.
            if (!HttpUtil.isBlank(this.screen.label)) {
                final TreeSet<DiningHall> set3 = new TreeSet<DiningHall>(new NameComparator());
                for (final DiningHall diningHall : (TreeSet<DiningHall>) set) {

                    final TreeSet<DiningHall> set4 = (TreeSet<DiningHall>) AppState.hallsByBuilding.get(diningHall.getValue("X-D-BLDG-ID"));
                    if (set4 == null) {
                        continue;
                    }
                    for (final DiningHall i : set4) {
                        final String s = (i == null) ? null : i.getProperty("X-D-BLDG-NAME");
                        if ((i != null && i.getName().toLowerCase().indexOf(this.screen.label) >= 0) || (s != null && s.toLowerCase().indexOf(this.screen.label) >= 0)) {
                            final DiningHall diningHall2 = new DiningHall(diningHall.getProperties());
                            diningHall2.setProperty("X-D-BLDG-EXTRA-NAME", i.getName());
                            set3.add(diningHall2);
                        }
                    }
                }
                set2 = set3;
            }
            else {
                final TreeSet<DiningHall> set5 = new TreeSet<DiningHall>(new NameComparator());
                for (final DiningHall diningHall3 : (TreeSet<DiningHall>) set) {
                    final TreeSet<DiningHall> extras = (TreeSet<DiningHall>) AppState.hallsByBuilding.get(diningHall3.getValue("X-D-BLDG-ID"));
                    if (extras == null) {
                        continue;
                    }
                    for (final DiningHall o : extras) {
                        // Null halls are skipped; every other indexed hall yields a copy.
                        if (o != null) {
                            final DiningHall diningHall4 = new DiningHall(diningHall3.getProperties());
                            diningHall4.setProperty("X-D-BLDG-EXTRA-NAME", o.getName());
                            set5.add(diningHall4);
                        }
                    }
                }
                set2 = set5;
            }
        }
        else {
            set2 = null;
        }
        return (set2 != null) ? set2 : set;
    }

}
