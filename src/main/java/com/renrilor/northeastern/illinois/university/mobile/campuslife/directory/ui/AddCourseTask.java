/*
 * Adds one class section to the shopping cart and reports the outcome on the classes screen. The
 * pre-execute hook builds and shows a progress dialog naming the course. The post-execute hook
 * casts the result to a Status and passes it to showResult, which dismisses that dialog before
 * reading the response code. A "0" code marks the screen as having added to the cart, reloads
 * related classes and opens the enrollment detail. Any other code shows the server message, or a
 * fixed corequisite message when the server message refers to a related class number.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AddToCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class AddCourseTask extends AddToCartTask 
{
	private ClassesScreen screen;
	ClassSection course;
	private Dialog progressDialog;
	
	/**
	 * The section's institution, term and class number, plus the related value, go to the
	 * superclass; the dialog passed in here is replaced in onPreExecute.
	 */
	public AddCourseTask(ClassesScreen screen, Dialog progressDialog, String serviceUrl, ClassSection c, String related)
	{
		super(serviceUrl, c.getInstitution(), c.getTermNo(), c.getClassNo(), related);
		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}
	
    /**
     * A null Status is treated as a network failure and only raises a toast; a Status without a
     * "status" table gives no feedback at all.
     */
    protected void showResult(com.school.model.Status s)
    {
        if(progressDialog.isShowing())
        	progressDialog.dismiss();
        
        // Cleared so the dialog is not held after the result is shown.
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

                if(responseCode.equalsIgnoreCase("0"))
                {
                	screen.isAddShoppingCart = true;
                	screen.loadRelatedClasses();
                	screen.openEnrollmentDetail(false);
                }
                else 
                {
                	// A message mentioning either related-class field gets the fixed corequisite
                	// text instead of the raw server message.
                	if(responseMsg.contains("RELATE_CLASS_NBR") || responseMsg.contains("CLASS_NBR2") )
                		screen.showMessage(screen.getString(R.string.two_coreq_restriction_msg) );
                	else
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
    	String message = screen.getString(R.string.enrollment_adding_shoppingcart_msg) + " " + course.getClassTitle() + " to Shopping Cart"; 
		progressDialog = DialogFactory.createDialog(screen, screen.getString(R.string.please_wait), message);

		progressDialog.show();
	}
}
