/*
 * Removes a class section from the shopping cart and, when the server answers with response code
 * "0", reloads the related classes on the screen. It shows no progress dialog or error message of
 * its own. A null Status, a missing status table or a non-zero code leaves the screen unchanged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class ClassRefreshTask extends RemoveFromCartTask 
{
	private ClassesScreen screen;
	private ClassSection course;
	private Dialog progressDialog;
	private String term = null;
	private String careerCode = null;

	
	public ClassRefreshTask(ClassesScreen screen, Dialog progressDialog, String serviceUrl, ClassSection c, String related)
	{
		super(serviceUrl, c.getInstitution(), c.getTermNo(), c.getClassNo(), related);
		this.term = serviceUrl;	
		this.careerCode = related;
		this.screen = screen;
		this.course = c;
		this.progressDialog = progressDialog;
	}
	
    /**
     * Unlike the other cart handlers, this one has no dialog to dismiss and no message to show;
     * only the success path touches the screen.
     */
    protected void showResult(com.school.model.Status s)
    {
        if(s != null)
        {	
            Hashtable statusTable = (Hashtable) s.parseTable("status");
        
            if(statusTable != null)
            {	
                String responseCode = (String) statusTable.get("responseCode");
                String responseMsg = (String) statusTable.get("responseMessage");

                if(responseCode.equalsIgnoreCase("0"))
                {
                	screen.loadRelatedClasses();
                }

            }
        }
   }

	@Override
   protected void onPostExecute(Object result)
   {
		this.showResult((com.school.model.Status) result);
   }
}
