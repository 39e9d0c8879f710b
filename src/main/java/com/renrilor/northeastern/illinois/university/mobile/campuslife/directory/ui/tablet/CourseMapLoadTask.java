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

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/** Downloads campus buildings to show in the map.
 */
class CourseMapLoadTask extends DefaultBuildingsLoadTask
{
    private boolean reloadRequired;
    private TabletCourseMapDialog mapDialog;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public CourseMapLoadTask(TabletCourseMapDialog mapDialog,
                             boolean reloadRequired) {
        this.mapDialog = mapDialog;
        this.reloadRequired = reloadRequired;
    }

    //--------------------------------------------------------------------------
    // Loading
    //--------------------------------------------------------------------------

    @Override
    protected Map loadBuildings(Object... params) {

        // Buildings come from the base loader and are returned unchanged; this method only fills
        // AppState.courseSectionLocations.
        Map buildings = super.loadBuildings(params);

        // When the course section locations have not been collected yet, add the
        // building of each section meeting to the locations of its course section.
        if(AppState.courseSectionLocations.size()==0 && !AppState.courseSections.isEmpty()) {

            // Both passes walk the same array snapshot of the entries.
            Map.Entry[] entries = (Map.Entry[]) AppState.courseSections.entrySet().toArray(new Map.Entry[0]);
            // Every key gets an empty set first, including blank keys the second pass skips, so
            // lookups find a set rather than null.
            for(int i=0;i<entries.length;i++) {
                // Start an empty location set for each course section key.
                AppState.courseSectionLocations.put(entries[i].getKey(),new TreeSet(new NameComparator()));
            }

            for(int i=0;i<entries.length;i++) {

                // Get the current key and the set of sections for that key.
                String key = (String)entries[i].getKey();
                if(!HttpUtil.isBlank(key)) {
                    TreeSet sections = (TreeSet)AppState.courseSectionLocations.get(key);
                    // Values must be TreeSets of CourseInfo, and building groups TreeSets of
                    // DiningHall; other types throw ClassCastException.
                    TreeSet courseSet = (TreeSet)entries[i].getValue();
                    if(null!=courseSet) {
                        // Get the classes for the current section to use looking for meeting locations.
                        CourseInfo courseArray[] = (CourseInfo[]) courseSet.toArray(new CourseInfo[0]);
                        for(int ii=0; ii<courseArray.length; ii++) {

                            // Get all of the meeting locations for the current course.
                            SectionMeetings meetings = courseArray[ii].getMeetings();
                            if(null!=meetings) {
                                SectionMeeting classMeetings[] = meetings.getSectionMeetings();
                                if(null!=classMeetings) {
                                    // Add the building location of the current meeting if it has a valid building reference.
                                    for(int iii=0; iii<classMeetings.length; iii++) {
                                        MeetingLocation meetingLocation = classMeetings[iii].getLocation();
                                        if(null!=meetingLocation) {
                                            String buildingId = meetingLocation.getBuildingId();

                                            // Look up the building with this id among the loaded buildings.
                                            if(null!=buildingId) {
                                                // Each meeting scans every building group until a
                                                // match, so the cost grows with meetings times
                                                // buildings.
                                                Iterator locKeys = buildings.keySet().iterator();
                                                boolean found=false;
                                                while(locKeys.hasNext()) {
                                                    String key2check = (String)locKeys.next();
                                                    TreeSet dhmArray = (TreeSet)buildings.get(key2check);
                                                    if(null!=dhmArray) {
                                                        DiningHall locationArray[] = (DiningHall[]) dhmArray.toArray(new DiningHall[0]);
                                                        for(int iv=0; iv<locationArray.length; iv++) {
                                                            // Ids must match exactly, case included; a building
                                                            // with a blank "X-D-BLDG-ID" never matches.
                                                            String buildingIds = locationArray[iv].getString("X-D-BLDG-ID");
                                                            if(!HttpUtil.isBlank(buildingIds) && buildingIds.equals(buildingId)) {
                                                                // add the location to the list of locations
                                                                // for this course section if not already added
                                                                if(!sections.contains(locationArray[iv])) {
                                                                    // The set compares with NameComparator, so a
                                                                    // building that it treats as equal to a stored one
                                                                    // is not added again.
                                                                    sections.add(locationArray[iv]);
                                                                }
                                                                // Only the first matching building, in the order the
                                                                // map's key iterator yields, is added for a meeting.
                                                                found=true;
                                                                break;
                                                            }
                                                        }
                                                        // If a match was found for the current location, then skip to add the next meeting.
                                                        if(found) {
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

    protected void onMapDataLoaded(Map buildings) {

        // Hide the progress.
        mapDialog.updateProgress(false);

        // Progress is hidden first, then the dialog builds its course markers.
        mapDialog.loadCourseMarkers();
    }

    //--------------------------------------------------------------------------
    // AsyncTask
    //--------------------------------------------------------------------------

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs off the main thread; the map reaches onMapDataLoaded through onPostExecute.
        return loadBuildings(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onMapDataLoaded((Map) o);
    }

    @Override
    protected void onPreExecute() {
        // Show the progress.
        mapDialog.updateProgress(true);
    }
}
