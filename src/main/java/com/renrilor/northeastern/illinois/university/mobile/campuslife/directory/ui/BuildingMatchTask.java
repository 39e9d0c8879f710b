/*
 * Extends the campus building load by grouping, for each key of AppState.courseSections, the
 * buildings where that key's course meetings take place. loadBuildings first gets the
 * campus-to-buildings map from the superclass, then fills AppState.buildingsByTerm with
 * name-ordered sets of the entries whose X-D-BLDG-ID value equals a meeting's building id. The
 * campus map itself is returned unchanged. When loading finishes, the map screen hides its
 * progress indicator and redraws its markers.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class BuildingMatchTask extends DefaultBuildingsLoadTask {
    private CoursesMapScreen mapScreen;
    private boolean showLoading;

    public BuildingMatchTask(CoursesMapScreen mapScreen, boolean showLoading) {
        this.mapScreen = mapScreen;
        this.showLoading = showLoading;
    }

    //-------------------------------------------------------------------
    //  Task Functions -- Meeting Pattern Matching
    //-------------------------------------------------------------------
    @Override
    protected Map loadBuildings(Object[] arg) {

        // Campus key to a set of building entries, each of which exposes its building id through
        // getString.
        Map map = super.loadBuildings(arg);

        // Matching runs only once. If buildingsByTerm already has entries, or there are no course
        // sections, the loaded map comes back untouched.
        if ((AppState.buildingsByTerm.size() != 0) ||
                (AppState.courseSections.isEmpty())) {
            return map;
        }

        Map.Entry[] arrayEntry = new Map.Entry[0];
        arrayEntry = (Map.Entry[]) AppState.courseSections.entrySet().toArray(arrayEntry);

        int dbEntryCount = arrayEntry.length;
        /*
        // Prepare the buildings to be populated
        */
        for (int i = 0; i < dbEntryCount; ++i) {
            // Every key gets an empty set first, so a key whose courses match no building still
            // appears, with an empty set.
            AppState.buildingsByTerm.put(arrayEntry[i].getKey(), new TreeSet(new NameComparator()));
        }
        /*
        // Compile buildings
        */
        for (int i = 0; i < dbEntryCount; ++i) {
            // The key comes from courseSections, and its value holds that key's CourseInfo
            // objects.
            String buildingKey = (String) arrayEntry[i].getKey();

            if (HttpUtil.isBlank(buildingKey)) {
                continue;
            }
            TreeSet buildings = (TreeSet) AppState.buildingsByTerm.get(buildingKey);

            TreeSet buildingIds = (TreeSet) arrayEntry[i].getValue();

            if (buildingIds == null) {
                continue;
            }
            CourseInfo[] courses = new CourseInfo[0];
            courses = (CourseInfo[])buildingIds.toArray(courses);

            // Meetings with no location or no building id are skipped, and a course without
            // meetings contributes nothing.
            for (int k = 0; k < courses.length; ++k) {
                SectionMeetings sectionMeetings = courses[k].getSectionMeetings();

                if (sectionMeetings == null) {
                    continue;
                }
                SectionMeeting[] meetings = sectionMeetings.getMeetings();

                if (meetings == null) {
                    continue;
                }
                for (int l = 0; l < meetings.length; ++l) {
                    MeetingLocation location = meetings[l].getLocation();

                    if (location == null)
                        continue;

                    String buildingId = location.getBuildingId();
                    if (buildingId == null)
                        continue;
                    boolean isFound = false;

                    // Campuses are searched in map order and the search stops at the first entry
                    // whose id matches, so an id present on two campuses adds only the first one
                    // found.
                    for (String campusKey : (Set<String>) map.keySet()) {
                        TreeSet locationCollection = (TreeSet) map.get(campusKey);

                        if (locationCollection == null)
                            continue;

                        DiningHall[] hallList = new DiningHall[0];
                        hallList = (DiningHall[]) locationCollection.toArray(hallList);

                        for (int n = 0; n < hallList.length; ++n) {
                            String hallBuildingId = hallList[n].getString("X-D-BLDG-ID");

                            if ((HttpUtil.isBlank(hallBuildingId)) || (!hallBuildingId.equals(buildingId)))
                                continue;
                            // The set orders by NameComparator, so an entry already added for
                            // another meeting under the same key is kept once.
                            if (!buildings.contains(hallList[n])) {
                                buildings.add(hallList[n]);
                            }

                            isFound = true;
                            break;
                        }

                        if (isFound) {
                            break;
                        }
                    } // check all campus' for matching locations
                }
            }
        }
        // The matches live only in AppState.buildingsByTerm; the campus map goes back as loaded.
        return map;
    }

    //-------------------------------------------------------------------
    //  Task Callbacks
    //-------------------------------------------------------------------
    protected void onLoadComplete(Map buildingsByCampus) {
        // Clears the loading state, then redraws markers from the newly filled data.
        this.mapScreen.updateProgress(false);
        this.mapScreen.refreshMarkers();
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        return loadBuildings(arg);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoadComplete((Map) result);
    }

    @Override
    protected void onPreExecute() {
        // Turns on the map screen's progress indicator before loading starts.
        this.mapScreen.updateProgress(true);
    }
}
