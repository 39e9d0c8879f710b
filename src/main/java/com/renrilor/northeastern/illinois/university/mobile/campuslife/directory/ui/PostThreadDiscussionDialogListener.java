/*
 * Handles the OK button of PostThreadDiscussionTask's result dialog by only dismissing the dialog
 * and leaving the screen open, unlike PostThreadDetailDialogListener, which also finishes its
 * screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class PostThreadDiscussionDialogListener implements DialogInterface.OnClickListener {
    final PostThreadDiscussionTask task;


    PostThreadDiscussionDialogListener(PostThreadDiscussionTask task) {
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
