/*
 * Handles the buttons of the settings screen's advanced dialog, and acts only when the click comes
 * from the dialog held in screen.advancedDialog. The positive button wipes the current state,
 * stores the edited text as the config url, and closes the screen with result 3. The negative
 * button only dismisses.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class AdvancedDialogListener implements DialogInterface.OnClickListener {
	final SettingsScreen screen;

	AdvancedDialogListener(SettingsScreen settingsScreen)
	{
		this.screen = settingsScreen;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		if(dialog.equals(screen.advancedDialog))
		{
			screen.advancedDialog.dismiss();
			switch(button)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					// The name is read before resetAll and written back after it, so the stored
					// config name is kept across the reset.
					String configName = PreferenceStore.getInstance().getString(IntentExtras.configName);
					screen.resetAll();
                    screen.clearTrackingData();
                    screen.setBusy(true);
					EditText editor = (EditText)screen.advancedDialog.findViewById(R.id.dialog_editor_id);
        			PreferenceStore.getInstance().putString(IntentExtras.configName,configName);
        			PreferenceStore.getInstance().putString(IntentExtras.configUrl,editor.getText().toString());
					screen.setResult(3);
					screen.finish();	
					break;
					
				}
				case DialogInterface.BUTTON_NEGATIVE:
				{
					break;
				}
			}
			screen.advancedDialog = null;
		}
	}
}
