/*
 * Runs the inherited buildings load and brackets it with the campus screen's progress indicator,
 * turning it on before the load and off after. The campus list is refreshed only when a result map
 * arrives and the screen is not finishing. A null progress update raises an error alert, and its
 * dismissal is reported to the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.BuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Map;

class CampusLoadTask extends BuildingsLoadTask
{
	private CampusScreen screen;
	/**
	 * The field is static, so the already-showing check covers every task instance, not just this
	 * one.
	 */
	private static Dialog progressDialog;
	

	public CampusLoadTask(final CampusScreen screen) 
	{
		super();
		this.screen = screen;
	}
	
	protected void handleResult(Map map)
	{
		screen.adjustProgress(false);
		if (!screen.isFinishing() && map != null) {
			screen.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
    protected void onPostExecute(Object result)
    {
        handleResult((Map)result);
    }
    
    @Override
    protected void onPreExecute()
    {
       screen.adjustProgress(true);
    }
    
   @Override
   protected void onProgressUpdate(Object... aobj)
    {//capture initial error for location UI display
       
       // A new alert is created only when no earlier one is still showing, so repeated null
       // updates do not stack dialogs.
       if(aobj == null && !screen.isFinishing() && (progressDialog == null || !progressDialog.isShowing()))
       {
    	   progressDialog = DialogFactory.createAlert(screen, screen.getString(R.string.unable_campus_msg), screen.getString(R.string.close), null, null);
    	   progressDialog.setOnDismissListener(screen);
		   progressDialog.show();
       } 
    }
	
	
}
