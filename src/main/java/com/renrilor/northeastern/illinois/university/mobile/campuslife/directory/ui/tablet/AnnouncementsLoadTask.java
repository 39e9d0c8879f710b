/*
 * Starts one announcements download per course, first for the term shown in the screen's title and
 * then for every term, and records each course in the shared AppState.announcementsByCourse map.
 * The map is cleared at the start of each run, and each course gets an empty placeholder before
 * its download starts, so a course met again in the same run is not requested twice. Each download
 * is a CourseItemsTask that later replaces the placeholder with the fetched entries.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.FeedEntry;

import java.util.TreeSet;

class AnnouncementsLoadTask extends TaskBase
{
    String baseUrl;
    boolean forceRefresh;
    private TabletCoursesScreen screen;
    
    public AnnouncementsLoadTask(final TabletCoursesScreen screen, final String baseUrl, final boolean forceRefresh) {
        this.screen = screen;
        this.baseUrl = baseUrl;
        this.forceRefresh = forceRefresh;
    }
    
    /**
     * Builds the URL as the base URL, "/", the encoded course id, "/announcements?termcode=" and
     * the encoded term code. Courses with a blank id are skipped, and an exception stops the
     * remaining courses of this array.
     */
    protected void loadAnnouncements(final CourseInfo[] array, final String s) {
        int i = 0;
        try {
            for (; i < array.length; ++i) {
                final String courseId = array[i].getCourseId();
                if (!HttpUtil.isBlank(courseId)) {
                    final String url = this.baseUrl + "/" + HttpUtil.urlEncode(courseId) + "/announcements?termcode=" + HttpUtil.urlEncode(array[i].getTermCode());
                    String courseKey = array[i].getCourseId();
                    if (HttpUtil.isBlank(courseKey)) {
                        courseKey = array[i].getCourseKey();
                    }
                    // The child task receives the course key as its courseId, which it uses for
                    // its preference keys, and the map key as its courseKey.
                    final String courseCode = array[i].getCourseKey();
                    if (!AppState.announcementsByCourse.containsKey(courseKey)) {
                        AppState.announcementsByCourse.put(courseKey, new FeedEntry[0]);
                        new CourseItemsTask(this, url, this.forceRefresh, true, "descending", TabletCoursesScreen.calendarDays, url, courseCode, courseKey).execute(new Object[0]);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Object doInBackground(final Object... array) {
        AppState.announcementsByCourse.clear();
        if (!AppState.coursesByTerm.isEmpty()) {
            try {
                final String[] array2 = AppState.coursesByTerm.keySet().toArray(new String[0]);
                final String tag = (String) this.screen.titleView.getTag();
                // Nothing loads unless the term named by the title tag has courses. The loop then
                // visits that term again, but its courses are already in the map and are skipped.
                if (AppState.coursesByTerm.get(tag) != null) {
                    this.loadAnnouncements((CourseInfo[]) ((TreeSet)AppState.coursesByTerm.get(tag)).toArray(new CourseInfo[0]), tag);
                    for (int i = 0; i < array2.length; ++i) {
                        this.loadAnnouncements((CourseInfo[]) ((TreeSet)AppState.coursesByTerm.get(array2[i])).toArray(new CourseInfo[0]), array2[i]);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(final Object o) {
    }
}
