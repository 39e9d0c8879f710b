/*
 * Runs the base building load and then, if the shared building list is still empty, rebuilds it by
 * matching dining halls to buildings. There are two sources of buildings. One is the selected
 * campus's X-D-LOC location. When there is no such location, and the other conditions hold, the
 * buildings of every campus hall's location are used instead. Each matched hall is stamped with
 * its building's name and category, both in AppState.diningHalls and in a copy filed under the
 * building in AppState.hallsByBuilding. Back on the screen, applyResult then reloads buildings,
 * replays the current header tab click and refreshes the empty text.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;
import com.school.app.module.MapsModule;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Once the base class has loaded buildings, joins each hall in AppState.diningHalls to a building by
 * "X-D-BLDG-ID". It fills AppState.buildingList and AppState.hallsByBuilding from the result.
 */
class DiningHallLoadTask extends DefaultBuildingsLoadTask {
    private TabletDiningHallScreen screen;
    final TabletDiningHallScreen outerScreen;

    /**
     * The first screen is stored as outerScreen and the second as screen; applyResult works only
     * on screen.
     */
    public DiningHallLoadTask(TabletDiningHallScreen onDiningHallScreen, TabletDiningHallScreen onDiningHallScreen1) {
        super();
        outerScreen = onDiningHallScreen;
        screen = onDiningHallScreen1;
    }

    /**
     * Refreshes the screen from AppState after the load, in this order: reload buildings, replay
     * the current tab, then set the empty message.
     */
    protected void applyResult(Map map) {
        screen.reloadBuildings(screen, null, screen, 2);
        // Replays a click on the view stored in the header title's tag.
        screen.onClick((View)screen.headerTitle.getTag());
        // While the screen still reports loading, the message is the loading text; otherwise it is
        // the no-dining-halls text.
        screen.emptyMessage = screen.isLoading() ? screen.getString(R.string.loading) : screen.getString(R.string.no_dining_halls);
        // The text is only pushed to the empty view while it is showing.
        if(screen.emptyView.getVisibility() == View.VISIBLE)
            screen.emptyView.setText(screen.emptyMessage);
    }

    protected Object doInBackground(Object aobj[])
    {
        return loadBuildings(aobj);
    }

