/*
 * Loads the building map through the superclass and, the first time it runs while
 * AppState.buildingsByTerm is empty, fills that map for each term with the buildings its courses
 * meet in. A building is found by comparing a section's building id with the "X-D-BLDG-ID" value
 * of the DiningHall entries in the loaded map. The returned map is the superclass result,
 * unchanged, and onBuildingsMatched receives it after the background work.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class BuildingMatchTask extends DefaultBuildingsLoadTask
{
    private boolean refresh;
    private TabletCoursesScreen screen;
    
    public BuildingMatchTask(final TabletCoursesScreen screen, final boolean refresh) {
        this.screen = screen;
        this.refresh = refresh;
    }
    
    @Override
    protected Map loadBuildings(final Object... array) {
        final Map buildings = super.loadBuildings(array);
        // Matching runs only while no term has an entry, so a later run keeps the sets built
        // earlier.
        if (AppState.buildingsByTerm.size() == 0) {
            final Map.Entry[] entries = AppState.coursesByTerm.entrySet().toArray(new Map.Entry[0]);
            for (int i = 0; i < entries.length; ++i) {
                // Every term gets an empty set ordered by NameComparator before matching, so terms
                // without matches still appear with an empty set, and halls that are equal under
                // that comparator are kept once.
                AppState.buildingsByTerm.put(entries[i].getKey(), new TreeSet<>(new NameComparator()));
            }
            for (int j = 0; j < entries.length; ++j) {
                final String key = (String) entries[j].getKey();
                // A blank term key is skipped, but the empty set created for it stays in the map.
                if (!HttpUtil.isBlank(key)) {
                    final TreeSet set = (TreeSet) AppState.buildingsByTerm.get(key);
                    final TreeSet courseSet = (TreeSet) entries[j].getValue();
                    if (courseSet != null) {
                        final CourseInfo[] courses = (CourseInfo[]) courseSet.toArray(new CourseInfo[0]);
                        for (int k = 0; k < courses.length; ++k) {
                            final SectionMeetings meetings = courses[k].getSectionMeetings();
                            if (meetings != null) {
                                final SectionMeeting[] sections = meetings.getMeetings();
                                if (sections != null) {
                                    for (int l = 0; l < sections.length; ++l) {
                                        final MeetingLocation location = sections[l].getLocation();
                                        if (location != null) {
                                            final String buildingId = location.getBuildingId();
                                            if (buildingId != null) {
                                                boolean found = false;
                                                // Searches each group of halls in turn and stops at
                                                // the first hall whose building id equals the
                                                // meeting's, so each meeting adds at most one hall.
                                                // The work grows with courses times meetings times
                                                // halls.
                                                for (final String buildingKey : (Set<String>) buildings.keySet()) {
                                                    final TreeSet halls = (TreeSet) buildings.get(buildingKey);
                                                    if (halls != null) {
                                                        final DiningHall[] hallArray = (DiningHall[]) halls.toArray(new DiningHall[0]);
                                                        int n = 0;
                                                        while (n < hallArray.length) {
                                                            if (!hallArray[n].getValue("X-D-BLDG-ID").equals(buildingId)) {
                                                                ++n;
                                                                continue;
                                                            }
                                                            if (!set.contains(hallArray[n])) {
                                                                set.add(hallArray[n]);
                                                            }
                                                            found = true;
                                                            break;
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
        return buildings;
    }
    
    @Override
    protected Object doInBackground(final Object[] array) {
        return this.loadBuildings(array);
    }
    
    /**
     * Hook that receives the building map after loading; it does nothing here.
     */
    protected void onBuildingsMatched(final Map map) {
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.onBuildingsMatched((Map)o);
    }
}
