/*
 * Runs a class search for the tablet enrollment screen and puts the sections it finds into the
 * screen's plannerAdapter. Before the search it shows progress and empties the adapter. Afterwards
 * it hides progress and then either asks for login or appends the results. A null progress update
 * opens the class-load error dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.List;

class ClassesLoadTask extends SearchTask
{
    
    /**
     * Static, so one error dialog is shared by every ClassesLoadTask; onProgressUpdate opens a new
     * one only when none is showing.
     */
    private static Dialog loadingDialog;
    private TabletEnrollmentScreen screen;
    private boolean flag;
    
    
    public ClassesLoadTask(TabletEnrollmentScreen tabletenrollmentscreen, String courseKey, String query,
            boolean flag)
    {
        super(courseKey, flag, 1);
        
        screen = tabletenrollmentscreen;
        this.flag = flag;
    }
    
    protected void handleClassesLoaded(List list)
    {
        if (!screen.isFinishing())
        {
            screen.showProgress(false);
            
            // Login is requested only when the screen demands authentication and the stored
            // password is blank; in that case the results are not added and the adapter stays
            // empty from onPreExecute.
            if (TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.AUTH_PASSWORD)))
            {
                screen.requestLogin();
            }
            else
            {
                if (list != null && list.size() > 0)
                {
                    screen.plannerAdapter.addItems((ClassSection[]) list.toArray(new ClassSection[0]));
                }
            }
        }
    }
    
    protected void onPostExecute(Object obj)
    {
        handleClassesLoaded((List) obj);
    }
    
    protected void onPreExecute()
    {
        screen.showProgress(true);
        // Emptying the adapter before the search makes the later addItems call replace the
        // previous results instead of adding to them.
        screen.plannerAdapter.clear();
    }
    
    protected void onProgressUpdate(Object params[])
    {
        // a null update signals that the classes could not be loaded
        if (params == null && !screen.isFinishing() && (loadingDialog == null || !loadingDialog.isShowing()))
        {
            loadingDialog = DialogFactory.createMessageDialog(screen,
                    screen.getString(R.string.unable_class_msg), screen.getString(R.string.close), null, null);
            loadingDialog.setOnDismissListener(screen);
            loadingDialog.show();
        }
    }
}
