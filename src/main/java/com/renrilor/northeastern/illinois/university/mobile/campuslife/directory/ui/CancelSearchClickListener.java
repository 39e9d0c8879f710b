/*
 * Handles the text input dialog of a ColorChooser. On the positive button it returns the typed
 * text to the caller as a result and finishes the chooser, and on any button it clears the
 * chooser's dialog reference.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Listener for the color chooser text input dialog.
 *
 */
class CancelSearchClickListener implements DialogInterface.OnClickListener {
    final ColorChooser chooser;

    CancelSearchClickListener (ColorChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        // Only clicks from the chooser's current dialog are handled, so once the reference is
        // nulled, later clicks from a stale dialog do nothing.
        if (dialog.equals (chooser.dialog)) {
            chooser.dialog.dismiss ();

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    
                    EditText urlTv = (EditText) chooser.dialog
                        .findViewById (R.id.dialog_editor_id);
                    Intent intent = new Intent ();
                    // "reset" is true only when the text is not blank, so typing "abc" sends
                    // reset=true and url="abc", while an empty field sends reset=false and url="".
                    intent.putExtra ("reset", !HttpUtil.isBlank (urlTv.getText().toString()) );
                    intent.putExtra ("url", urlTv.getText ().toString ());
                    // The result code 1000 is what the calling activity receives together with the
                    // extras.
                    chooser.setResult (1000, intent);
                    chooser.finish ();
                }
                break;              

            }
            // The reference is cleared after either button, so the next dialog the chooser creates
            // starts fresh.
            chooser.dialog = null;
        }
    }

}
