/*
 * Enrolls a class section, optionally paired with a co-requisite, through EnrollClassTask and
 * reports the outcome on CoReqClassesScreen. onPreExecute shows a progress dialog on the UI
 * thread, and onPostExecute passes the returned Status to onAddResult. onAddResult closes that
 * dialog, drops the cached enrollments and schedule in AppState, and then shows a network toast, a
 * success dialog or an error message. onAddResult depends on onPreExecute having assigned
 * progressDialog, because it calls isShowing on that dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.school.model.ClassSection;
import com.school.model.Status;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Hashtable;

/**
 * The EnrollClassTask sub-class for adding a co-requisite class.
 */
class CoReqEnrollTask extends EnrollClassTask {

    /** The screen context */
    private CoReqClassesScreen screen;

    /** The course being added */
    ClassSection course;

    /** The corequisite chosen */
    ClassSection corequisite;

    /** Progress dialog */
    private Dialog progressDialog;

    /**
     * Constructor.
     * 
     * @param screen
     *            the context screen.
     * @param progressDialog
     *            the progress dialog displayed.
     * @param url
     *            the url.
     * @param course
     *            the class section to add to an enrollment plan.
     * @param lab
     *            the flag passed on to the enroll task.
     * @param corequisite
     *            the corequisite section, may be null.
     */
    public CoReqEnrollTask (CoReqClassesScreen screen, Dialog progressDialog,
        String url, ClassSection course,
        boolean lab,
        ClassSection corequisite) {
        // The parent receives the course's institution, term and class numbers, the lab flag, and
        // the co-requisite's class number, or null when no co-requisite was chosen.
        super (url, course.getInstitution (), course.getTermNo (), course
            .getClassNo (), lab, corequisite == null ? null : corequisite.getClassNo ());
        this.screen = screen;
        this.course = course;
        this.corequisite = corequisite;       
        this.progressDialog = progressDialog;
    }

    /**
     * A null Status is treated as a network failure, and a Status without a "status" table shows
     * nothing at all.
     */
    protected void onAddResult (com.school.model.Status res) {
        if (progressDialog.isShowing ()) {
            progressDialog.dismiss ();
        }
        // Both caches are cleared whatever the outcome, including a network failure, so the next
        // screen that needs enrollments or the schedule reloads them instead of showing data from
        // before this add.
        AppState.cachedEnrollments = null;
        AppState.cachedSchedule = null;
        // The reference is dropped so this task holds no dialog after it finishes.
        progressDialog = null;
        if (res == null) {
            // network error
            Toast.makeText (
                screen,
                screen.getResources ().getString (
                    R.string.msg_network),
                    Toast.LENGTH_SHORT).show ();

        } else {
            Hashtable hash = (Hashtable) res.parseTable ("status");
            if (hash != null) {
                String responseCode = (String) hash
                    .get ("responseCode");
                String responseMessage = (String) hash
                    .get ("responseMessage");
                // Both "0" and "201" count as success. Any other code shows add_error_msg followed
                // by the course title and the server's message.
                if (responseCode.equalsIgnoreCase ("0")
                    || responseCode.equalsIgnoreCase ("201")) {

                    String m = screen.getString (R.string.add_success_coreq_msg);
                    // When the screen's section still has a wait-list seat, the wait-list wording
                    // replaces the plain success message. Either way the screen section's title is
                    // appended after a space.
                    if (CurrentEnrollmentsTask.hasWaitListSeat (screen.sectionInfo)) {
                        m = screen.getString (R.string.add_success_coreq_wailist_msg);
                    }
                    m += " "+screen.sectionInfo.getClassTitle ();
                    screen.showInfoDialog (m);                    
                } else {
                    // show the error
                    screen.showMessage (screen
                        .getString (R.string.add_error_msg)
                        + " "
                        + course.getClassTitle ()
                        + " : "
                        + responseMessage);
                }
            }
            
            
            
        }
    }

    @Override
    protected void onPostExecute (Object res) {
        // The background result is cast to Status, so whatever the parent returns must be a Status
        // or null.
        onAddResult ((com.school.model.Status) res);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute () {        
        // The dialog passed to the constructor is replaced here, and this new dialog is the one
        // onAddResult dismisses.
        String msg = screen.getString (R.string.enrollment_adding_msg);
        progressDialog = DialogFactory.createProgressDialog (screen, screen
              .getString (R.string.please_wait), msg);
        progressDialog.show ();
    }

}
