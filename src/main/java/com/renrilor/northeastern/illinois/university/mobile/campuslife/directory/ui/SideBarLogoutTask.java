/*
 * Logs out from the sidebar while a non-cancelable progress dialog is shown, then resets the
 * session and rebuilds the menu.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.NetworkResponse;

public class SideBarLogoutTask extends LogoutTask {
		final SideBarActivity activity;
		/**
		 * Created in onPreExecute, so it exists before onLogoutDone dismisses it.
		 */
		Dialog progressDialog;
		Context context4;
		
		public SideBarLogoutTask(SideBarActivity activity, Context context) {
			super(context); 	
			this.activity = activity;
			this.context4 = context;
		}

		
	    /**
	     * The steps run in this order: dismiss the dialog, clear cookies, log the user out,
	     * register for push notifications, rebuild the menu, then reopen the default track.
	     */
	    protected void onLogoutDone(NetworkResponse kc) {	
			progressDialog.dismiss();
			activity.clearCookies(context4);
			activity.logoutUser();
				
			activity.registerPushNotifications();
			
			activity.rebuildMenu();
			activity.reopenDefaultTrack();
				
		}

		@Override
		protected void onPostExecute(Object result) {
			onLogoutDone((NetworkResponse)result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog= DialogFactory.createProgressDialog(context4, context4.getString(R.string.please_wait), 
					context4.getString(R.string.logging_out));
			// The dialog cannot be cancelled, so it stays up until onLogoutDone dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
