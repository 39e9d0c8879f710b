package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusListTask;
import com.school.model.Campus;

/**
 * Runs the campus list load for EnrollmentScreen. The result goes to ignoreCampuses, and progress
 * updates are ignored.
 */
public class CourseDetailTask extends CampusListTask {
    
    final EnrollmentScreen screen;
    
    public CourseDetailTask( EnrollmentScreen enrollmentscreen, String s, String s1 )
    {
        super( s, s1 );
        screen = enrollmentscreen;
    }
    
    protected void ignoreCampuses( Campus acampus[] )
    {
    }
    
    protected void onPostExecute( Object obj )
    {
        ignoreCampuses( (Campus[]) obj );
    }
    
    protected void onProgressUpdate( Object aobj[] )
    {
    }
}
