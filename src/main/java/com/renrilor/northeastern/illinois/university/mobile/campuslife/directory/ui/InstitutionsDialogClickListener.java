/*
 * Button handler shared by two institutions-screen dialogs. For the config URL entry dialog, any
 * button dismisses it; OK saves the typed URL with spaces encoded, blanks the stored config name
 * and reloads institutions. For the association dialog, OK retries loading and the negative button
 * clears the stored config URL and name. Either way, the screen's field for the clicked dialog is
 * set to null afterwards.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.a.storage.PreferenceStore;

class InstitutionsDialogClickListener implements DialogInterface.OnClickListener {

    final InstitutionsScreen screen;

    InstitutionsDialogClickListener(InstitutionsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The clicked dialog is matched against the screen's fields; a click from any other dialog
        // does nothing.
        if (dialog.equals(screen.modalDialog)) {

            // dismiss the modal dialog ASAP

            if (screen.modalDialog.isShowing()) {

                screen.modalDialog.dismiss();
            }

            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:

                    // save the url from the dialog's editor field

                    EditText editor = (EditText) screen.modalDialog.findViewById(R.id.dialog_editor_id);

                    PreferenceStore store2 = PreferenceStore.getInstance();

                    String newUrl = editor.getText().toString();

                    // Only spaces are encoded, e.g. "a b/c" is stored as "a%20b/c".
                    if (newUrl != null)
                        newUrl = newUrl.replace(" ", "%20");
                    // The stored URL is replaced before the reload below, so loadInstitutions sees
                    // the new value.
                    store2.putString(IntentExtras.configUrl, newUrl);

                    // reset the name field since it is no longer valid

                    store2.putString(IntentExtras.configName, "");

                    // show it to the user

                    screen.loadInstitutions();

                    break;

            }
            // Cleared for every button, so later clicks on the same dialog no longer match.
            screen.modalDialog = null;

        } else if (dialog.equals(screen.associationDialog)) {

            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:

                    // at user's request, retry loading

                    screen.loadInstitutions();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    // clear the values so the user can try again

                    PreferenceStore store = PreferenceStore.getInstance();

                    // Both values are set to null here, whereas the OK path above stores an empty
                    // name.
                    store.putString(IntentExtras.configUrl, null);

                    store.putString(IntentExtras.configName, null);

                    break;

            }

            // Cleared after either button, so the dialog must be rebuilt before it can be matched
            // again.
            screen.associationDialog = null;
        }
    }
}
