/*
 * Fills the shared map AppState.instructionModes with description-to-mode pairs and returns that
 * map. The network is used only while the map is empty, so after a load that adds even one entry,
 * every later call returns the same map untouched. A 401 clears the stored credentials and may
 * raise AppState.loginRequired. Errors, a missing list and exceptions leave the map as it was, or
 * partly filled.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Map;

public class InstructionModesTask extends TaskBase {
	private String instructionModesBaseUrl;
	private String institution;
	private boolean showDetails;
	
	public InstructionModesTask(String baseUrl, String institution, boolean showDetails) {
		this.instructionModesBaseUrl = baseUrl;
		this.institution = institution;
		this.showDetails = showDetails;
	}

	protected Map fetchInstructionModes(Object... params) {
		HttpRequest req;
		NetworkResponse nvp;
		// Once the map holds any entry, this returns it without a request, and nothing in this
		// method empties it again.
		if (AppState.instructionModes.isEmpty()) {
			if (!HttpUtil.isBlank(instructionModesBaseUrl)) {
				String uri = instructionModesBaseUrl.trim() + "/instructionmodes";
				
				req = new HttpRequest(uri, AuthProvider.getInstance());
				
				req.setState(2009);
				try {
					// With showDetails set, the mode comes from isCached for this request's
					// qualified name; otherwise it is 0.
					req.setMode(showDetails ? isCached(req.getQualifiedName()) : 0);
					nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L);
					if(nvp!= null) 
					{
						// The 401 status is tested before hasError, so the credential wipe runs
						// whatever hasError reports.
						if (nvp.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) 
						{
							PreferenceStore.getInstance().putString(IntentExtras.authPassword, (String) null);
							AuthProvider.getInstance().setCredentials(null);
						
							if (AppState.loggedIn) 
							{
								AppState.loginRequired = true;
							}
						}
						else if (nvp.hasError()) 
						{
							Logger.error("Timed out waiting for a response from the network.\nFrom: " + instructionModesBaseUrl);
						}
						else
						{
							// The reply is expected to hold an InstructionModeList array whose
							// elements are Hashtables keyed by Descr and Mode.
							DataObject object = new DataObject((DataObject)nvp.getValue());
							Object[] modeList = object.getArray("InstructionModeList");
							if (modeList != null)
							{
								for (int i = 0; i < modeList.length; i++)
								{
									Hashtable el = (Hashtable)modeList[i];
									if (el != null)
									{
										String descr = (String)el.get("Descr");
										String mode = (String)el.get("Mode");
										// Entries with a blank description or mode are skipped. A
										// repeated description overwrites the earlier mode, so
										// Online/OL followed by Online/ON leaves Online mapped to
										// ON.
										if(!HttpUtil.isBlank(descr) && !HttpUtil.isBlank(mode))
										{
											AppState.instructionModes.put(descr,mode);
										}
									}
								}
							}
							else 
							{
								Logger.error("Error: " + nvp.getMessage() + "\nFrom: " + uri);
							}
						}
					}
				}
				
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return AppState.instructionModes;
    
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchInstructionModes(arg0);
	}

	
}
