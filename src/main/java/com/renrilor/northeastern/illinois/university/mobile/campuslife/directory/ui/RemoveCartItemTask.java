/*
 * Removes one class section from the shopping cart with progress and error feedback. onPreExecute
 * shows a removal dialog naming the course. doInBackground calls removeFromCart, which runs the
 * superclass removal and then waits two seconds before returning its Status. showResult dismisses
 * the dialog. On response "0" it flags the screen as having dropped from the cart, reloads related
 * classes and opens the enrollment detail; other codes show the drop error with the server
 * message.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class RemoveCartItemTask extends RemoveFromCartTask 
{
	private String term = null;
	private String careerCode = null;
	private ClassesScreen screen;
	private ClassSection course;
	private Dialog progressDialog;
	
	public RemoveCartItemTask(ClassesScreen screen, Dialog progressDialog, String serviceUrl, ClassSection c, String related)
	{
		super(serviceUrl, c.getInstitution(), c.getTermNo(), c.getClassNo(), related);
				
		this.term = serviceUrl;
		this.careerCode = related;
		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * The result is captured before the sleep, so an interrupted wait still returns the server's
	 * Status; an interruption only prints a stack trace.
	 */
	@Override
	protected com.school.model.Status removeFromCart(Object... values)
	{
		com.school.model.Status result = null;
		
		try
		{			
			result = super.removeFromCart(values);
			// Holds the background work for 2000 milliseconds after the removal call returns.
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
			
		return result;
	}

    protected void showResult(com.school.model.Status s)
    {
        if(progressDialog.isShowing())
        	progressDialog.dismiss();
        
        progressDialog = null;
        
        // A null Status from a failed request produces only a network toast.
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
                	screen.isDropShoppingCart = true;
                	screen.loadRelatedClasses();
                	screen.openEnrollmentDetail(false);
                }
                else 
                {
                	screen.showMessage(screen.getString(R.string.drop_error_msg) + " " + course.getClassTitle() + " : " + responseMsg);
                }              
            }
        }
   }

	@Override
	protected Object doInBackground(Object... params) 
	{
		// Routes the background work through the overriding removeFromCart so that the delay
		// applies.
		return this.removeFromCart(params);
	} 
		
   @Override
   protected void onPostExecute(Object result) 
   {
	   this.showResult((com.school.model.Status)result);
   }
	
	@Override
	protected void onPreExecute()
	{
		String message = screen.getString(R.string.enrollment_remove_shoppingcart_msg) + " " + course.getClassTitle() + " from Shopping Cart"; 
		progressDialog = DialogFactory.createDialog(screen, screen.getString(R.string.please_wait), message);
		progressDialog.show();
	}
}
