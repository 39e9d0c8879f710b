package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The background task to load all announcements for each course.
 */
class CourseLoadTask extends TaskBase {

    /** The context screen */
    final CoursesAnnouncementsScreen screen;

    /** The base url */
    protected String baseUrl;

    /** Flag set to consider cached items or not */
    protected boolean useCache;

    /** Flag to set if rest url is authenticated or not */
    protected boolean authenticated;

    /** The owner screen */
    private CoursesAnnouncementsScreen targetScreen;

    /** The sort order for the announcements */
    private String sortOrder;

    /**
     * Constructor.
     * 
     * @param screen
     *            the context screen.
     * @param targetScreen
     *            the target owner screen for the thread.
     * @param url
     *            the base url.
     * @param hasCache
     *            flag to indicate if cached the results.
     */
    public CourseLoadTask (CoursesAnnouncementsScreen screen,
        CoursesAnnouncementsScreen targetScreen,
        String url, boolean hasCache) {
        this.screen = screen;
        baseUrl = url;
        useCache = hasCache;
        authenticated = true;
        this.targetScreen = targetScreen;
        // Always "descending", so sortAnnouncements always uses the descending comparator.
        sortOrder = "descending";//we always sort descending
    }

    /**
     * Sort announcements by date time.
     * 
     * @param items
     *            the list of announcements to sort.
     */
    protected void sortAnnouncements (FeedEntry[] items) {
        // Spaces are removed and the text is lowercased, so "Newest to Oldest" matches.
        // "descending" contains "ascending", so the descending test must stay first. A value
        // matching neither leaves the items unsorted.
        if (!HttpUtil.isBlank (sortOrder)) {
            String u = sortOrder.replace (" ", "");
            if (u.toLowerCase ().contains ("descending")
                || u.toLowerCase ().contains ("newesttooldest")) {
                Arrays.sort (items,
                    new DateTitleComparator ());
            } else if (u.toLowerCase ().contains ("ascending")
                || u.toLowerCase ().contains ("oldesttonewest")){
                Arrays.sort (items,
                    new AscendingDateTitleComparator ());
            }

        }

    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground (Object... params) {
        // key of the course selected on the screen
        String key = this.screen.selectedCourseKey;

        // With a blank key, or a key with no courses, nothing is loaded. onPostExecute still
        // refreshes the lists.
        if (!HttpUtil.isBlank (key)) {

            // get the list of courses for this selected course id.
            if (AppState.coursesByKey.get (key) == null)
                return null;
            // The value stored under the key must be a TreeSet of CourseInfo, or this cast throws
            // ClassCastException.
            CourseInfo[] ci = (CourseInfo[]) ((TreeSet) AppState.coursesByKey.get (key))
                .toArray (new CourseInfo[0]);

            for (int i = 0, len = ci.length; i < len; i++) {

                // get the actual course id for direct targeted link
                String name = ci[i].getCourseId ();
                // Courses with a blank course id are skipped and get no entry in
                // announcementsByCourse.
                if (!HttpUtil.isBlank (name)) {
                    // For base URL "B", course id "M101" and term code "T1", the link is
                    // "B/M101/announcements?termcode=T1".
                    String link = baseUrl + "/"
                        + HttpUtil.urlEncode (name)
                        + "/announcements?termcode="
                        + HttpUtil.urlEncode (ci[i].getTermCode ());
                 
                    String code = ci[i].getCourseId ();
                    if (HttpUtil.isBlank (code)) {
                        code = ci[i].getCourseCode ();
                    }

                    // always assign the empty array so the list shows up even
                    // if the request fails.
                    AppState.announcementsByCourse.put (code, new FeedEntry[0]);

                    HttpRequest request = new HttpRequest (link);
                    if (authenticated) {
                        request.setCredentials (AuthProvider.getCredentials ());
                    }

                    // When caching is on, the mode comes from isCached for the request's qualified
                    // name; otherwise it is 0.
                    request.setMode (useCache ? isCached (request
                        .getQualifiedName ()) : 0);
                    // Waits three times the standard network timeout. A null response leaves the
                    // empty array in place.
                    NetworkResponse response = NetworkRequestHelper.sendRequest (
                        request, Constants.NETWORK_TIMEOUT * 3L);

                    // Respond based on result
                    if (response != null && !response.hasError ()) {
                        // parse the results
                        Entries entries = Entries.parse (response.getValue ());
                        // An unparsable or empty feed also leaves the empty array placed above.
                        if (entries != null && entries.getEntries ().length > 0) {
                            FeedEntry[] fe = entries.getEntries ();
                            sortAnnouncements (fe);

                            AppState.announcementsByCourse.put (code, fe);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute (Object res) {
        // Whether the screen is finishing is checked on the context screen, but the progress and
        // lists updated are those of the target screen.
        if (!screen.isFinishing ()) {           
            targetScreen.setLoading (false);
            targetScreen.populateCourseLists ();
        }

    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute () {
        // Remove all child views from parent container
        targetScreen.coursesContainer.removeAllViews ();
        // After all child views are removed, the hidden empty-text view is put back as the first
        // child, so it can be shown later.
        screen.emptyTextView.setVisibility (View.GONE);
        targetScreen.coursesContainer.addView (screen.emptyTextView, 0);
        targetScreen.setLoading (true);
        // Cleared before every load, so no announcement cache from an earlier load survives.
        AppState.announcementCache.clear ();
    }

}
