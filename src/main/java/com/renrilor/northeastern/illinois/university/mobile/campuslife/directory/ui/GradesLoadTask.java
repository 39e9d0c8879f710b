/*
 * Fetches grades for each course of the selected section in the background and stores the
 * non-empty gradebooks in AppState.gradebooks under a display name. onPreExecute resets the course
 * container and clears AppState.pendingGrades, doInBackground sends one request per course, and
 * onPostExecute asks the grades screen to rebuild its lists from that shared state. The task
 * returns nothing, so results reach the screen only through AppState.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.Gradebook;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.AuthProvider;

import java.util.TreeSet;

class GradesLoadTask extends TaskBase {
    final CoursesGradesScreen owner;
    /**
     * When true each request carries the current AuthProvider credentials; the constructor sets it
     * to true.
     */
    protected boolean attachSession;
    protected String baseUrl;
    private CoursesGradesScreen gradesScreen;
    private String sortOrder;
    /**
     * When true, the request mode comes from isCached for the request's qualified name; otherwise
     * the mode is 0.
     */
    protected boolean useCache;

    public GradesLoadTask(CoursesGradesScreen owner, CoursesGradesScreen gradesScreen, String baseUrl, boolean useCache) {
        this.owner = owner;
        this.baseUrl = baseUrl;
        this.useCache = useCache;
        attachSession = true;
        this.gradesScreen = gradesScreen;
        sortOrder = "descending";
    }

    //-------------------------------------------------------------------
    //  Task Functions
    //-------------------------------------------------------------------
    @Override
    protected Object doInBackground(Object[] arg) {
        String sectionKey = this.owner.selectedSection;

        // No selected section, or nothing stored under it, leaves the gradebooks untouched.
        if (HttpUtil.isBlank(sectionKey) || (AppState.courseSections.get(sectionKey) == null))
            return null;

        CourseInfo[] courses = new CourseInfo[0];
        TreeSet selectedCourses = (TreeSet) AppState.courseSections.get(sectionKey);

        courses = (CourseInfo[])selectedCourses.toArray(courses);

        int courseCount = courses.length;

        for (int i = 0; i < courseCount; ++i) {
            String sectionId = courses[i].getSectionId();
            if (HttpUtil.isBlank(sectionId)) {
                continue;
            }
            // The URL is baseUrl/sectionId/grades?termcode= followed by the term code, with both
            // values URL-encoded.
            String coursePath = this.baseUrl + "/" + HttpUtil.urlEncode(sectionId) + "/grades?termcode=" +
                    HttpUtil.urlEncode(courses[i].getTermCode());

            String displayName = courses[i].getSectionId();

            if (HttpUtil.isBlank(displayName)) {
                displayName = courses[i].getSectionName();
            }
            if (HttpUtil.isBlank(displayName)) {
                continue;
            }
            HttpRequest request = new HttpRequest(coursePath);

            if (this.attachSession) {
                request.setCredentials(AuthProvider.getCurrent());
            }
            request.setMode(this.useCache ? isCached(request.getQualifiedName()) : 0);

            // Timeout is three times Constants.TIMEOUT_UNIT; a null or failed response skips that
            // course without stopping the loop.
            NetworkResponse response = NetworkRequestHelper.sendRequest(request, 3L * Constants.TIMEOUT_UNIT);
            if ((response == null) || (response.hasError())) {
                continue;
            }
            Gradebook gradebook = Gradebook.fromDataNode(response.getValue());

            // An empty gradebook is not stored, so a course with no grades leaves any entry
            // already stored under the same name in place.
            if ((gradebook == null) || (gradebook.getGrades().length <= 0)) {
                continue;
            }
            AppState.gradebooks.put(displayName, gradebook);
        }

        return null;
    }

    protected void onPostExecute(Object result) {
        // UI work is skipped while the screen is finishing.
        if (!this.owner.isFinishing()) {
            this.gradesScreen.setLoading(false);
            this.gradesScreen.loadCourseLists();
        }
    }

    protected void onPreExecute() {
        // Clears the container and puts the hidden empty-state text back at index 0 before
        // loading.
        this.gradesScreen.courseContainer.removeAllViews();
        this.owner.emptyText.setVisibility(View.GONE);
        this.gradesScreen.courseContainer.addView(this.owner.emptyText, 0);
        this.gradesScreen.setLoading(true);
        AppState.pendingGrades.clear();
    }
}
