/*
 * Places dining building markers on the tablet dining screen's map. Before the run, it clears the
 * map and the screen's pendingMarkers, which is the map the base task received at construction. In
 * the background, the first set passed in is expanded into one building copy per hall and filtered
 * by the screen's search text, and the base class builds marker bounds from it. Afterwards, each
 * pending MarkerOptions becomes a Marker that is recorded against its building in
 * markerToBuilding, and a CameraBoundsCallback frames the markers once the map loads. Icons come
 * from the first hall filed under each building.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MapMarkersTask;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.Iterator;
import java.util.TreeSet;

class MapMarkerTask extends MapMarkersTask {
    protected TabletDiningHallScreen screen;

    public MapMarkerTask(TabletDiningHallScreen tabletdininghallscreen) {
        super(tabletdininghallscreen.pendingMarkers);
        screen = tabletdininghallscreen;
    }

    /**
     * Returns a new set holding one copy of each building per hall in its hallsByBuilding set,
     * with that hall's name in X-D-BLDG-EXTRA-NAME. With search text, only halls whose name or
     * building name contains it are kept. A null or empty input is returned as is.
     */
    private synchronized TreeSet filterBySearch(TreeSet treeset)
    {
        TreeSet treeset1 = null;
        if(treeset != null && treeset.size() > 0)
        {
            if(!HttpUtil.isBlank(screen.pendingSearch))
            {
                treeset1 = new TreeSet(new NameComparator());
                for(Iterator iterator = treeset.iterator(); iterator.hasNext();)
                {
                    DiningHall dininghall = (DiningHall)iterator.next();
                    // A building without a set in hallsByBuilding is skipped.
                    TreeSet treeset2 = (TreeSet)AppState.hallsByBuilding.get(dininghall.getValue("X-D-BLDG-ID"));
                    if(treeset2 == null)
                        continue;
                    for(Iterator iterator1 = treeset2.iterator(); iterator1.hasNext();)
                    {
                        DiningHall dininghall1 = (DiningHall)iterator1.next();
                        String s = dininghall1 != null ? dininghall1.getProperty("X-D-BLDG-NAME") : null;
                        // && binds tighter than ||, so a hall matches on its own name or on its
                        // X-D-BLDG-NAME. Names are lowercased but pendingSearch is used as stored,
                        // so it matches only as lowercase text. For example, "caf" matches "Main
                        // Cafe".
                        if(dininghall1 != null && dininghall1.getName().toLowerCase().indexOf(screen.pendingSearch) >= 0 || s != null && s.toLowerCase().indexOf(screen.pendingSearch) >= 0)
                        {
                            DiningHall dininghall2 = new DiningHall(dininghall.getProperties());
                            dininghall2.setProperty("X-D-BLDG-EXTRA-NAME", dininghall1.getName());
                            treeset1.add(dininghall2);
                        }
                    }
                }
            } else
            {
                treeset1 = new TreeSet(new NameComparator());
                for(Iterator iterator2 = treeset.iterator(); iterator2.hasNext();)
                {
                    DiningHall dininghall3 = (DiningHall)iterator2.next();
                    TreeSet treeset3 = (TreeSet)AppState.hallsByBuilding.get(dininghall3.getValue("X-D-BLDG-ID"));
                    if(treeset3 == null)
                        continue;
                    for(Iterator iterator3 = treeset3.iterator(); iterator3.hasNext();)
                    {
                        DiningHall dininghall4 = (DiningHall)iterator3.next();
                        if(dininghall4 != null)
                        {
                            DiningHall dininghall5 = new DiningHall(dininghall3.getProperties());
                            dininghall5.setProperty("X-D-BLDG-EXTRA-NAME", dininghall4.getName());
                            treeset1.add(dininghall5);
                        }
                    }
                }
            }
        }
        // treeset1 stays null only for null or empty input; a search with no hits returns an empty
        // set.
        if(treeset1 != null)
            treeset = treeset1;
        return treeset;
    }

    @Override
    protected BitmapDescriptor markerIcon(DiningHall dininghall) {
        DiningHall dininghall1;
        Object obj = null;
        int i = 0;
        dininghall1 = null;
        DiningHall gdininghall[] = (DiningHall[]) AppState.buildingList.toArray(new DiningHall[0]);
        int l = gdininghall.length;
        do {
            if (i >= l)
                break;
            DiningHall dininghall2 = gdininghall[i];
            String s = dininghall2.getProperty("X-D-BLDG-ID");
            if (dininghall.getProperty("X-D-BLDG-ID").equals(s)) {
                dininghall1 = dininghall2;
                break;
            }
            i++;
        } while (true);
        TreeSet treeset;
        if (dininghall1 != null) {
            String s1 = dininghall1.getProperty("X-D-BLDG-ID");
            if (!HttpUtil.isBlank(s1)) {
                treeset = (TreeSet) AppState.hallsByBuilding.get(s1);
                if (treeset != null)
                    obj = (DiningHall) treeset.first();
            }
            if (obj != null)
                return BitmapDescriptorFactory.fromResource(DiningHoursTask.getIconForDay(((DiningHall) (obj)),
                        TabletDiningHallScreen.currentDateMillis(), TabletDiningHallScreen.startOfDayMillis));
        }
        return null;
    }

    protected LatLngBounds.Builder buildMarkers(TreeSet atreeset[])
    {
        TreeSet treeset = null;
        // Only the first set passed to execute is used; with no arguments filterBySearch receives
        // null.
        if(atreeset != null && atreeset.length > 0)
            treeset = atreeset[0];
        return super.buildMarkers(filterBySearch(treeset));
    }

    protected Object doInBackground(Object aobj[])
    {
        return buildMarkers((TreeSet[])aobj);
    }

    public void onPostExecute(Object obj)
    {
        showMarkers((LatLngBounds.Builder)obj);
    }

    protected void onPreExecute()
    {
        screen.setLoading(true);
        // The map is cleared only when the screen has one. pendingMarkers is always emptied, so
        // markers from an earlier run don't carry over.
        if(screen.hasMap())
            screen.googleMap.clear();
        screen.pendingMarkers.clear();
    }

    public void showMarkers(LatLngBounds.Builder builder)
    {
        try
        {
            screen.setLoading(false);
            // Rebuilt from scratch on every run; CameraBoundsCallback reads its size to choose how
            // to frame the markers.
            screen.markerToBuilding.clear();
            if(!screen.pendingMarkers.isEmpty())
            {
                Marker marker;
                MarkerOptions markeroptions;
                // The put in the update clause runs after each body, mapping the new Marker to the
                // building stored for its MarkerOptions.
                for(Iterator iterator = screen.pendingMarkers.keySet().iterator(); iterator.hasNext(); screen.markerToBuilding.put(marker, screen.pendingMarkers.get(markeroptions)))
                {
                    markeroptions = (MarkerOptions)iterator.next();
                    marker = screen.googleMap.addMarker(markeroptions);
                }

                screen.mapFragment.getView();
                // Built only when at least one marker was added.
                LatLngBounds latlngbounds = builder.build();
                screen.googleMap.setOnMapLoadedCallback(new CameraBoundsCallback(this, latlngbounds));
            }
            screen.emptyMessage = screen.isLoading() ? screen.getString(R.string.loading) : screen.getString(R.string.no_dining_halls);
            if(screen.emptyView.getVisibility() == View.VISIBLE)
                screen.emptyView.setText(screen.emptyMessage);
            return;
        }
        catch(Exception exception)
        {
            // Any exception here is printed, and the empty message is then left unchanged.
            exception.printStackTrace();
        }
    }
}
