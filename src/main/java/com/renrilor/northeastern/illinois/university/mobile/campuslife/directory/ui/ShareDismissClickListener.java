/*
 * Closes the dialog it is attached to when one of its buttons is clicked, the same way for every
 * button.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class ShareDismissClickListener implements DialogInterface.OnClickListener {

    final ShareClickListener owner;

    ShareDismissClickListener(ShareClickListener owner) {
        this.owner = owner;
    }

    /**
     * The button index i is not read, so any button given this listener has the same effect.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Cancel only closes the dialog; nothing is shared.
        dialogInterface.dismiss();
    }
}
