/*
 * Loads planner courses for an EnrollmentScreen and continues its load chain. onPreExecute empties
 * AppState.courseDetails, and onPostExecute appends the fetched courses, refreshes the planner
 * count and then starts the shopping cart load. A null progress update is the failure signal and
 * shows an error dialog whose dismissal is reported to the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.PlannerTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.PlannerCourse;

class CourseFetchLoadTask extends PlannerTask {

    private EnrollmentScreen screen;
    private boolean forceRefresh;
    /**
     * Static, so all instances share one dialog, and a failure while it is showing does not open a
     * second one.
     */
    private static Dialog dialog;

    public CourseFetchLoadTask( EnrollmentScreen enrollmentscreen, String s, String s1, String s2, String s3,
                           boolean flag )
    {
        super(s, s1, s2, s3, flag);
        screen = enrollmentscreen;
        forceRefresh = flag;
    }
    
    protected void onCoursesFetched( PlannerCourse[] aclass )
    {
        if( !screen.isFinishing() )
        {
            // A null or empty result leaves courseDetails empty, yet the count update and the cart
            // load still run.
            if( aclass != null && aclass.length > 0 )
            {
                int i = 0;
                for( ;  i < aclass.length; ++i )
                {
                    PlannerCourse course = aclass[i];
                    AppState.courseDetails.add( course );
                }
            }
            screen.updatePlannerCount();
            screen.loadShoppingCart();
        }
    }
    
    protected void onPostExecute( Object obj )
    {
        onCoursesFetched( (PlannerCourse[]) obj );
    }
    
    protected void onPreExecute()
    {
        AppState.courseDetails.clear();
    }
    
    protected void onProgressUpdate( Object aobj[] )
    {
        if( aobj == null && !screen.isFinishing() )
            if( dialog == null || !dialog.isShowing() )
            {
                dialog = DialogFactory.createMessageDialog( screen, screen.getString( R.string.unable_course_msg ), screen.getString( R.string.close ), null,
                                         null );
                dialog.setOnDismissListener( screen );
                dialog.show();
            }
    }
}
