/*
 * Share-choice handler for the image share dialog. Item 0 sends the text by email with the
 * share-image subject; any other item sends it by SMS. The owner's context must be an Activity,
 * because it is cast before sending.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class ShareChoiceListener implements DialogInterface.OnClickListener {

    final ShareClickListener owner;

    final String text;

    ShareChoiceListener(ShareClickListener owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The item order follows the dialog's list: email first, then text.
        if (i == 0) {
            // owner.context is the context of the ShareClickListener that showed this dialog.
            ShareAppScreen.sendEmail((Activity) owner.context,
                    owner.context.getString(R.string.share_gallery_img),
                    text);
        } else {
            ShareAppScreen.sendSms((Activity) owner.context,
                    text);
        }

    }

}
