/*
 * Fetches the user's course list from a configured URL, picks the courses of one term, and
 * requests announcements for each of those courses from the same base URL. fetchAnnouncements
 * drives the flow. It calls selectSections, which tests each course with findActiveSection, and
 * then collectAnnouncements, which sends one request per course and gathers the entries.
 * Announcements with a blank id, or an id that is already a key in AppState.notificationMap, are
 * left out. A 401 on either request clears the stored auth token from PreferenceStore,
 * AuthProvider and the PushService preference.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.util.Log;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionComparator;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushService;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.core.model.CourseList;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.app.module.CoursesModule;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class AnnouncementsTask extends CampusTask
{
  /**
   * Used for the login check, the credential lookup and writing the cleared token through
   * PushService.
   */
  protected Context context;
  /**
   * While false, requests carry no credentials and fetchAnnouncements skips the login check.
   */
  protected boolean authenticated = false;

  // Returns the course's term code if its term is current or still to come
  private String findActiveSection(CourseInfo course, Date date, long now)
  {
    // Stays null when the term has already ended, so callers read null as "keep looking".
    String termCode = null;
    // Term dates are parsed from the text fields only when no millisecond value is stored yet, and
    // the one Date passed in carries each parsed value.
    if (course.getStartMillis() == 0L)
    {
      date.setTime(Logger.parseMillis(course.getField("SectionTermStartDate")));
      course.setDate("SectionTermStartDate", date);
    }
    if (course.getDate("SectionTermEndDate") == 0L)
    {
      date.setTime(Logger.parseMillis(course.getField("SectionTermEndDate")));
      course.setDate("SectionTermEndDate", date);
    }
    long start = course.getStartMillis();
    long end = course.getDate("SectionTermEndDate");
    // Example: with now at day 100, a term spanning days 90–120 or days 110–130 matches, while one
    // spanning days 60–80 yields null.
    return ((start <= now) && (end >= now)) || ((start > now) && (end > now)) ? course.getTermCode() : termCode;
  }

  /**
   * Returns null for a null list; otherwise a set ordered by SectionComparator, which keeps only
   * one of any courses the comparator ranks equal.
   */
  private TreeSet selectSections(CourseList courseList)
  {
    String termCode = null;
    TreeSet sections = null;
    // Holds the first course seen for each non-blank term code. It is read only when no term is
    // current or upcoming, and in that case the loop has visited every course, so every term is
    // present.
    Map<String, CourseInfo> coursesByTerm = new TreeMap<>();
    if (courseList != null)
    {
      long now = HttpUtil.gmtMidnightMillis();
      Date date = new Date();
      CourseInfo[] courses = courseList.getCourses();
      sections = new TreeSet(new SectionComparator());
      for (int i = 0; i < courses.length; i++)
      {
        String code = courses[i].getTermCode();
        if (!HttpUtil.isBlank(code))
        {
          if (coursesByTerm.get(code) == null)
          {
            CourseInfo course = courses[i];
            if (Logger.parseMillis(course.getField("SectionTermStartDate")) == 0L)
            {
              course.setDate("SectionTermStartDate", new Date(Logger.parseMillis(course.getField("SectionTermStartDate"))));
            }
            coursesByTerm.put(code, course);
          }
          // The loop stops at the first course whose term is current or upcoming, so that term
          // wins even if a later course also matches.
          termCode = findActiveSection(courses[i], date, now);
          if (termCode != null)
            break;
        }
      }
      // No current term: fall back to the last term in order
      if (HttpUtil.isBlank(termCode))
      {
        CourseInfo[] terms = coursesByTerm.values().toArray(new CourseInfo[coursesByTerm.size()]);
        if ((terms != null) && (terms.length > 0))
        {
          // Example: if terms A and B were seen and both have ended, their courses are sorted by
          // SectionTermComparator and the term code of the last one in that order is used.
          Arrays.sort(terms, new SectionTermComparator());
          termCode = terms[terms.length - 1].getTermCode();
          Log.e(" defaultCourse ::: ", termCode);
        }
      }
      // Every course whose term code equals the chosen one, ignoring case, is added; an empty
      // course array leaves termCode null and the set empty.
      for (int j = 0; j < courses.length; j++)
      {
        if ((termCode != null) && (termCode.equalsIgnoreCase(courses[j].getTermCode())))
          sections.add(courses[j]);
      }
      return sections;
    }
    return sections;
  }

  /**
   * Sends the requests one after another, each waiting up to three times
   * Constants.connectTimeoutMillis, and appends accepted entries to the caller's list.
   */
  private void collectAnnouncements(TreeSet<CourseInfo> sections, String baseUrl, ArrayList<FeedEntry> announcements)
  {
    for (CourseInfo course : sections)
    {
      String courseId = course.getCourseId();
      if ((!HttpUtil.isBlank(courseId)) && (!HttpUtil.isBlank(baseUrl)))
      {
        // Example: base " B ", course "C1" and term "T1" give "B/C1/announcements?termcode=T1",
        // with the id and the term passed through HttpUtil.urlEncode.
        String url = baseUrl.trim() + "/" + HttpUtil.urlEncode(courseId) + "/announcements?termcode="
            + HttpUtil.urlEncode(course.getTermCode());
        HttpRequest request = new HttpRequest(url.trim());
        if (this.authenticated)
          request.setCredentials(AuthProvider.getInstance());
        request.setMode(2);
        NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.connectTimeoutMillis * 3L);
        FeedEntry[] entries;
        if (response != null)
        {
          if ((!response.hasError()) && (response.getValue() != null))
          {
            Entries parsed = Entries.parse(response.getValue());
            entries = parsed != null ? parsed.getEntries() : null;
          }
          else
          {
            // A 401 also sets AppState.authExpired when the user is signed in; other failures just
            // yield no entries for this course.
            if ((response.hasError()) && (response.getStatusCode() == 401))
            {
              PreferenceStore.getInstance().setValue(IntentExtras.AUTH_TOKEN, (String)null);
              AuthProvider.getInstance().setToken(null);
              PushService.writePreference(this.context, IntentExtras.AUTH_TOKEN, (String)null);
              if (AppState.signedIn)
                AppState.authExpired = true;
            }
            entries = null;
          }
        }
        else
        {
          entries = null;
        }
        if (entries != null)
        {
          for (int i = 0; i < entries.length; i++)
          {
            String key = entries[i].getString(IntentExtras.ANNOUNCEMENT_ID);
            // Entries with no id, or whose id is in notificationMap, are dropped. This method
            // does not add ids to notificationMap.
            if ((!HttpUtil.isBlank(key)) && (!AppState.notificationMap.containsKey(key)))
              announcements.add(entries[i]);
          }
        }
      }
    }
  }

  /**
   * Always returns a non-null array, which is empty when the config, the URL or the login is
   * missing or the course request fails.
   */
  protected FeedEntry[] fetchAnnouncements(Object... params)
  {
    ArrayList<FeedEntry> announcements = new ArrayList<>();
    ConfigNode config = getConfig();
    if (config != null)
    {
      ConfigNode rootNode = new CoursesModule(config).getVersionNode();
      if (rootNode != null)
      {
        // This URL serves the course list and is also the base for every announcement URL built in
        // collectAnnouncements.
        String url = rootNode.getValue("url");
        if (!HttpUtil.isBlank(url))
        {
          HttpRequest request = new HttpRequest(url.trim());
          if (this.authenticated)
          {
            // With authentication on, a user who is not logged in ends the task before any request
            // is sent.
            if (!isLoggedIn(this.context))
              return announcements.toArray(new FeedEntry[0]);
            request.setCredentials(getCredentials(this.context));
          }
          request.setMode(0);
          NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.connectTimeoutMillis * 3L);
          if (response != null)
          {
            if ((!response.hasError()) && (response.getValue() != null))
            {
              // Announcements are fetched only when at least one course was selected from the
              // parsed list.
              TreeSet sections = selectSections(CourseList.parse(response.getValue()));
              if ((sections != null) && (sections.size() > 0))
                collectAnnouncements(sections, url, announcements);
            }
            else if ((response.hasError()) && (response.getStatusCode() == 401))
            {
              Log.e(" AnnouncementsPushTask :: ", " got 401");
              PreferenceStore.getInstance().setValue(IntentExtras.AUTH_TOKEN, (String)null);
              AuthProvider.getInstance().setToken(null);
              PushService.writePreference(this.context, IntentExtras.AUTH_TOKEN, (String)null);
            }
          }
        }
      }
    }
    return announcements.toArray(new FeedEntry[0]);
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return fetchAnnouncements(params);
  }
}
