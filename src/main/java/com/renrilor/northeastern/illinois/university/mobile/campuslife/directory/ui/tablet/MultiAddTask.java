/*
 * Runs the superclass enroll request with the institution and term of the given section and
 * reports the result of a multi-class add. onPreExecute shows a progress dialog, and
 * handleResponse dismisses it. It then shows a network toast, a success message that lists the
 * selected titles, or a built error message. On any parsed response it clears the shared
 * selections, ends multi-select mode and refreshes the cart list.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiAddTask extends EnrollClassTask
{
    
    private TabletEnrollmentScreen screen;
    ClassSection course;
    private Dialog progressDialog;
    
    public MultiAddTask(TabletEnrollmentScreen tabletenrollmentscreen, Dialog dialog, String courseKey, ClassSection classsection, String actionCode, boolean flag)
    {
        super(courseKey, classsection.getInstitution(),
                classsection.getTermNo(), actionCode, flag, null);
        screen = tabletenrollmentscreen;
        course = classsection;
        progressDialog = dialog;
        
    }
    
    @SuppressWarnings(
        { "unchecked", "rawtypes" }
    )
    protected void handleResponse(com.school.model.Status status)
    {
        boolean flag;
        
        flag = true;
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // A null status shows only the network toast and leaves the selections as they were; a
        // status without a status table shows nothing at all.
        if (status == null)
        {
            Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
            
        }
        else
        {
            Hashtable hashtable = (Hashtable) status.getValue("status");
            if (hashtable != null)
            {
                // Set whenever a status table arrives, on success and on error alike.
                AppState.enrollmentChanged = true;
                String responseCode = (String) hashtable.get("responseCode");
                
                // Success is responseCode 0 or 201. For 201 flag stays true; for 0 flag turns
                // false but the first test in the condition passes; for 500 both tests fail and
                // the error branch runs.
                if (!responseCode.equalsIgnoreCase("201"))
                {
                    flag = false;
                }
                
                if (responseCode.equalsIgnoreCase("0") || flag)
                {
                    String message = screen.getString(R.string.multi_add_success_msg)+"\n";
                    // The titles are joined before the selections below are cleared.
                    message = message+TabletEnrollmentScreen.joinSelectedTitles();
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.cartSelections.clear();
                    screen.multiSelectMode = false;
                    screen.cartAdapter.notifyDataSetChanged();
                    TabletEnrollmentScreen.showMessage(screen, message);
                    
                }
                else
                {
                    // The error path clears the selections and leaves multi-select mode just as
                    // the success path does, so either outcome starts a fresh selection.
                    String errorMessage = TabletEnrollmentScreen.buildErrorMessage(screen, hashtable, screen.getString(R.string.multi_add_error_msg),
                            screen.getString(R.string.add_error_msg));
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.cartSelections.clear();
                    screen.cartAdapter.notifyDataSetChanged();
                    screen.multiSelectMode = false;
                    TabletEnrollmentScreen.showMessage(screen, errorMessage);
                }
            }
        }
    }
    
    protected void onPostExecute(Object obj)
    {
        handleResponse((com.school.model.Status) obj);
    }
    
    protected void onPreExecute()
    {
        String s = screen.getString(R.string.multi_enrollment_adding_msg);
        progressDialog = DialogFactory.createProgressDialog(screen,
                screen.getString(R.string.please_wait), s);
        // The dialog shown here is the one handleResponse dismisses.
        progressDialog.show();
    }
}
