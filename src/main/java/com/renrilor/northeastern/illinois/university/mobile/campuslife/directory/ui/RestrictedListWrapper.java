package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.Status;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

/**
 * Wrapper for the {@link DropClassTask} that drops the chosen course and opens the
 * enrollment screen on success.
 */
class RestrictedListWrapper extends DropClassTask {

    /**
     * The UI thread or Activity Context
     */
    private CoReqClassesScreen screen;
   
   
    /**
     * Progress dialog
     */
    private Dialog progressDialog;
    
    /**
     * Chosen course.
     */
    private ClassSection course;

    /**
     * Constructor
     * 
     * @param screen
     *            the activity
     * @param progressDialog
     *            the progress dialog
     * @param baseUrl
     *            the base url
     * @param course
     *            the course to drop
     * @param restrictedSection
     *            the section whose class number is passed to the drop task
     */
    public RestrictedListWrapper (CoReqClassesScreen screen, Dialog progressDialog, String baseUrl,
        ClassSection course, ClassSection restrictedSection) {
        // Passes the course's institution, term and class number, plus the restricted section's
        // class number, to the drop task. A null course or section throws here.
        super (baseUrl, course.getInstitution (), course.getTermNo (), course.getClassNo (),
            restrictedSection.getClassNo ());
        this.screen = screen;
        this.course = course;      
        // onPreExecute replaces this dialog with a new progress dialog before the drop starts.
        this.progressDialog = progressDialog;       
    }

    /**
     * Runs on the UI thread with the drop status. A null status is treated as a network failure
     * and shown as a short toast.
     */
    protected void onDropResult (com.school.model.Status res) {
        
        // The progress dialog is closed before any result is shown, so toasts and error dialogs
        // are not hidden behind it.
        if (progressDialog.isShowing ()) {
            progressDialog.dismiss ();
        }
        progressDialog = null;  
        // Cleared whatever the outcome, including a network failure, so the enrollment and
        // schedule data are loaded again.
        AppState.cachedEnrollments = null;
        AppState.cachedSchedule = null;
        if (res == null) {
            // network error
            Toast.makeText (
                screen,
                screen.getResources ().getString (
                    R.string.msg_network),
                    Toast.LENGTH_SHORT).show ();
        } else {
            Hashtable hash = (Hashtable) res.parseTable ("status");
            // If the status has no "status" table, nothing is shown beyond the closed progress
            // dialog.
            if (hash != null) {
                String responseCode = (String) hash
                    .get ("responseCode");
                String responseMessage = (String) hash
                    .get ("responseMessage");
                // Only response code "0" counts as success. Any other code shows the server
                // message after the course title.
                if (responseCode.equalsIgnoreCase ("0")) {
                    // success open enroll screen
                    screen.openEnrollmentScreen ();
                } else {
                    // show the error
                    screen.showInfoDialog (screen
                        .getString (R.string.drop_error_msg)
                        + " "
                        + course.getTitle ()
                        + " : "
                        + responseMessage);
                }
            }
        }        
    }

    @Override
    protected void onPostExecute (Object res) {
        onDropResult ((com.school.model.Status) res);
    }

    @Override
    protected void onPreExecute () {       
        progressDialog = DialogFactory.createProgressDialog (screen, screen
            .getString (R.string.please_wait), screen
            .getString (R.string.enrollment_dropping_msg)
            + " " + course.getTitle ());
        progressDialog.show ();

    }

}
