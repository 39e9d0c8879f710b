package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.CookieManager;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.NetworkResponse;

/**
 * Logout task that shows a progress dialog while logging out and clears the
 * web view cookies once the logout has finished.
 */
public class DialogLogoutTask extends LogoutTask {
	
	/**
	 * Created in onPreExecute and dismissed in onLogoutFinished, so that order must hold.
	 */
	Dialog progressDialog;
	
	Context context2;
	
	public DialogLogoutTask(Context context) {
        super(context);
        context2 = context;
    }

	
	protected void onPreExecute() {
		progressDialog = DialogFactory.createProgressDialog(
				this.context2, this.context2.getString(R.string.please_wait), this.context2.getString(R.string.logging_out));
		progressDialog.show();
	}
	
	/**
	 * Cookies are cleared whatever the response is, null included.
	 */
	protected void onLogoutFinished(NetworkResponse response) {
		progressDialog.dismiss(); 
		
		// clear the web view cookies
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The superclass result must be a NetworkResponse or null for this cast.
		onLogoutFinished((NetworkResponse) result);
	}
}
