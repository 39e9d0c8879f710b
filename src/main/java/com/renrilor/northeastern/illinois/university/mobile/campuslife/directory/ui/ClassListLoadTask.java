/*
 * Loads the student's current enrollments in the background and rebuilds the shared section lists
 * that the classes screen shows. onPreExecute empties AppState.courseList, and the parent task's
 * result arrives in onPostExecute. populateList then copies sections into AppState.sectionList and
 * into a fresh ClassesScreen.classList, and asks the screen's adapter to redraw. A null progress
 * update shows an error dialog instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.ArrayList;
import java.util.List;

class ClassListLoadTask extends CurrentEnrollmentsTask
{ 
    private Dialog dialog;
    final ClassesScreen screen;
    private ClassesScreen activity;
    private boolean refresh;

    /**
     * task to refresh class list
     * @param classesscreen owning classes screen
     * @param parentActivity instance of the class activity
     * @param baseUrl base url to perform load ops against 
     * @param userId user id to perform load ops for 
     * @param refresh whether this task is being run as a refresh 
     */
    public ClassListLoadTask(ClassesScreen classesscreen, ClassesScreen parentActivity, String baseUrl, String userId, boolean refresh)
    {
        super(baseUrl, userId, refresh);
        
        screen = classesscreen;
        this.activity = parentActivity;
        this.refresh = refresh;
    }

    protected void populateList(List srcList)
    {
        // Skips all list and UI work once the screen is closing, so a late result never touches a
        // finishing activity.
        if(!activity.isFinishing())
        {

            AppState.sectionList.clear();
            
            // srcList only decides whether anything is copied; the sections themselves come from
            // AppState.courseList, each wrapped in a new ClassSection built from its data.
            if (srcList != null && srcList.size() > 0)
            {
                for (ClassSection c : AppState.courseList)
                {
                    ClassSection item = new ClassSection(c.getData());
                    AppState.sectionList.add(item);
                }
            }
           
            
            ClassesScreen.classList.clear();
            // Replaces the static list with a new copy of sectionList, so later changes to
            // sectionList do not show through it.
            ClassesScreen.classList = new ArrayList<ClassSection>(AppState.sectionList);
            
            if(screen.adapter != null)
                screen.adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onPostExecute(Object res)
    {
        populateList((List) res);
    }
    
    @Override
    protected void onPreExecute()
    {
        AppState.courseList.clear();
    }
    
    @Override
    protected void onProgressUpdate(Object... values)
    {
        // A null values array is the failure signal; the showing check keeps repeated signals from
        // stacking more than one error dialog.
        if(values == null && !activity.isFinishing())
        {
            if (dialog == null || !dialog.isShowing())
            {
                dialog = DialogFactory.create(activity,
                        activity.getString(R.string.unable_course_msg),
                        activity.getString(R.string.close), null, null);
                dialog.setOnDismissListener(activity);
                dialog.show();
            }
        }
    }
}
