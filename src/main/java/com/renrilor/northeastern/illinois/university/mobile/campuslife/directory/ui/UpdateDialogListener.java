/*
 * Button handler for the update prompt on HomeScreen. The positive button opens the store page for
 * Main.packageName, the negative button schedules a reminder through the screen, and both dismiss
 * the dialog. Other buttons do nothing here.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.Main;

  class UpdateDialogListener implements DialogInterface.OnClickListener
   {

      final HomeScreen screen;

      UpdateDialogListener(HomeScreen screen2){
		this.screen = screen2;
      }

      @Override
	public void onClick(DialogInterface dialog, int which)
      {
    	  if (which == DialogInterface.BUTTON_POSITIVE) {
    		  // Views a market details URI for the package; startActivity throws
    		  // ActivityNotFoundException if no app handles that scheme.
    		  screen.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse((new StringBuilder()).append("market://details?id=").append(Main.packageName).toString())));
            dialog.dismiss();
    	  } else if (which == DialogInterface.BUTTON_NEGATIVE) {
    		  screen.scheduleUpgradeReminder();
            dialog.dismiss();

    	  }
      }

   }
