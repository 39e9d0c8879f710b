/*
 * Runs the inherited login with a username and password while a please-wait dialog is shown on
 * LoginScreen. On success it closes the login screen; on failure it clears the password and shows
 * an error. popupDialog is created in onPreExecute and dismissed in handleLoginResult, so both
 * depend on the screen still holding it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ConfigNode;
import com.school.model.NetworkResponse;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

class LoginTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask {

	final LoginScreen screen;
	
	public LoginTask(LoginScreen screen, String username, String password) {
		super(screen, username, password);
		this.screen = screen;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleLoginResult((NetworkResponse)result);
	}
	
	@Override
	protected void onPreExecute() {
		screen.popupDialog = DialogFactory.create(screen,
				screen.getString(R.string.please_wait),
				screen.getString(R.string.authenticating_user));
		screen.popupDialog.show();
		
	}

	//Called by the task to produce messages.
	@Override
	protected void onProgressUpdate(Object... values) {

		// Only a null values array triggers the network authentication notice. It is skipped while
		// the screen is finishing or while that dialog is already visible, so repeated updates
		// show it once.
		if(values==null){
			
			if(screen.isFinishing()){
				return;
			}else if(screen.loginDialog!=null && screen.loginDialog.isShowing()  ){
				return;
			}
			//Show the dialog.
			String msg = screen.getString(R.string.network_authenticate_msg);
			screen.loginDialog = DialogFactory.create(screen, msg,screen.getString(R.string.ok), null, null);
			screen.loginDialog.show();
	
		}
		
	}

	protected void handleLoginResult(NetworkResponse result) {
		try{
			
			if(screen.isFinishing()){
				return;
			}
			screen.popupDialog.dismiss();
			screen.popupDialog = null;
			//Hide the keyboard.
			screen.hideKeyboard();
			// Any status above 200 counts as a failure, including 201 or 204; only a status of 200
			// or less logs the user in.
			if(result==null || result.getStatusCode() > 200){
	
				//Clear the password field.
				((TextView) screen.findViewById(R.id.login_text_password_id)).setText("");
				//Show the "Unable to authenticate." message.
				String msg = screen.getString(R.string.unable_authenticate_msg);
				// For a 401, the login module's help attribute replaces the default message when
				// it is non-blank.
				if (result!=null && result.getStatusCode()==401 ) {
					ConfigNode config = ContentLookup.loginModule.getConfig();
					String helpMsg = config.getAttribute("help");
					if (!HttpUtil.isBlank(helpMsg))
						msg = helpMsg;
				}
				
				Dialog alert = DialogFactory.create(screen, 
						msg, 
						screen.getString(R.string.ok), null,null);
				
				alert.show();
	
			}else{
				
				Tracker.getInstance().track(screen.title);
				
				screen.finish();
			}
		}catch(Exception e){
			// Any exception is printed and swallowed, and the screen stays as it was at that
			// point.
			e.printStackTrace();
		}
		
	}


}
