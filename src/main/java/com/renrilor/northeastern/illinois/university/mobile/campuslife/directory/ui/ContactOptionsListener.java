/*
 * Maps the tapped index to its label in options and acts on that label. It opens the website,
 * composes an email to the stored address, or calls the helpdesk number.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.os.Build;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

// Handles the option chosen in the contact options dialog.
class ContactOptionsListener implements DialogInterface.OnClickListener {
    final SideBarActivity activity;
	final String []options;
	final String url, email, helpdeskPhone;
	
	ContactOptionsListener(SideBarActivity activity, String[] options, String openWebsite, String sendEmail, String callHelpdesk)
	{
                this.activity = activity;
		this.options = options;
		this.url = openWebsite;
		this.email = sendEmail;
		this.helpdeskPhone = callHelpdesk;
	}
	 
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Resolve the option value that was selected.
		String option = options[which];
		
		// Labels are compared ignoring case, and a label that matches none of the three branches
		// does nothing.
		if(option.equalsIgnoreCase("Website")) {
			SideBarActivity.openWebsite(activity, url);
		} else if(option.equalsIgnoreCase("Email")) {
			// Text passed along with the email: blank lines and a rule, then the app version, the
			// device name from Build.DEVICE and the numeric SDK level.
			String extra = "\n\n\n\n_________________\n"
				+ "App Version:" + activity.getAppVersion() + "\n"
				+ "Device: " + Build.DEVICE + "\n"
				+ "OS: " + Build.VERSION.SDK_INT;
			SideBarActivity.sendEmailToAddress(activity, email, "", extra);			
		} else if(option.equalsIgnoreCase(activity.getString(R.string.helpdesk_string))) {
			activity.callPhone(helpdeskPhone);
		}
	}		
}
