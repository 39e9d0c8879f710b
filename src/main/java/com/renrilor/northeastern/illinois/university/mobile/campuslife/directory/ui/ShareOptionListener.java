/*
 * Share-option handler for the info screen's share dialog. It opens the share app screen with a
 * back button label and a layout chosen by the item: the email layout for item 0 and the phone
 * layout otherwise.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class ShareOptionListener implements DialogInterface.OnClickListener {

    final InfoShareClickListener owner;

    ShareOptionListener(InfoShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        Intent shareIntent = new Intent(owner.screen, ShareAppScreen.class);
        // With clear-top plus single-top, an existing share screen is brought forward and
        // activities above it are removed, rather than a new instance being stacked.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        shareIntent.putExtra("backButton", owner.screen.getString(R.string.info));
        // The extra is the layout resource id itself, so the share screen decides which form to
        // show by this value.
        shareIntent.putExtra("container", (i == 0) ? R.layout.screen_share_app_email : R.layout.screen_share_app_tel);
        owner.screen.startActivity(shareIntent);
    }
}
