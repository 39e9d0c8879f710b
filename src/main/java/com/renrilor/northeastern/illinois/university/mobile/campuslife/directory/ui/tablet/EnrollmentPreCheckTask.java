/*
 * Fetches institution details for a course key through the superclass. Unless the user must log
 * in, it then starts TermsLoadTask on the shared thread pool with the same screens, key and drop
 * and add flags. The login test matches the other tablet tasks: authentication is required and the
 * stored password is blank.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.InstitutionDetailsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Institution;
import com.net.http.util.HttpUtil;

public class EnrollmentPreCheckTask extends InstitutionDetailsTask
{
    final TabletEnrollmentScreen screen;
    private TabletEnrollmentScreen parentScreen;
    private String courseKey;
    private boolean addMode;
    private boolean dropMode;
    
    /**
     * dropMode comes before addMode here and in the TermsLoadTask call; swapping them at a call
     * site would swap the two modes.
     */
    public EnrollmentPreCheckTask(TabletEnrollmentScreen tabletenrollmentscreen, TabletEnrollmentScreen parent, String courseKey, boolean dropMode, boolean addMode)
    {
        super(courseKey);
        screen = tabletenrollmentscreen;
        parentScreen = parent;
        this.courseKey = courseKey;
        this.addMode = addMode;
        this.dropMode = dropMode;
    }
    
    protected void handleResult(Institution institution)
    {
        if (TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.AUTH_PASSWORD)))
        {
            screen.requestLogin();
        }
        else
        {
            (new TermsLoadTask(screen, parentScreen, courseKey, dropMode, addMode)).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }
    
    protected void onPostExecute(Object obj)
    {
        handleResult((Institution) obj);
    }
    
    /**
     * Progress updates are ignored, so this task opens no error dialog of its own.
     */
    protected void onProgressUpdate(Object params[])
    {
    }
}
