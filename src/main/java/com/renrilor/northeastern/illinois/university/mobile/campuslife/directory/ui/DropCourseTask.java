/*
 * Drops one class section, together with a related section's class number when one is given, and
 * reports the result on the classes screen. onPreExecute shows a dropping message with the
 * course's display name, and onPostExecute passes the Status to showResult. Response "0" reloads
 * the enrolled classes and opens the enrollment detail. Other codes show the drop error with the
 * server message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DropClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class DropCourseTask extends DropClassTask
{
	private ClassesScreen screen;
	private ClassSection course;
	private Dialog progressDialog;
	
	public DropCourseTask(ClassesScreen screen, Dialog progressDialog, String serviceUrl, ClassSection c, ClassSection ls)
	{
		// A null related section sends a null related class number.
		super(serviceUrl, c.getInstitution(), c.getTermNo(), c.getClassNo(), (ls == null) ? null : ls.getClassNo());

		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}
	
    protected void showResult(com.school.model.Status s)
    {
        // The dialog is dismissed before any outcome is handled; a null Status means the request
        // failed and only a network toast appears.
        if(progressDialog.isShowing())
        	progressDialog.dismiss();
        
        progressDialog = null;
        
        if(s == null)
        	Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        else 
        {
            Hashtable statusTable = (Hashtable) s.parseTable("status");
        
            if(statusTable != null)
            {	
                String responseCode = (String) statusTable.get("responseCode");
                String responseMsg = (String) statusTable.get("responseMessage");

                // Success reloads the enrollment classes, whereas the cart tasks reload related
                // classes.
                if(responseCode.equalsIgnoreCase("0"))
                {
                	screen.loadEnrollmentClasses();
                	screen.openEnrollmentDetail(false);
                }
                else
                	screen.showMessage(screen.getString(R.string.drop_error_msg) + " " + this.course.getDisplayName() + " : " + responseMsg);
            }
        }
   }

	@Override
   protected void onPostExecute(Object result)
   {
		this.showResult((com.school.model.Status)result);
   }
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = DialogFactory.createDialog(screen, screen.getString(R.string.please_wait), screen.getString(R.string.enrollment_dropping_msg) + " " + this.course.getDisplayName());
		progressDialog.show();
	}
}
