/*
 * Handles the yes or no answer to the share prompt that TellToFriend shows. Either button turns
 * the prompt off for later launches. The positive button then opens the SMS or email choice before
 * dismissing.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareChoiceListener implements android.content.DialogInterface.OnClickListener {
    final Activity activity;
    ShareChoiceListener( Activity owner ) {
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared for every button, including buttons the switch ignores, which leave the dialog
        // open.
        TellToFriend.dialogOpen = false;
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                TellToFriend.setShowPrompt(false);
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                TellToFriend.setShowPrompt(false);
                TellToFriend.showSmsOrEmailDialog(activity);
                dialog.dismiss();
                break;
        }
    }
}
