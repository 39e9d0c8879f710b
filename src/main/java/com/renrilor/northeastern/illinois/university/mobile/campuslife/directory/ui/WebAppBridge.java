/*
 * Exposes methods to JavaScript in a WebView. One saves a contact given as JSON into the cached
 * directory scope and updates the screen header. Others return app data or module configuration
 * and visibility, open a module in the side bar, or reset cached courses. Credentials are loaded
 * once in the constructor and are returned only under the hosted-mode and url checks in
 * getAppData.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.OrientationModuleWrapper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.DirectoryEntry;

import java.util.Hashtable;

public class WebAppBridge {
	private boolean credentialsAllowed = false;
	private String currentUrl;
	/**
	 * addContactDetails casts this to AbstractScreen, so it must be one whenever contacts are
	 * added.
	 */
	Context context;
	String credentialUser, credentialPassword;

	public WebAppBridge(Context context, String url, boolean hostedMode) {
		super();
		this.context = context;
		currentUrl = url;
		credentialsAllowed = hostedMode;
		
		// Credentials are read only when a password preference is stored; any exception is printed
		// and not rethrown.
		try {
			if (!HttpUtil.isEmpty(PreferenceStore.getInstance().getString(
					IntentExtras.authPassword))) {
				credentialUser = LoginTask
						.decryptCredential(IntentExtras.authName);
				credentialPassword = LoginTask
						.decryptCredential(IntentExtras.authPassword);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Builds a DirectoryEntry only when the JSON has both a name and an email. The email is used
	 * as both user name and email option, and the phone is added only if present. The entry is
	 * cached, saved and shown in the header only when its ID is non-empty and not already cached,
	 * so a repeated contact changes nothing. Errors, including malformed JSON, are printed and
	 * swallowed.
	 */
	@JavascriptInterface
	public void addContactDetails(String userDetailsJson) {
		DirectoryEntry newContact = null;
		try {
			if (!HttpUtil.isEmpty(userDetailsJson)) {
				DataObject jsonNode =  null;
				jsonNode = new DataObject(userDetailsJson);
				
				if (jsonNode != null) {
					
					final String fullName = jsonNode.getString("name");
					final String emailAddress = jsonNode.getString("email");
					final String phoneNumber = jsonNode.getString("phone");
					
					if (!HttpUtil.isEmpty(emailAddress) && !HttpUtil.isEmpty(fullName)) {
						Hashtable<String, String> newUser = new Hashtable<String, String>();
						newUser.put("userName",
								emailAddress);
						newUser.put(
								"preferredName",
								fullName);
						newUser.put("optionEmail", emailAddress);
						if (!HttpUtil.isEmpty(phoneNumber)) {
							newUser.put("optionPhone", phoneNumber);
						}
						newContact = new DirectoryEntry(newUser);
					}
				}
			}
			if (newContact != null) {
				final String entryId = newContact.getId();
				// An empty cache first goes through DirectoryScreen.getScopeCache before the
				// duplicate check below.
				if (AppState.scopeCache.isEmpty()) {
					DirectoryScreen.getScopeCache(context);
				}
				// if the person is not yet persisted in scope, go ahead and
				// add
				if (!HttpUtil.isEmpty(entryId)) {

					if (!AppState.scopeCache.containsKey(entryId)) {
						final String contextTitle = DirectoryScreen
								.loadScopingFields();

						newContact.setField("category", contextTitle);
						AppState.scopeCache.put(entryId, newContact);
						Hashtable<String, DirectoryEntry> updatedList = new Hashtable<String, DirectoryEntry>();
						updatedList.putAll(AppState.scopeCache);
						DirectoryScreen.saveScopes(context, updatedList);

						((AbstractScreen) context).setHeader(newContact.getDisplayName(),
								new ContactCategoryClickListener(this, contextTitle));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}


	@JavascriptInterface
	public String getAppData(String key) {
		String retval = null;
		String tokenUrl = "";
		String lastUrlCheck =  BursalScreen.lastUrl;
		
		if (HttpUtil.isEmpty(lastUrlCheck)) {
			tokenUrl = "";
		} else {
			if (lastUrlCheck.indexOf("?") > 0){//kill query string
				tokenUrl = lastUrlCheck.substring(0,lastUrlCheck.indexOf("?"));
			} else {
				tokenUrl = lastUrlCheck;
			}
		}
		//now get the directory parent of the url
		int schemeEnd = tokenUrl.indexOf("://");
		if (tokenUrl.indexOf("/", schemeEnd < 0 ? 0 : schemeEnd + 3) > 0) {
			tokenUrl = tokenUrl.substring(0, tokenUrl.lastIndexOf("/") + 1);
		} else if (schemeEnd > 0) {
			tokenUrl = tokenUrl + "/";
		}
		if ("js.credentials".equals(key)) {
			// credentials only go to pages under the last url's directory
			if (!HttpUtil.isEmpty(credentialPassword) && credentialsAllowed && !HttpUtil.isEmpty(tokenUrl) && !HttpUtil.isEmpty(currentUrl)  && (currentUrl + "/").startsWith(tokenUrl)) {
				final String fetchedCreds = credentialUser + ":" + credentialPassword;
				retval = fetchedCreds;
			}
		} else if ("js.plist".equals(key)) {
			retval = AppState.getSetting(IntentExtras.configPref);
		}
		
		return retval;
	}
	
	/**
	 * Returns the module's configuration as a JSON string, or null when nothing resolves or an
	 * exception is thrown. Built orientation info is used only when hasModule reports the id, the
	 * id matches either orientation name ignoring case, and the orientation node exists. Every
	 * other id is resolved and parsed the same way, whether or not hasModule reports it.
	 */
	@JavascriptInterface
	public String getModuleConfig(String moduleId) {
		String configJson = null;
		DataObject jsonNode = null;
			try {
				if (ContentLookup.hasModule(moduleId, moduleId)) {
					// directory modules take the config of the directory handler
					if (moduleId.equalsIgnoreCase(OrientationModuleWrapper.moduleName) || moduleId.equalsIgnoreCase(OrientationModuleWrapper.rootVcName)) {
						if (ContentLookup.orientationModule.getNode() != null){
							jsonNode = ContentLookup.orientationModule.buildOrientationInfo();
						}
					} else {
						ConfigNode configAtLocation = null;
						configAtLocation = ContentLookup.resolveItem(moduleId);
						if (configAtLocation != null){
							jsonNode = ContentLookup.parseDocument(configAtLocation);
						}
					}
								
				} else {
					ConfigNode configAtLocation = ContentLookup.resolveItem(moduleId);
					if (configAtLocation != null) {
						jsonNode = ContentLookup.parseDocument(configAtLocation);
					}
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (jsonNode != null) {
			configJson = jsonNode.toString();
		}
		
		return configJson;
	}
	
	@JavascriptInterface
	public boolean getModuleVisibility(String moduleId) {
		return ModuleEntry.isVisibleByKeyOrName(moduleId);
		
	}
	
	/**
	 * An empty name is ignored; any other name opens through BursalScreen.openSideBar with this
	 * bridge's context.
	 */
	@JavascriptInterface
	public void openExistingModule(String moduleName) {
		
		if (!HttpUtil.isEmpty(moduleName)) {
			BursalScreen.openSideBar(context, moduleName);
		}
	}
	
	/**
	 * Empties the cached course list and details and raises AppState.refreshCourses for code that
	 * checks it.
	 */
	@JavascriptInterface
	public void refreshcourses() {
		AppState.courseList.clear();
		AppState.courseDetails.clear();
		AppState.refreshCourses = true;
		
	}


}
