/*
 * Sends an enrollment request for a class, optionally with a corequisite class and a wait-list
 * flag, and reports the outcome on a TabletCoReqClassesScreen. onPreExecute shows a progress
 * dialog and EnrollClassTask makes the request. onPostExecute passes the returned Status to
 * handleAddResponse, which closes the dialog, clears the pending classes in AppState, and then
 * shows either a toast or a timed message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class CoReqEnrollTask extends EnrollClassTask
{
    ClassSection course;
    ClassSection coReqCourse;

    // ui
    private TabletCoReqClassesScreen screen;
    private Dialog progressDialog;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public CoReqEnrollTask(TabletCoReqClassesScreen screen,
                           Dialog             progressDialog,
                           String             apiUrl,
                           ClassSection       course,
                           boolean            addToWaitList,
                           ClassSection       coReqCourse) {

        // The corequisite class number is null when no corequisite section is given, so the
        // request names only the main class.
        super(apiUrl,
              course.getInstitution(),
              course.getTermNo(),
              course.getClassNo(),
              addToWaitList,
              // No corequisite class number when no corequisite is given.
              (null == coReqCourse ? null : coReqCourse.getClassNo()));

        this.screen=screen;
        this.course=course;
        this.coReqCourse = coReqCourse;
        this.progressDialog=progressDialog;
    }

    //--------------------------------------------------------------------------
    // Data loaders
    //--------------------------------------------------------------------------

    protected void handleAddResponse(com.school.model.Status status)
    {
        // Hide the progress indicator.
        if( progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
        // Reset the shared enrollment state.
        AppState.pendingClass = null;
        // The pending classes and the dialog reference are cleared before the response is checked.
        // This resets them whether the add succeeded, failed or got no response.
        AppState.pendingCoReqClass = null;
        progressDialog  = null;

        // A null status means no response came back, and only the network message toast is shown.
        if(null==status) {
            Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {

            Hashtable schedule = (Hashtable) status.parseTable("status");
            // When the response has no status table, nothing is shown to the user.
            if (null != schedule) {

                // Check for the response code indicating a success or failure of the API operation.
                String responseCode = (String) schedule.get("responseCode");
                String responseMessage = (String) schedule.get("responseMessage");
                // Codes 0 and 201 both count as success. Any other code shows the add error text,
                // then the course title, a colon and the server's response message.
                if (responseCode.equalsIgnoreCase("0") || responseCode.equalsIgnoreCase("201")) {

                    String addStr = screen.getString(R.string.add_success_coreq_msg);
                    // The wait-list wording is chosen from the screen's session data. The success
                    // text names the session class title, not the course given to this task.
                    if (CurrentEnrollmentsTask.hasWaitListSeat(screen.sessionData)) {
                        addStr = screen.getString(R.string.add_success_coreq_wailist_msg);
                    }
                    String msg = addStr + " " + screen.sessionData.getClassTitle();
                    screen.showTimedMessage(msg);
                } else {
                    // Add failed.
                    String dialogMessage = screen.getString(R.string.add_error_msg) + " " + course.getClassTitle() + " : " + responseMessage;
                    screen.showTimedMessage(dialogMessage);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object o)
    {
        handleAddResponse((com.school.model.Status)o);
    }

    /**
     * Creates a fresh progress dialog, replacing any dialog handed to the constructor.
     * handleAddResponse later dismisses this one.
     */
    @Override
    protected void onPreExecute() {

        String addStr=screen.getString(R.string.enrollment_adding_msg);
        // Show a progress dialog while the class is being added.
        progressDialog=DialogFactory.createProgressDialog(screen,
                screen.getString(R.string.please_wait),addStr);

        // Display the progress dialog.
        progressDialog.show();
    }

}
