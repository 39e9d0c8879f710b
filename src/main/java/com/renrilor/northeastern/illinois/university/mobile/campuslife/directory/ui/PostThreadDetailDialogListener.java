/*
 * Reacts to the OK button of the result dialog that PostThreadDiscussionDetailTask shows. The
 * positive button dismisses the dialog and then finishes the task's screen, so the user leaves it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class PostThreadDetailDialogListener implements DialogInterface.OnClickListener {
    final PostThreadDiscussionDetailTask task;


    PostThreadDetailDialogListener(PostThreadDiscussionDetailTask task) {
        this.task = task;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                task.screen.finish();
                break;
        }
    }

}
