/*
 * Applies the layout picked in the settings screen's layout dialog. It saves the layout's key as
 * the user's layout, shows a centered toast naming it, and closes the screen with result 3.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

	class LayoutDialogListener implements DialogInterface.OnClickListener {
	final SettingsScreen screen;
	
	LayoutDialogListener(SettingsScreen settingsScreen)
	{
		this.screen = settingsScreen;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if(dialog.equals(screen.layoutDialog))
		{
			
			screen.layoutDialog.dismiss();
			// List items give an index of 0 or more, while the dialog's buttons give negative
			// constants. Buttons therefore skip the save and the toast but still close the screen.
			if(which > -1)
			{
				screen.cacheModules();
				String key = AppState.layoutKeys[which];
				AppState.savePreference(screen, IntentExtras.designLayoutUser,key);
				
				// The label loses its " " plus default-label suffix, so a layout marked as the
				// default is shown inside the parentheses without that marker.
				final String msg = new StringBuilder(screen.getString(R.string.switching_layout)).append(" ( ").append(((String)AppState.layoutLabels.get(which)).replace(" "+screen.getString(R.string.labeldefault),"")).append(" )").toString();
				Toast toast = Toast.makeText(screen, msg, Toast.LENGTH_SHORT);
		    	TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
		    	if( v != null) v.setGravity(Gravity.CENTER);
		    	toast.show();
			}
			screen.layoutDialog = null;
			screen.setResult(3);
			screen.finish();
		}
	}

}
