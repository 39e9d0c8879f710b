/*
 * Sends notification settings to the server in the background and updates the stored PushSettings
 * table from the reply. Each of the four option strings is a comma-separated list of setting keys
 * tied, in order, to actionNames 0 to 3 of NotificationManagementScreen: active off, active on,
 * pushActive off, pushActive on. applyStatuses edits AppState.pushSettings, syncInBackground picks
 * which lists to apply and saves the table, and onSyncComplete shows any returned message on the
 * UI thread.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.widget.Toast;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.TextModel;

import org.json.JSONArray;
import org.json.JSONObject;

class NotificationSyncTask  extends TaskBase {
	
	final NotificationManagementScreen screen;
	protected String key;
	private Context context;
	private DataObject settings;
	/**
	 * Comma-separated key lists for actionNames 0 to 3; syncInBackground also looks for their text
	 * inside server messages.
	 */
	private String option1, option2, option3, option4;
		
	NotificationSyncTask(NotificationManagementScreen screen, String key, Context context,
			DataObject settings, String option1, String option2, String option3, String option4) {
		this.screen = screen;
		this.key = key;
		this.context = context;
		this.settings = settings;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
	}
	
	/**
	 * Splits responseCode on commas and sets the flag chosen by responseType on each key found in
	 * AppState.pushSettings; unknown keys are skipped. For example, actionNames[3] with "a,b"
	 * turns pushActive on for a and b. A null responseCode throws before the try, into the
	 * caller's catch.
	 */
	private void applyStatuses(String responseType,  String responseCode) {
		String[] codes = responseCode.split(","); 
		try {
			for (int i = 0; i < codes.length; i++)  {
				PushSettings updated = (PushSettings) AppState.pushSettings.get(codes[i]);
				if (updated != null) {
					if (responseType.equalsIgnoreCase(NotificationManagementScreen.actionNames[0]))
						updated.setActive(false);
					else if (responseType.equalsIgnoreCase(NotificationManagementScreen.actionNames[1]))
						updated.setActive(true);
					else if (responseType.equalsIgnoreCase(NotificationManagementScreen.actionNames[2]))
						updated.setPushActive(false);
					else if (responseType.equalsIgnoreCase(NotificationManagementScreen.actionNames[3]))
						updated.setPushActive(true);
					//save results into table
					AppState.pushSettings.put(updated.getKey(), updated);
				}
			}	
		} catch (Exception e) {e.printStackTrace();}
	}
	
	protected String syncInBackground(Object...parms) {
		HttpRequest request = new HttpRequest(key);
		request.setBodyType(1);
		request.setMode(2);
		request.setState(2006);
		request.setBody(settings);
		// A null response skips every local change and returns null, so no toast is shown.
		NetworkResponse results = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);
		String result = null;
		// Any exception, including a JSON parse error, is printed. Changes already applied
		// stay in memory and are saved.
		try {
			if (results != null) {
				// When hasError is true, all four option lists are applied and the table is saved.
				if (results.hasError()) {
					applyStatuses(NotificationManagementScreen.actionNames[0], option1);
					applyStatuses(NotificationManagementScreen.actionNames[1], option2);
					applyStatuses(NotificationManagementScreen.actionNames[2], option3);
					applyStatuses(NotificationManagementScreen.actionNames[3], option4);
					PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
							AppState.pushSettings);
					// This is the only path that sets result, so only the error case produces a
					// toast.
					result = results.getMessage();
				} else {
					// A successful reply is read as a JSON array of objects holding a "status"
					// with responseMessage and responseCode. Only entries with a non-blank code
					// other than "200" change anything, and for those the first option list whose
					// text appears in the message is applied; a code "400" whose message contains
					// option2 turns active on for option2's keys.
					JSONArray responses = 
							new JSONArray(((TextModel) results.getValue()).toString());
					if (responses != null) {
						for (int i = 0; i < responses.length(); i ++)  {
							JSONObject status = responses.getJSONObject(i );
							if (status != null) {
								// A missing "status" key makes org.json throw JSONException, which
								// ends the loop and jumps to the catch that still saves the table.
								JSONObject summary = status.getJSONObject("status");
								if (summary != null) {
									String message = (String) summary.get("responseMessage");
									String code = (String) summary.get("responseCode");
									if (!HttpUtil.isBlank(code) && 
											!code.equalsIgnoreCase("200"))  {
										if (message.contains(option1))
											applyStatuses(NotificationManagementScreen.actionNames[0], option1);
										else if (message.contains(option2))
											applyStatuses(NotificationManagementScreen.actionNames[1], option2);
										else if (message.contains(option3))
											applyStatuses(NotificationManagementScreen.actionNames[2], option3);
										else if (message.contains(option4))
											applyStatuses(NotificationManagementScreen.actionNames[3], option4);
									}
								}
							}
						}
						// Saved once after the loop, whether or not any entry changed.
						PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
								AppState.pushSettings);
					} else {
						applyStatuses(NotificationManagementScreen.actionNames[0], option1);
						applyStatuses(NotificationManagementScreen.actionNames[1], option2);
						applyStatuses(NotificationManagementScreen.actionNames[2], option3);
						applyStatuses(NotificationManagementScreen.actionNames[3], option4);
						PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
								AppState.pushSettings);
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while saving is only printed, and the method still returns whatever result
			// holds.
			try {
				PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, 
						AppState.pushSettings);
			} catch (Exception saveError) {saveError.printStackTrace();}
		}
		return result;
	}
	

	/**
	 * Runs on the UI thread after the sync and shows the server's message, when there is one.
	 */
	protected void onSyncComplete(String results) {
		if (results != null)
			Toast.makeText(context, results, Toast.LENGTH_LONG).show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return syncInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onSyncComplete((String) result);
	}
}
