/*
 * Runs the superclass drop request and reports the result of a multi-class drop. A progress dialog
 * opens in onPreExecute and is closed in handleResponse. That method then shows a network toast, a
 * success message listing the selected titles, or a built error message. On any parsed response it
 * clears selectedSections and AppState.dropSelections, ends multi-select mode and refreshes the
 * enrollment list if it exists.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiDropTask extends DropClassTask
{
    
    private TabletEnrollmentScreen screen;
    private ClassSection course;
    private Dialog progressDialog;
    
    public MultiDropTask(TabletEnrollmentScreen tabletenrollmentscreen, Dialog dialog, String courseKey, ClassSection course, String actionCode, ClassSection classsection)
    {
        
        // Institution and term come from course; the class number sent to the superclass comes
        // from classsection, or is null when classsection is null.
        super(courseKey, course.getInstitution(),
                course.getTermNo(), actionCode, classsection != null ? classsection.getClassNo() : null);
        screen = tabletenrollmentscreen;
        this.course = course;
        progressDialog = dialog;
        
    }
    
    @SuppressWarnings(
        { "unchecked", "rawtypes" }
    )
    protected void handleResponse(com.school.model.Status status)
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (status == null)
        {
            // A null status means no usable response.
            Toast.makeText(screen, screen.getResources().getString(R.string.msg_network),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // A response without a status table produces no message and leaves the selections
            // untouched.
            Hashtable hashtable = (Hashtable) status.getValue("status");
            
            if (hashtable != null)
            {
                // Marked as changed for any status table, whether the drop succeeded or not.
                AppState.enrollmentChanged = true;
                String responseCode = (String) hashtable.get("responseCode");
                // Only code 0 counts as success; any other code, 201 included, goes to the error
                // message.
                if (responseCode.equalsIgnoreCase("0"))
                {
                    String message = screen.getString(R.string.multi_drop_success_msg)+"\n";
                    // Titles are joined before selectedSections is cleared below.
                    message = message+TabletEnrollmentScreen.joinSelectedTitles();
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.dropSelections.clear();
                    screen.multiSelectMode = false;
                    // enrollmentAdapter may be null, so it is refreshed only when present.
                    if (screen.enrollmentAdapter != null)
                    {
                        screen.enrollmentAdapter.notifyDataSetChanged();
                    }
                    TabletEnrollmentScreen.showMessage(screen, message);
                }
                else
                {
                    // The error path resets the selections and mode in the same way as the success
                    // path.
                    String errorMessage = TabletEnrollmentScreen.buildErrorMessage(screen, hashtable, screen.getString(R.string.multi_drop_error_msg),
                            screen.getString(R.string.drop_error_msg));
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.dropSelections.clear();
                    screen.multiSelectMode = false;
                    if (screen.enrollmentAdapter != null)
                    {
                        screen.enrollmentAdapter.notifyDataSetChanged();
                    }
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
        // The dialog created here is the one handleResponse dismisses.
        progressDialog = DialogFactory.createProgressDialog(screen,
                screen.getString(R.string.please_wait), screen.getString(R.string.multi_enrollment_drop_msg));
        progressDialog.show();
    }
}
