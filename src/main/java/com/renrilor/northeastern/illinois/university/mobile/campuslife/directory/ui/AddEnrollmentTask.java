/*
 * Enrolls the user in one class section, optionally on its waitlist, and updates the classes
 * screen with the result. onPreExecute shows a progress dialog whose text switches to a waitlist
 * message when ClassesScreen.needsWaitingConfirm is set. onPostExecute passes the Status to
 * showResult. Both code "0" and code "201" count as success: the screen enrolls and opens the
 * enrollment detail, flagged as waitlisted only for "201". Other codes show the add error with the
 * course title and the server message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EnrollClassTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class AddEnrollmentTask extends EnrollClassTask {
	private ClassesScreen screen;
	ClassSection course;
	private Dialog progressDialog;
	
	/**
	 * The waitlist flag is forwarded to the superclass with a null final argument; the screen and
	 * course are kept for result handling.
	 */
	public AddEnrollmentTask(ClassesScreen screen, Dialog progressDialog, String serviceUrl, ClassSection c, boolean bWaitlist)
	{
		super(serviceUrl, c.getInstitution(), c.getTermNo(), c.getClassNo(), bWaitlist, null);
		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}

	
    /**
     * Dismisses the progress dialog first so it never stays up after a response; a null Status
     * means a network failure and shows only a toast.
     */
    protected void showResult(com.school.model.Status s)
    {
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
            	boolean waitlisted = false;
                String responseCode = (String) statusTable.get("responseCode");
                String responseMsg = (String) statusTable.get("responseMessage");
                
                // For example, a response of "201" sets waitlisted, so the detail screen opens in
                // waitlist mode rather than showing an error.
                if(responseCode.equalsIgnoreCase("201")) 	// waitlisted
            		waitlisted = true;
                
                if(responseCode.equalsIgnoreCase("0") || waitlisted)
                {
                	screen.enroll();                	
                	screen.openEnrollmentDetail(waitlisted);
                } 
                else
                {
                	screen.showMessage(screen.getString(R.string.add_error_msg) + " " + course.getClassTitle() + " : " + responseMsg);
                }              
            }
        }
   }

	@Override
   protected void onPostExecute(Object result)
   {
		this.showResult((com.school.model.Status) result);
   }
	
	@Override
	protected void onPreExecute()
	{
		String message = screen.getString(R.string.enrollment_adding_msg) + " " + course.getClassTitle(); 
		// Defaults to the plain enrollment message and is replaced only when the screen asks for
		// waitlist confirmation.
		String waitListMessage = message;
		if(ClassesScreen.needsWaitingConfirm)
		{
			waitListMessage = screen.getString(R.string.waiting_adding_msg) + " " + course.getClassTitle() + " waitlist"; 
		}
		
		progressDialog = DialogFactory.createDialog(screen, screen.getString(R.string.please_wait), waitListMessage);
		progressDialog.show();
	}
}
