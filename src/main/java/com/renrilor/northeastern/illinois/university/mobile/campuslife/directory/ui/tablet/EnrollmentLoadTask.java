/*
 * Works as a load step for the tablet enrollment screen. onPreExecute empties the shared
 * AppState.plannerCourses, and the superclass fetches courses for the key, institution, term and
 * career. handleResults then appends those courses and refreshes plannerListAdapter before it
 * switches the view by mode. Progress is shown and hidden only in mode P. A null progress update
 * opens the course-load error dialog unless one is already showing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.PlannerTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.PlannerCourse;
import com.net.http.util.HttpUtil;

/**
 * Loads the course list for the screen's current mode into AppState.plannerCourses. Afterwards it shows
 * enrollments for "E", or starts a class refresh and shows the planner for "P".
 */
class EnrollmentLoadTask extends PlannerTask
{
    
    /**
     * Static, so all instances share one error dialog and at most one is opened at a time.
     */
    private static Dialog loadingDialog;
    private String filterCode;
    private TabletEnrollmentScreen screen;
    private boolean flag;
    
    public EnrollmentLoadTask(TabletEnrollmentScreen tabletenrollmentscreen, String courseKey, String institution, String term, String career,
            boolean flag)
    {
        super(courseKey, institution, term, career, flag);
        filterCode = "";
        screen = tabletenrollmentscreen;
        this.flag = flag;
        // The mode is copied at construction, so a later change to screen.mode does not change
        // what this task does after loading.
        filterCode = screen.mode;
    }
    
    protected void handleResults(PlannerCourse[] courses)
    {
        if (!screen.isFinishing())
        {
            if (filterCode.equalsIgnoreCase("P"))
            {
                screen.showProgress(false);
            }
            
            // When login is required, plannerCourses stays empty from onPreExecute and the adapter
            // is not notified.
            if (TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.AUTH_PASSWORD)))
            {
                screen.requestLogin();
            }
            else
            {
                if (courses != null && courses.length > 0)
                {
                    // Appends each course in order. When courses is null or empty, nothing is
                    // added, but the adapter is still notified and the view still switches.
                    for (int i = 0;; i++)
                    {
                        if (i >= courses.length)
                        {
                            break;
                        }
                        PlannerCourse course = courses[i];
                        AppState.plannerCourses.add(course);
                    }
                    
                }
                
                // The adapter rebuilds its array from AppState.plannerCourses inside this call, so
                // the appended courses appear only from here on.
                screen.plannerListAdapter.notifyDataSetChanged();
                
                // A mode other than E or P ends here with only the list refreshed.
                if (filterCode.equalsIgnoreCase("E"))
                {
                    screen.showEnrollments();
                }
                else if (filterCode.equalsIgnoreCase("P"))
                {
                    (new RefreshClassListTask(screen,  screen.serviceUrl, screen.termNo, true)).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                    // showPlanner runs right after the refresh task is started, without waiting
                    // for that task to finish.
                    screen.showPlanner();
                }
                
            }
        }
    }
    
    
    protected void onPostExecute(Object obj)
    {
        handleResults((PlannerCourse[]) obj);
    }
    
    protected void onPreExecute()
    {
        AppState.plannerCourses.clear();
        if (filterCode.equalsIgnoreCase("P"))
        {
            screen.showProgress(true);
        }
    }
    
    protected void onProgressUpdate(Object params[])
    {
        // a null update signals that the courses could not be loaded
        if (params == null && !screen.isFinishing() && (loadingDialog == null || !loadingDialog.isShowing()))
        {
            loadingDialog = DialogFactory.createMessageDialog(screen,
                    screen.getString(R.string.unable_enrollment_course_msg), screen.getString(R.string.close), null, null);
            loadingDialog.setOnDismissListener(screen);
            loadingDialog.show();
        }
    }
}
