/*
 * Handles the result dialog of a threaded reply: a positive click dismisses the dialog and then
 * reloads the threads of the task's fragment, while other buttons are ignored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class TabletTreadedPostDialogListener implements android.content.DialogInterface.OnClickListener {
    final TabletTreadedPostTask task;

    TabletTreadedPostDialogListener(TabletTreadedPostTask task) {
	this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	switch (which) {
	case DialogInterface.BUTTON_POSITIVE:
	    dialog.dismiss();

	    task.fragment.reloadThreads();
	    break;
	}
    }
}
