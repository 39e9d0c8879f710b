/*
 * Runs the inherited buildings load in the background and, on the first pass that finds courses,
 * records which loaded buildings each term's course meetings use. Every term key gets an empty set
 * before any is filled, so terms with a blank code or no matching building still have an entry. A
 * meeting's building id is matched against the "X-D-BLDG-ID" attribute of the DiningHall objects
 * in the loaded map, searched group by group. After the background step, the loaded map is handed
 * to onCoursesLoaded.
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
import java.util.Set;
import java.util.TreeSet;

/**
 * Loads buildings and, while buildingsByTerm is still empty, fills it with the buildings where each
 * term's courses meet.
 */
class CourseBuildingsTask extends DefaultBuildingsLoadTask
{
  private CoursesScreen screen;
  private boolean refresh;
  
  public CourseBuildingsTask(final CoursesScreen screen, final boolean refresh) 
  {
    super();
    this.screen = screen;
    this.refresh = refresh;
    
  }
  
  @Override
  protected Map loadBuildings(Object... params)
  {
  // The superclass result maps String keys to TreeSets of DiningHall objects, as the casts below
  // rely on.
  Map diningMap = super.loadBuildings(params);
  
  // The mapping is built only once. It is skipped when buildingsByTerm already has entries or no
  // courses are loaded.
  if (AppState.buildingsByTerm.size() == 0 && !AppState.coursesByTerm.isEmpty())
  {
    //build out courses by name
    Map.Entry[] terms = AppState.coursesByTerm.entrySet().toArray(new Map.Entry[0]);
    Map.Entry term = null;
    TreeSet courses = null;
   
    // Creating all term sets before filling any keeps a term with a blank code or null courses
    // present, with an empty set.
    for (int i = 0; i < terms.length; i++)
    {
      AppState.buildingsByTerm.put(terms[i].getKey(), new TreeSet(new NameComparator()));
    }
   
    for (int i = 0; i < terms.length; i++)
    {
      term = terms[i];
      final String termCode = ((String)term.getKey());
      
      if (!HttpUtil.isBlank(termCode))
      {
        final TreeSet mappedCourses = (TreeSet) AppState.buildingsByTerm.get(termCode);
       
        courses  = ((TreeSet)term.getValue());
        if (courses != null)
        {
          final CourseInfo[] courseList = ((CourseInfo[])courses.toArray(new CourseInfo[0]));
          SectionMeetings meetings = null;
          SectionMeeting[] meetingList = null;
          SectionMeeting meeting = null;
          MeetingLocation location = null;
         
          for (int j = 0; j < courseList.length; j++)
          {
            meetings = courseList[j].getSectionMeetings();
            if (meetings != null)
            {
              meetingList = meetings.getMeetings();
              if (meetingList != null)
              {
                for (int k = 0; k < meetingList.length; k++)
                {
                  meeting = meetingList[k];
                  
                  // Meetings without a location or without a building id add nothing.
                  location = meeting.getLocation();
                  if (location != null)
                  {
                    final String buildingId = location.getBuildingId();
                    if (buildingId != null)
                    {
                      DiningHall[] locations = null;
                      TreeSet ll  = null;
                      boolean mapped = false;
                      
                      //now let's turn that into a Location
                      final Set keys = diningMap.keySet();
                      String key = null;
                      Iterator keys_iterator = null;
                     
                      // Scans each group of the loaded map in iteration order and stops at the
                      // first DiningHall whose building id matches, so one meeting adds at most
                      // one building.
                      for (keys_iterator = keys.iterator(); keys_iterator.hasNext();) 
                      {
                        key = (String) keys_iterator.next();
                        ll = (TreeSet)diningMap.get(key);
                        if (ll != null)
                        {
                          locations = ((DiningHall[])ll.toArray(new DiningHall[0]));
                          for (int l = 0; l < locations.length; l++)
                          {
                           final String bl = locations[l].getAttribute("X-D-BLDG-ID");
                           if (!HttpUtil.isBlank(bl) && bl.equals(buildingId))
                           {
                            // The TreeSet judges duplicates with NameComparator, so a building
                            // used by several courses of the same term is kept once by that
                            // measure.
                            if (!mappedCourses.contains(locations[l])) mappedCourses.add(locations[l]);
                            mapped = true;
                            break;
                           }
                          }
                          if (mapped) break;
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
  // The loaded map is returned unchanged. The mapping only fills AppState.buildingsByTerm.
  return(diningMap);
 }
 
 /**
  * Does nothing here; it receives the map returned by loadBuildings once the background step
  * finishes.
  */
 protected void onCoursesLoaded(Map coursesMap)
 {
 }
 
 @Override
 protected Object doInBackground(final Object[] args)
 {
   return(loadBuildings(args));
 }
   
 @Override
 protected void onPostExecute(final Object params)
 { 
   onCoursesLoaded((Map)params);
 }
  
}
