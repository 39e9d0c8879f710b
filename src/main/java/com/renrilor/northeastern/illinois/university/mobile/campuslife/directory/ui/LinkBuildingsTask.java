/*
 * Loads the building list through the default buildings task and, the first time it runs with
 * courses present, links each term to the buildings where its courses meet. For each term it
 * builds a name-sorted set of building records whose building id matches a course meeting's
 * location id, and stores it in the shared buildingsByTerm map. The loaded building map is
 * returned unchanged so the base task's result handling still sees it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;
import com.net.http.util.HttpUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

class LinkBuildingsTask extends DefaultBuildingsLoadTask {
    private CoursesDetailScreen screen;
    /**
     * Stored from the constructor but not read by any of this task's methods.
     */
    private boolean refresh;

    public LinkBuildingsTask(CoursesDetailScreen coursesDetailScreen, boolean flag) {
        screen = coursesDetailScreen;
        refresh = flag;
    }

    @Override
    protected Map loadBuildings(Object... aobj) {
        Map treeMap = super.loadBuildings(aobj);
        // Runs the linking only once per process: later calls find buildingsByTerm non-empty and
        // skip it, even after courses change.
        if (AppState.buildingsByTerm.size() == 0 && !AppState.coursesByTerm.isEmpty()) {
            java.util.Map.Entry rosterArray[] = AppState.coursesByTerm.entrySet().toArray(new java.util.Map.Entry[0]);
            // Every term gets an empty set first, so terms with no matching buildings still have
            // an entry.
            for (int i = 0; i < rosterArray.length; i++) {
                // The NameComparator decides both ordering and duplicate detection for the set.
                AppState.buildingsByTerm.put(rosterArray[i].getKey(), new TreeSet<>(new NameComparator()));
            }
            for (int i = 0; i < rosterArray.length; i++) {
                String key = (String) rosterArray[i].getKey();
                // A blank term key keeps its empty set and is never filled.
                if (!HttpUtil.isBlank(key)) {
                    TreeSet courseSet = (TreeSet) AppState.buildingsByTerm.get(key);
                    TreeSet<CourseInfo> values = (TreeSet) rosterArray[i].getValue();
                    if (values != null) {
                        CourseInfo valueArray[] = values.toArray(new CourseInfo[0]);

                        for (int j = 0; j < valueArray.length; j++) {
                            SectionMeetings sectionMeetings = valueArray[j].getSectionMeetings();
                            if (sectionMeetings != null) {
                                SectionMeeting smArray[] = sectionMeetings.getMeetings();
                                if (smArray != null) {
                                    for (int k = 0; k < smArray.length; k++) {
                                        MeetingLocation buildingInfo = smArray[k].getLocation();

                                        if (buildingInfo != null) {
                                            String locationId = buildingInfo.getBuildingId();

                                            // Each meeting location is looked up by id across all
                                            // building categories in the loaded map.
                                            if (locationId != null) {
                                                boolean found = false;
                                                for (Iterator<String> buildingsIterator = treeMap.keySet().iterator(); buildingsIterator.hasNext(); ) {
                                                    String buildingsKey = buildingsIterator.next();
                                                    TreeSet<DiningHall> buildingsList = (TreeSet<DiningHall>) treeMap.get(buildingsKey);
                                                    if (buildingsList != null) {
                                                        DiningHall diningHallArray[] = buildingsList.toArray(new DiningHall[0]);
                                                        for (int m = 0; m < diningHallArray.length; m++) {
                                                            String getBuildingId = diningHallArray[m].getValue("X-D-BLDG-ID");
                                                            // Compares the building record's X-D-BLDG-ID value
                                                            // with the meeting's building id; a record with a
                                                            // blank value never matches.
                                                            if (!HttpUtil.isBlank(getBuildingId) && getBuildingId.equals(locationId)) {
                                                                // The contains check goes through the set's
                                                                // comparator, so two meetings in the same building
                                                                // add it only once.
                                                                if (!courseSet.contains(diningHallArray[m])) {
                                                                    courseSet.add(diningHallArray[m]);
                                                                }
                                                                // The first match wins: for a meeting in building
                                                                // "B7" found in the second category, scanning stops
                                                                // there and later categories are not searched.
                                                                found = true;
                                                                break;
                                                            }
                                                        }

                                                        if (found) {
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

                    }
                }
            }
        }

        return treeMap;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The background step just runs the building load and link, passing the arguments through.
        return loadBuildings(objects);
    }
}
