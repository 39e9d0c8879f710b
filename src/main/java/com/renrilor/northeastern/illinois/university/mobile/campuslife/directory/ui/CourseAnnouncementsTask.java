/*
 * Starts one announcements fetch per course, first for the term shown in the courses screen header
 * and then for every term in AppState.coursesByTerm. The background step clears
 * AppState.announcementCache first. Each new course key then gets an empty placeholder in the
 * cache before its CourseItemsTask is launched, so a course is requested at most once per run even
 * though the current term is visited twice. When the loop ends, the announcement count for the
 * header's term is refreshed; later counts come from the item tasks as their results arrive.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

class CourseAnnouncementsTask extends TaskBase
{
 String baseUrl;
 boolean useAuth;
 CoursesScreen screen;
 boolean assignmentsVisible = true;
 boolean discussionsVisible = true;
 boolean gradesVisible = true;
 
 public CourseAnnouncementsTask(CoursesScreen screen, String url, boolean auth) 
 {
	 this.screen = screen;
	 baseUrl = url;
	 useAuth = auth;
	 
	 // Every visibility flag stays true when the courses module has no config; with a config, each
	 // flag is read with false as its default.
	 ConfigNode config = ContentLookup.coursesModule.getConfig();
	 if (config != null)
	 {
		 assignmentsVisible = FragmentActivity.parseBooleanOrDefault(config.getValue("assignmentsvisible"), false);
		 discussionsVisible = FragmentActivity.parseBooleanOrDefault(config.getValue("discussionsvisible"), false);
		 gradesVisible = FragmentActivity.parseBooleanOrDefault(config.getValue("gradesvisible"), false);
	 }
 }
 
 protected void loadAnnouncements(CourseInfo[] courses, String termCode)
 { 
	 try
	 { 
	   for (int i = 0; i < courses.length; i++)
	    { 
		 String key = courses[i].getCourseId();
		 if (!HttpUtil.isBlank(key))
		 {
		   String targetUrl = baseUrl + "/" + HttpUtil.urlEncode(key) + "/announcements?termcode=" + HttpUtil.urlEncode(courses[i].getTermCode());
		   String id = courses[i].getCourseId(); //use the courseId for a key
		   if (HttpUtil.isBlank(id)) id = courses[i].getOfferingId();
  	       String offeringId = courses[i].getOfferingId();
  	       // The empty placeholder marks the course as requested; CourseItemsTask replaces it only
  	       // when it gets entries back.
  	       if (!AppState.announcementCache.containsKey(id))
  	       {
  	         AppState.announcementCache.put(id, new FeedEntry[0]);
  	         // The offering id is passed as the item task's course id, which keys its stored
  	         // preference values, while id becomes its cache key and termCode its tag.
  	         new CourseItemsTask(this, targetUrl, useAuth, true, "descending", CoursesScreen.daysInYear, targetUrl, offeringId, id, termCode).execute();
  	       }
		 }
	    }
	 }
	 catch (Exception ex)
	 {
	  ex.printStackTrace();
	 }
 }
 
 @Override
 protected Object doInBackground(final Object... args) 
 {
  // Cleared first so that every course is fetched again on each run of this task.
  AppState.announcementCache.clear();
  
  if (!AppState.coursesByTerm.isEmpty())
  {
    try
    { 
      final String[] allTerms = AppState.coursesByTerm.keySet().toArray(new String[0]);
      final String currentTermCode = (String)screen.headerTitle.getTag();
      if (AppState.coursesByTerm.get(currentTermCode) != null)
      {
        CourseInfo[] courses = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(currentTermCode)).toArray(new CourseInfo[0]);
        // The current term is loaded before the others so its requests start first; the loop below
        // visits it again, but the cache check skips its courses.
        loadAnnouncements(courses, currentTermCode);
        
        //then prefetch the announcements of every term
        for (int i = 0; i < allTerms.length; i++)
        {
          if (AppState.coursesByTerm.get(allTerms[i]) != null)
          {
            courses = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(allTerms[i])).toArray(new CourseInfo[0]);
            loadAnnouncements(courses, allTerms[i]);
          }
        }
      }
    }
    catch (Exception ex)
    { 
      ex.printStackTrace();
    }
  }
  return(null);
 }
 
 public void onPostExecute(final Object items)
 { 
   final String termCode = (String)screen.headerTitle.getTag();
   // A blank header tag skips the count update.
   if (!HttpUtil.isBlank(termCode)) CoursesScreen.updateAnnouncementCountStatic(screen, termCode);
 }
}
