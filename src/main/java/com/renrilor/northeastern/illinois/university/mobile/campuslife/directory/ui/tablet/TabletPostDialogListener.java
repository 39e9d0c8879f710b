/*
 * Click listener for the post result dialog that keeps the task it was made for: the positive
 * button only dismisses the dialog, and any other button does nothing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class TabletPostDialogListener implements android.content.DialogInterface.OnClickListener {
    final TabletPostDiscussionTask task;

    TabletPostDialogListener(TabletPostDiscussionTask task) {
	this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	switch (which) {
	case DialogInterface.BUTTON_POSITIVE:
	    dialog.dismiss();
	    break;
	}
    }
}
