/*
 * Builds the building list and the per-building dining hall index in AppState, then replays a
 * click on the screen's header. doInBackground runs loadBuildings, which first calls the parent
 * loader. Then, only while AppState.buildingList is empty, it links each entry of
 * AppState.diningHalls to the building with the same X-D-BLDG-ID. The buildings come from
 * AppState.buildingsByLocation, either for the selected campus's X-D-LOC or for every campus.
 * onPostExecute passes the result to openTaggedItem, which clicks the View stored on the header
 * title.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;
import com.school.model.DiningHall;
import com.school.app.module.MapsModule;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;

class DiningHallDataTask extends DefaultBuildingsLoadTask
{
    /**
     * Screen whose header click is replayed after loading; set once in the constructor.
     */
    private DiningHallScreen fetchDiningHalls;

    public DiningHallDataTask(final DiningHallScreen fetchDiningHalls)
    {
        this.fetchDiningHalls = fetchDiningHalls;
    }
    @Override
    protected Map loadBuildings(final Object... obj) {
        // The parent's map is returned unchanged; everything below only updates AppState
        // collections as a side effect.
        final Map loadBuildings = super.loadBuildings(obj);
        // The linking runs only while buildingList is empty, so a list filled by an earlier run is
        // left as it is and not added to twice.
        if (AppState.buildingList.size() == 0) {
            // Holds copies of the campus buildings, each built from a new Hashtable of the
            // original's properties rather than the original object.
            final TreeSet<DiningHall> set = new TreeSet<DiningHall>(new NameComparator());
            // Selected-campus branch: a campus is chosen and it names a location. The fallback
            // below is tried only when this condition fails.
            if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC"))) {
                final TreeSet<DiningHall> set2 = AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
                if (set2 != null) {
                    for (final DiningHall o : set2) {
                        set.add(new DiningHall(new Hashtable<Object, Object>(o.getProperties())));
                    }
                    final DiningHall[] array = (DiningHall[]) AppState.diningHalls.toArray(new DiningHall[0]);
                    for (int i = 0; i < array.length; ++i) {
                        final String property = array[i].getProperty("X-D-BLDG-ID");
                        if (!HttpUtil.isBlank(property)) {
                            final DiningHall[] array2 = set.toArray(new DiningHall[0]);
                            for (int j = 0; j < array2.length; ++j) {
                                final String property2 = array2[j].getProperty("X-D-BLDG-ID");
                                // Blank IDs never match, so halls or buildings without X-D-BLDG-ID
                                // are skipped. Example: a hall with X-D-BLDG-ID "B7" meets
                                // building "B7" named "Union". The building enters buildingList,
                                // and a copy of the hall with X-D-BLDG-NAME "Union" goes into
                                // hallsByBuilding under "B7".
                                if (!HttpUtil.isBlank(property2) && property2.equals(property)) {
                                    final DiningHall diningHall = new DiningHall(new Hashtable<Object, Object>(array2[j].getProperties()));
                                    // The hall copy, not the original, is what goes into the
                                    // per-building set, stamped with the building's name and
                                    // category.
                                    final DiningHall diningHall2 = new DiningHall(new Hashtable<Object, Object>(array[i].getProperties()));
                                    diningHall2.setProperty("X-D-BLDG-NAME", diningHall.getName());
                                    diningHall2.setProperty("X-D-CATEGORY-NAME", diningHall.getCategoryName());
                                    // A building matched by several halls is added, and given a
                                    // new TreeSet ordered by NameComparator, only when contains
                                    // does not already find it in buildingList.
                                    if (!AppState.buildingList.contains(diningHall)) {
                                        AppState.buildingList.add(diningHall);
                                        if (!AppState.hallsByBuilding.containsKey(diningHall.getProperty("X-D-BLDG-ID"))) {
                                            AppState.hallsByBuilding.put(diningHall.getProperty("X-D-BLDG-ID"), new TreeSet<DiningHall>(new NameComparator()));
                                        }
                                    }
                                    // Null when the building was already in buildingList but has
                                    // no hallsByBuilding entry; the hall copy is then not indexed.
                                    final TreeSet<DiningHall> set3 = (TreeSet<DiningHall>) AppState.hallsByBuilding.get(diningHall.getProperty("X-D-BLDG-ID"));
                                    if (set3 != null) {
                                        set3.add(diningHall2);
                                    }
                                    // The original hall in AppState.diningHalls is stamped too, so
                                    // code reading diningHalls sees the building name and
                                    // category.
                                    array[i].setProperty("X-D-BLDG-NAME", diningHall.getName());
                                    array[i].setProperty("X-D-CATEGORY-NAME", diningHall.getCategoryName());
                                    // Stops at the first matching building, so each hall is linked
                                    // to at most one building per pass.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)&&DiningHallScreen.hasBuildingsUrl() && !AppState.campuses.isEmpty()) {
                for (final DiningHall diningHall3 : AppState.campuses) {
                    final String property3 = diningHall3.getProperty("X-D-LOC");
                    if (!HttpUtil.isBlank(property3)) {
                        // set keeps the buildings of earlier campuses, so each pass matches the
                        // halls against all buildings gathered so far. A hall re-added to a
                        // per-building TreeSet is dropped when its comparator finds an equal
                        // element.
                        final TreeSet<DiningHall> set4 = AppState.buildingsByLocation.get(property3);
                        if (set4 != null) {
                            for (final DiningHall o2 : set4) {
                                set.add(new DiningHall(new Hashtable<Object, Object>(o2.getProperties())));
                            }
                            final DiningHall[] array3 = (DiningHall[]) AppState.diningHalls.toArray(new DiningHall[0]);
                            for (int k = 0; k < array3.length; ++k) {
                                final String property4 = array3[k].getProperty("X-D-BLDG-ID");
                                if (!HttpUtil.isBlank(property4)) {
                                    final DiningHall[] array4 = set.toArray(new DiningHall[0]);
                                    for (int l = 0; l < array4.length; ++l) {
                                        final String property5 = array4[l].getProperty("X-D-BLDG-ID");
                                        if (!HttpUtil.isBlank(property5) && property5.equals(property4)) {
                                            final DiningHall diningHall4 = new DiningHall(new Hashtable<Object, Object>(array4[l].getProperties()));
                                            final DiningHall diningHall5 = new DiningHall(new Hashtable<Object, Object>(array3[k].getProperties()));
                                            diningHall5.setProperty("X-D-BLDG-NAME", diningHall4.getName());
                                            diningHall5.setProperty("X-D-CATEGORY-NAME", diningHall4.getCategoryName());
                                            if (!AppState.buildingList.contains(diningHall4)) {
                                                AppState.buildingList.add(diningHall4);
                                                if (!AppState.hallsByBuilding.containsKey(diningHall4.getProperty("X-D-BLDG-ID"))) {
                                                    AppState.hallsByBuilding.put(diningHall4.getProperty("X-D-BLDG-ID"), new TreeSet<DiningHall>(new NameComparator()));
                                                }
                                            }
                                            final TreeSet<DiningHall> set5 = (TreeSet<DiningHall>) AppState.hallsByBuilding.get(diningHall4.getProperty("X-D-BLDG-ID"));
                                            if (set5 != null) {
                                                set5.add(diningHall5);
                                            }
                                            array3[k].setProperty("X-D-BLDG-NAME", diningHall4.getName());
                                            array3[k].setProperty("X-D-CATEGORY-NAME", diningHall4.getCategoryName());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return loadBuildings;
    }

    /**
     * Ignores the loaded map and calls the screen's onClick with the View stored as the header
     * title's tag.
     */
    protected void openTaggedItem(final Map map) {
        this.fetchDiningHalls.onClick((View)this.fetchDiningHalls.headerTitle.getTag());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadBuildings(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.openTaggedItem((Map)result);
    }
}
