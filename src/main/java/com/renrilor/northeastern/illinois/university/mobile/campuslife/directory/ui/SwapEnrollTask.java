/*
 * Sends a class swap request through SwapClassTask while a progress dialog is shown. The
 * constructor passes term's institution, term and class numbers, the drop class number and the add
 * class number, which is null when there is no add section. onPreExecute shows the dialog, and
 * handleResponse closes it, then either returns the screen to enrollment on success or shows an
 * error naming the class title and the server's message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SwapClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.net.HttpURLConnection;
import java.util.Hashtable;

class SwapEnrollTask extends SwapClassTask {
    private Dialog dialog;
    private SwapScreen screen;
    ClassSection section;

    public SwapEnrollTask(SwapScreen screen, Dialog d, String url, ClassSection term, boolean dryRun, ClassSection dropSection, ClassSection addSection) {

        // dropSection is dereferenced here, while a null addSection is turned into a null add
        // class number.
        super(url, term.getInstitution(), term.getTermNo(), term.getClassNo(), dryRun, dropSection.getClassNo(), addSection == null ? null : addSection.getClassNo());
        this.screen = screen;
        this.section = term;
        dialog = d;
    }

    protected void handleResponse(com.school.model.Status stat) {

        // The dialog is the one made in onPreExecute, which runs before onPostExecute.
        if (dialog.isShowing()) dialog.dismiss();
        dialog = null;

        // A null status is reported as a network error toast.
        if (stat == null) {
            Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {

            Hashtable data = (Hashtable) stat.parseTable("status");
            // A status without a "status" table shows nothing.
            if (data != null) {
                String doneCode = (String) data.get("responseCode");
                String message = (String) data.get("responseMessage");


                // Success is a responseCode of "201" (HTTP_CREATED) or "0", compared as text; any
                // other code, for example "500", shows the error message.
                if (doneCode.equalsIgnoreCase("" + HttpURLConnection.HTTP_CREATED) || doneCode.equalsIgnoreCase("0")) {
                    screen.returnToEnrollment();
                } else screen.showMessage(screen.getString(R.string.add_error_msg) + " " + section.getClassTitle() + " : " + message);
            }

        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((com.school.model.Status) result);
    }

    @Override
    protected void onPreExecute() {
        String message = screen.getString(R.string.enrollment_swapping_msg);
        dialog = DialogFactory.createProgressDialog(screen, screen.getString(R.string.please_wait), message);
        dialog.show();
    }
}