    protected Map loadBuildings(Object aobj[])
    {
        // The base class loads first. Its map is returned unchanged, whatever the join below does.
        Map map = super.loadBuildings(aobj);
        // The join runs only while the list is empty. Once any building has been matched, later
        // runs leave buildingList and hallsByBuilding as they are. If nothing matched, the next
        // run tries again.
        if(AppState.buildingList.size() == 0)
        {
            // Buildings gathered for matching, ordered by NameComparator; as in any TreeSet,
            // entries that compare equal are kept once.
            TreeSet treeset = new TreeSet(new NameComparator());
            // Path one: a selected campus with a non-blank location uses only that location's
            // buildings; a missing set for it means nothing is matched.
            if(AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC")))
            {
                TreeSet treeset1 = (TreeSet)AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
                if(treeset1 != null)
                {
                    DiningHall gdininghall[], adininghall[];
                    int hallCount, buildingCount;
                    for(Iterator iterator = treeset1.iterator(); iterator.hasNext(); treeset.add(new DiningHall(new Hashtable(((DiningHall)iterator.next()).getProperties()))));
                    // Array snapshot of AppState.diningHalls; its elements are the same objects, so the
                    // setProperty calls below change AppState.diningHalls itself.
                    gdininghall = (DiningHall[])AppState.diningHalls.toArray(new DiningHall[0]);
                    hallCount = gdininghall.length;
                    for(int hallIndex = 0; hallIndex < hallCount; hallIndex++)
                    {
                        // Halls with a blank building id are skipped and get no building name or
                        // category.
                        String s = gdininghall[hallIndex].getProperty("X-D-BLDG-ID");
                        if(HttpUtil.isBlank(s))
                            continue;
                        // Rebuilt for each hall, though the set does not change inside this loop.
                        adininghall = (DiningHall[])treeset.toArray(new DiningHall[0]);
                        buildingCount = adininghall.length;
                        int buildingIndex = 0;
                        while(buildingIndex < buildingCount) 
                        {
                            DiningHall dininghall1 = adininghall[buildingIndex];
                            String s1 = dininghall1.getProperty("X-D-BLDG-ID");
                            // Linear search by exact id. For example, a hall with id B1 against
                            // buildings [A, B1] skips index 0 and matches index 1. Buildings with
                            // a blank id never match.
                            if(HttpUtil.isBlank(s1) || !s1.equals(s)) {
                                buildingIndex++;
                                continue;
                            }
                            DiningHall dininghall2 = new DiningHall(new Hashtable(dininghall1.getProperties()));
                            DiningHall dininghall3 = new DiningHall(new Hashtable(gdininghall[hallIndex].getProperties()));
                            dininghall3.setProperty("X-D-BLDG-NAME", dininghall2.getName());
                            dininghall3.setProperty("X-D-CATEGORY-NAME", dininghall2.getCategoryName());
                            // A building is added, with an empty name-sorted hall set, only the
                            // first time it is matched; later halls in the same building reuse
                            // that set.
                            if(!AppState.buildingList.contains(dininghall2))
                            {
                                AppState.buildingList.add(dininghall2);
                                if(!AppState.hallsByBuilding.containsKey(dininghall2.getProperty("X-D-BLDG-ID")))
                                    AppState.hallsByBuilding.put(dininghall2.getProperty("X-D-BLDG-ID"), new TreeSet(new NameComparator()));
                            }
                            // The stamped hall copy is filed under its building's id.
                            TreeSet treeset2 = (TreeSet)AppState.hallsByBuilding.get(dininghall2.getProperty("X-D-BLDG-ID"));
                            if(treeset2 != null)
                                treeset2.add(dininghall3);
                            // The hall in AppState.diningHalls is stamped the same way as its copy in
                            // hallsByBuilding.
                            gdininghall[hallIndex].setProperty("X-D-BLDG-NAME", dininghall2.getName());
                            gdininghall[hallIndex].setProperty("X-D-CATEGORY-NAME", dininghall2.getCategoryName());
                            // Only the first building with a matching id is used for each hall.
                            break;
                        }
                    }

                }
            } else
            if(!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && DiningHallScreen.hasBuildingsUrl() && !AppState.campusHalls.isEmpty())
            {
                DiningHall gdininghall1[];
                int buildingCount, hallCount;
                for(Iterator iterator1 = AppState.campusHalls.iterator(); iterator1.hasNext();)
                {
                    DiningHall dininghall = (DiningHall)iterator1.next();
                    String s2 = dininghall.getProperty("X-D-LOC");
                    if(!HttpUtil.isBlank(s2))
                    {
                        TreeSet treeset3 = (TreeSet)AppState.buildingsByLocation.get(s2);
                        if(treeset3 != null)
                        {
                            DiningHall adininghall2[];
                            // Buildings pile up across campus halls, so the hall loop below reruns
                            // after each location is added, over every building gathered so far.
                            // Hall copies that compare equal under NameComparator are not added
                            // twice to a set.
                            for(Iterator iterator2 = treeset3.iterator(); iterator2.hasNext(); treeset.add(new DiningHall(new Hashtable(((DiningHall)iterator2.next()).getProperties()))));
                            gdininghall1 = (DiningHall[])AppState.diningHalls.toArray(new DiningHall[0]);
                            hallCount = gdininghall1.length;
                            // Same id join and stamping as in path one.
                            for(int hallIndex = 0; hallIndex < hallCount; hallIndex++)
                            {
                                String s3 = gdininghall1[hallIndex].getProperty("X-D-BLDG-ID");
                                if(HttpUtil.isBlank(s3))
                                    continue;
                                adininghall2 = (DiningHall[])treeset.toArray(new DiningHall[0]);
                                buildingCount = adininghall2.length;
                                int buildingIndex = 0;
                                while(buildingIndex < buildingCount) 
                                {
                                    DiningHall dininghall4 = adininghall2[buildingIndex];
                                    String s4 = dininghall4.getProperty("X-D-BLDG-ID");
                                    if(HttpUtil.isBlank(s4) || !s4.equals(s3)) {
                                        buildingIndex++;
                                        continue;
                                    }
                                    DiningHall dininghall5 = new DiningHall(new Hashtable(dininghall4.getProperties()));
                                    DiningHall dininghall6 = new DiningHall(new Hashtable(gdininghall1[hallIndex].getProperties()));
                                    dininghall6.setProperty("X-D-BLDG-NAME", dininghall5.getName());
                                    dininghall6.setProperty("X-D-CATEGORY-NAME", dininghall5.getCategoryName());
                                    if(!AppState.buildingList.contains(dininghall5))
                                    {
                                        AppState.buildingList.add(dininghall5);
                                        if(!AppState.hallsByBuilding.containsKey(dininghall5.getProperty("X-D-BLDG-ID")))
                                            AppState.hallsByBuilding.put(dininghall5.getProperty("X-D-BLDG-ID"), new TreeSet(new NameComparator()));
                                    }
                                    TreeSet treeset4 = (TreeSet)AppState.hallsByBuilding.get(dininghall5.getProperty("X-D-BLDG-ID"));
                                    if(treeset4 != null)
                                        treeset4.add(dininghall6);
                                    gdininghall1[hallIndex].setProperty("X-D-BLDG-NAME", dininghall5.getName());
                                    gdininghall1[hallIndex].setProperty("X-D-CATEGORY-NAME", dininghall5.getCategoryName());
                                    break;
                                }

                            }

                        }
                    }
                }
            }
        }
        return map;
    }

    protected void onPostExecute(Object obj)
    {
        // Passes the map from loadBuildings to applyResult.
        applyResult((Map)obj);
    }
}
