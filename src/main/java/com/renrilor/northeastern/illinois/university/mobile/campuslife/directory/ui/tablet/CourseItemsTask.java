/*
 * Downloads one course's announcements feed, sorts the entries, and stores them in
 * AppState.announcementsByCourse under the course's map key, replacing the empty placeholder that
 * the parent AnnouncementsLoadTask put there. The parent also supplies the refresh flag and the
 * base URL used in error logs. On success it saves the feed's assignments, discussions and grades
 * key strings in PreferenceStore for each course.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;

import java.util.Arrays;

class CourseItemsTask extends EventListTask
{
    final String courseId;
    final String courseKey;
    final AnnouncementsLoadTask parent;
    final String url;
    
    CourseItemsTask(final AnnouncementsLoadTask parent, final String s, final boolean b, final boolean b2, final String s2, final int n, final String url, final String courseId, final String courseKey) {
        super(s, b, b2, s2, n);
        this.parent = parent;
        this.url = url;
        this.courseId = courseId;
        this.courseKey = courseKey;
    }
    
    @Override
    protected Object doInBackground(final Object[] array) {
        return this.fetchEvents(array);
    }
    
    /**
     * Returns the sorted entries, or null when the response is missing, carries an error or has no
     * entries. The first two cases also log the parent's base URL and set the status to "error".
     */
    @Override
    protected FeedEntry[] fetchEvents(final Object... array) {
        final HttpRequest httpRequest = new HttpRequest(this.url);
        httpRequest.setCredentials(AuthProvider.getCurrent());
        // With forceRefresh, the mode is whatever isCached returns for the request's qualified
        // name; otherwise it is 0.
        httpRequest.setMode((this.parent.forceRefresh ? isCached(httpRequest.getQualifiedName()) : 0));
        httpRequest.setState(2004);
        httpRequest.setName(this.getFilterPath());
        // Waits up to three times the standard request timeout, and a null result is treated as a
        // timeout.
        final NetworkResponse keyCount = NetworkRequestHelper.sendRequest(httpRequest, Constants.REQUEST_TIMEOUT * 3L);
        FeedEntry[] entries = null;
        if (keyCount != null) {
            if (!keyCount.hasError()) {
                final Entries feed = Entries.parse(keyCount.getValue());
                if (feed != null && feed.getEntries().length > 0) {
                    final String assignmentKeys = feed.getString("assignments");
                    final String discussionKeys = feed.getString("discussions");
                    final String gradeKeys = feed.getString("grades");
                    // Keys take the courseId field as suffix, which holds the course key passed in
                    // by the parent, for example "assignmentKeys_" followed by that key.
                    PreferenceStore.getInstance().putString("assignmentKeys_" + this.courseId, assignmentKeys);
                    PreferenceStore.getInstance().putString("discussionKeys_" + this.courseId, discussionKeys);
                    PreferenceStore.getInstance().putString("gradeKeys_" + this.courseId, gradeKeys);
                    entries = feed.getEntries();
                    this.sortEvents(entries);
                }
                else {
                    entries = null;
                }
            }
            else {
                Logger.error(new StringBuilder().append("Error: ").append(keyCount.getMessage()).append("\nFrom: ").append(this.parent.baseUrl).toString());
                this.setStatus("error");
            }
        }
        else {
            Logger.error(new StringBuilder().append("Timed out waiting for a response from the network.\nFrom: ").append(this.parent.baseUrl).toString());
            this.setStatus("error");
        }
        return entries;
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.storeResults((FeedEntry[])o);
    }
    
    @Override
    protected void sortEvents(final FeedEntry[] array) {
        Arrays.sort(array, new DateTitleComparator());
    }
    
    /**
     * Only a non-empty result replaces the map entry. A failed or empty download leaves the
     * parent's empty placeholder in place until the next parent run clears the map.
     */
    protected void storeResults(final FeedEntry[] array) {
        final int n = (array == null) ? 0 : array.length;
        if (n > 0) {
            AppState.announcementsByCourse.put(this.courseKey, array);
        }
    }
}
