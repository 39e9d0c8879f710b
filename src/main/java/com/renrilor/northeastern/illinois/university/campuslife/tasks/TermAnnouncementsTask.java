/*
 * Gathers announcements for each course of the current term, one request per course. It stores
 * each course's entries in AppState.announcementsByCourse and the first 30 overall, after sorting,
 * in AppState.recentAnnouncements. Both shared collections are cleared and refilled while holding
 * the lock on AppState.recentAnnouncements. The constructor reads visibility flags from the
 * courses module config, and these flags decide which key lists from each response are written to
 * PreferenceStore per course id.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class TermAnnouncementsTask extends TaskBase {
   protected String baseUrl;
   protected boolean authenticate;
   protected boolean signRequest;
   protected boolean showAssignments = true;
   protected boolean showDiscussions = true;
   protected boolean showGrades = true;

   public TermAnnouncementsTask(String baseUrl, boolean authenticate, boolean signRequest) {
      this.baseUrl = baseUrl;
      this.authenticate = authenticate;
      this.signRequest = signRequest;
      // coursesModule must already be set by applyConfig. Without a config all three flags
      // stay true. With one, a blank value means false.
      ConfigNode config = ContentLookup.coursesModule.getConfig();
      if(config != null) {
         this.showAssignments = parseFlag(config.getString("assignmentsvisible"), false);
         this.showDiscussions = parseFlag(config.getString("discussionsvisible"), false);
         this.showGrades = parseFlag(config.getString("gradesvisible"), false);
      }

   }

   /**
    * A blank value gives defaultValue. Otherwise only a case-insensitive "true" gives true: "TRUE"
    * is true, "yes" is false.
    */
   private static boolean parseFlag(String value, boolean defaultValue) {
      return !HttpUtil.isBlank(value) ? "true".equalsIgnoreCase(value) : defaultValue;
   }

   @Override
   protected Object doInBackground(Object... params) {
      synchronized(AppState.recentAnnouncements) {
         AppState.announcementsByCourse.clear();
         AppState.recentAnnouncements.clear();
         ArrayList announcements = new ArrayList();
         // Without a current term, a course set for that term, or a base URL, both collections
         // stay empty and the empty list is returned.
         String term = CoursesScreen.findCurrentTerm();
         if(!HttpUtil.isBlank(term) && AppState.coursesByTerm.get(term) != null && !HttpUtil.isBlank(this.baseUrl)) {
            // Copies the term's TreeSet into an array, so the loop walks a snapshot in the set's
            // order.
            CourseInfo[] courses = (CourseInfo[])((TreeSet)AppState.coursesByTerm.get(term)).toArray(new CourseInfo[0]);
            int count = courses.length;

            for(int i = 0; i < count; ++i) {
               String code = courses[i].getCode();
               if(!HttpUtil.isBlank(code)) {
                  // The base is trimmed, and the course code and term code are URL-encoded before
                  // being joined into the announcements path.
                  String url = this.baseUrl.trim() + "/" + HttpUtil.urlEncode(code) + "/announcements?termcode=" + HttpUtil.urlEncode(courses[i].getTermCode());
                  courses[i].getName();
                  // Map key is the course code, or the id if the code is blank.
                  String courseKey = courses[i].getCode();
                  if(HttpUtil.isBlank(courseKey)) {
                     courseKey = courses[i].getId();
                  }

                  // The id, not the map key, names the PreferenceStore entries below.
                  String courseId = courses[i].getId();
                  // each course is requested only once
                  if(!AppState.announcementsByCourse.containsKey(courseKey)) {
                     // An empty placeholder goes in before the request. A course whose request
                     // fails or returns nothing therefore still appears with zero entries, and a
                     // later course with the same key is skipped.
                     AppState.announcementsByCourse.put(courseKey, new FeedEntry[0]);
                     HttpRequest request = new HttpRequest(url.trim());
                     if(this.authenticate) {
                        request.setCredentials(AuthProvider.getCredentials());
                     }

                     int mode;
                     if(this.signRequest) {
                        mode = this.isCached(request.getQualifiedName());
                     } else {
                        mode = 0;
                     }

                     request.setMode(mode);
                     NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.requestTimeout * 3L);
                     if(response != null && !response.hasError()) {
                        Entries parsed = Entries.from(response.getValue());
                        // A response with no entries stores nothing, including the three key
                        // lists.
                        if(parsed != null && parsed.getEntries().length > 0) {
                           String assignmentKeys = parsed.getString("assignments");
                           String discussionKeys = parsed.getString("discussions");
                           String gradeKeys = parsed.getString("grades");
                           // Each key list is written only when its flag is on. A hidden kind
                           // keeps whatever value the store already had for that course.
                           if(this.showAssignments) {
                              PreferenceStore.getInstance().put("assignmentKeys_" + courseId, assignmentKeys);
                           }

                           if(this.showDiscussions) {
                              PreferenceStore.getInstance().put("discussionKeys_" + courseId, discussionKeys);
                           }

                           if(this.showGrades) {
                              PreferenceStore.getInstance().put("gradeKeys_" + courseId, gradeKeys);
                           }

                           AppState.announcementsByCourse.put(courseKey, parsed.getEntries());
                           FeedEntry[] entries = parsed.getEntries();

                           for(FeedEntry entry : entries) {
                              announcements.add(entry);
                           }
                        }
                     }
                  }
               }
            }

            // Entries from all courses are sorted together before the cut, so the limit of 30
            // applies across courses, not per course.
            Collections.sort(announcements, new DateTitleComparator());
            // keep only the 30 first announcements
            if(announcements.size() > 30) {
               for(int i = 0; i < 30; ++i) {
                  AppState.recentAnnouncements.add(announcements.get(i));
               }
            } else {
               AppState.recentAnnouncements.addAll(announcements);
            }
         }

         // Returns the shared AppState list itself, still inside the lock.
         return AppState.recentAnnouncements;
      }
   }
}
