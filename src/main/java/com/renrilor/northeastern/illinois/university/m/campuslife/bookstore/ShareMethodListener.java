/*
 * Routes the buttons of the SMS-or-email dialog: negative sends by SMS and positive by email, each
 * then dismissing the dialog, while other buttons do nothing.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareMethodListener implements android.content.DialogInterface.OnClickListener {
    final Activity activity;
    ShareMethodListener( Activity owner ) {
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                TellToFriend.sendSms(activity);
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                TellToFriend.sendEmail(activity);
                dialog.dismiss();
                break;
        }
    }
}
