/*
 * Downloads the assignment list for every course in the screen's selected term and stores each
 * non-empty result in the shared assignmentsByCourse map, keyed by course id. Before loading it
 * clears the loaded-assignments cache, empties the course container and shows progress. After
 * loading, if the screen is not finishing, it hides progress and asks the target screen to rebuild
 * the course list from the shared state. Two screen references are taken: one supplies the term,
 * empty view and finishing check, the other receives the container and progress updates.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.norsarix.loader.Constants;
import com.school.model.AssignmentList;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;


class FetchAssignmentsTask extends TaskBase {
    final CoursesAssignmentsScreen screen;
    protected String baseUrl;
    /**
     * When true the request mode comes from isCached for the request name; when false the mode is
     * 0.
     */
    protected boolean timezoned;
    /**
     * Always true from the constructor, so each request carries the current credentials.
     */
    protected boolean signed;
    private CoursesAssignmentsScreen targetScreen;
    /**
     * Set in the constructor but not read by any of this task's methods.
     */
    private String sortOrder;

    public FetchAssignmentsTask(CoursesAssignmentsScreen coursesAssignmentsScreen, CoursesAssignmentsScreen coursesassignmentsscreen1, String
			s, boolean flag) {
        super();
        screen = coursesAssignmentsScreen;
        baseUrl = s;
        timezoned = flag;
        signed = true;
        targetScreen = coursesassignmentsscreen1;
        sortOrder = "descending";
    }

    @Override
    protected Object doInBackground(Object... aobj1) {
        // A blank selected term or a term with no courses does no network work and still returns
        // null.
        String s3 = screen.selectedTerm;
        if (!HttpUtil.isBlank(s3)) {
            if (AppState.coursesByTerm.get(s3) != null) {

                CourseInfo acourseinfo[] = AppState.coursesByTerm.get(s3).toArray(new CourseInfo[0]);
                int j = acourseinfo.length;
                for (int i = 0; i < j; i++) {
                    String s = acourseinfo[i].getCourseId();
                    if (!HttpUtil.isBlank(s)) {
                        // For example base "B", course "C1" and term "T1" give
                        // "B/C1/assignments?termcode=T1".
                        String s1 = baseUrl + "/" + HttpUtil.urlEncode(s) + "/assignments?termcode=" + HttpUtil.urlEncode(acourseinfo[i].getTermCode()) + "";
                        String s2 = acourseinfo[i].getCourseId();
                        if (HttpUtil.isBlank(s2)) {
                            s2 = acourseinfo[i].getSectionId();
                        }
                        if (!HttpUtil.isBlank(s2)) {
                            HttpRequest request = new HttpRequest(s1);
                            if (signed) {
                                request.setCredentials(AuthProvider.getCredentials());
                            }
                            request.setMode(timezoned ? isCached(request.getQualifiedName()) : 0);
                            // Uses three times the default timeout for each request; courses are
                            // fetched one after another, not in parallel.
                            NetworkResponse kc = NetworkRequestHelper.sendRequest(request, Constants.DEFAULT_TIMEOUT * 3L);

                            // Only responses whose hasError() is false are parsed.
                            if (kc != null && !kc.hasError()) {

                                AssignmentList assignmentsList = AssignmentList.from(kc.getValue());

                                // An empty or unparsable list is not stored, so an entry from an
                                // earlier load for that course is left unchanged.
                                if (assignmentsList != null && assignmentsList.getAssignments().length > 0) {
                                    AppState.assignmentsByCourse.put(s2, assignmentsList);
                                }
                            }
                        }
                    }
                }

            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(Object o) {
        // Only the first screen's finishing state is checked, though the updates go to the target
        // screen.
        if (!screen.isFinishing()) {
            targetScreen.updateProgress(false);

            targetScreen.populateCourses();
        }

    }

    protected void onPreExecute() {
        // The container is emptied and the empty view is put back hidden at index 0 before loading.
        targetScreen.coursesContainer.removeAllViews();
        screen.emptyView.setVisibility(View.GONE);
        targetScreen.coursesContainer.addView(screen.emptyView, 0);

        targetScreen.updateProgress(true);
        // Clears assignments loaded earlier so the rebuilt list reflects only this run.
        AppState.loadedAssignments.clear();
    }


}
