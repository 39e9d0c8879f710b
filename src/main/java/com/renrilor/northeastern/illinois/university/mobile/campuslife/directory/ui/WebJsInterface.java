/*
 * Bridge object whose @JavascriptInterface methods web pages call. The constructor captures a
 * context, a base URL, an allow flag and any stored credentials. It saves a contact from a page
 * into the scope cache and offers to open it in the directory. getAppData returns credentials or
 * the config plist, and other methods return module configuration or visibility, open modules and
 * clear the course caches. getAppData relies on WebScreen.postBody, which WebScreenViewClient sets
 * to the current page URL.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.OrientationModuleWrapper;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.DirectoryEntry;
import com.b.a.a.storage.PreferenceStore;

import java.util.Hashtable;

/**
* Native methods exposed to web pages:
* add contact information of the current page to the directory,
* module configuration and visibility, stored credentials
* and the application preferences.
*/

public class WebJsInterface {

	/** Instantiate the interface and set the context */	
	Context context;
    private String baseUrl;
    private String username;
    private String password;
    /**
     * Credentials are returned by getAppData only when this flag is true and that method's URL
     * checks also pass.
     */
    private boolean  allowed = false;

	public WebJsInterface(Context c, String baseUrl, boolean allowed) {		
		this.context = c;
		this.baseUrl = baseUrl;
		this.allowed = allowed;
		try{
			// Credentials are decrypted only when a non-blank password is stored; a failure is
			// printed and leaves both null.
			if (!HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword))){
					username = LoginTask.decryptCredential(IntentExtras.authName);
					password = LoginTask.decryptCredential(IntentExtras.authPassword);
			}			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Add contact information from the current web-page
	 * @param contactData	 
	 */

	@JavascriptInterface
	public void addContactDetails(final String contactData) {
		try{			
			String name, email, phone;
			DirectoryEntry ent = null;
			
			// Blank input yields no entry, so nothing below runs.
			if(!HttpUtil.isBlank(contactData)){
				final DataObject dob = new DataObject(contactData);
				if(dob!=null) {
					name = dob.getString("name");
					email = dob.getString("email");
					phone = dob.getString("phone");
					
					// Name and email are both required. The email fills userName and optionEmail,
					// and a blank phone is left out of the parameters.
					if(!HttpUtil.isBlank(email) && !HttpUtil.isBlank(name)){
						
						Hashtable<String, String> params = new Hashtable<String, String>();
				    			params.put("userName", email);
				    			params.put("preferredName", name);				    	
				    			params.put("optionEmail", email);
					    	if (!HttpUtil.isBlank(phone))
								params.put("optionPhone", phone);
				    				    	
				    			ent = new DirectoryEntry(params);
					}else ent = null;
				}
			}
			
			if(ent!=null){				
							
				// The scope cache is loaded from storage only when it is empty, before the
				// duplicate check below.
				final String uid = ent.getId();
				//Initial scope cache
				if(AppState.scopeCache.isEmpty())
					DirectoryScreen.getScopeCache(context);
				
				// An entry with a blank id or an id already cached is ignored, so the same contact
				// is saved and offered only once.
				if(!HttpUtil.isBlank(uid) && !AppState.scopeCache.containsKey(uid)) {
				
					// The same scoping value tags the entry and becomes the category passed to the
					// confirm listener.
					final String scope = DirectoryScreen.loadScopingFields();
					ent.setAttribute("category", scope);				
							
					AppState.scopeCache.put(uid, ent);
					
					// A copy of the shared cache is what gets saved.
					final Hashtable<String,DirectoryEntry> scope2 = new Hashtable<String,DirectoryEntry>();
					scope2.putAll(AppState.scopeCache);
					// After saving, the context is cast to AbstractScreen to show the name in the
					// header. A context of any other type throws, and the catch below prints the
					// error.
					DirectoryScreen.saveScopes(context, scope2);
					
					((AbstractScreen)context).setHeader(ent.getName(), new ModuleConfirmListener(this, scope));
				}
			}
			
		}catch(Exception ex){ex.printStackTrace();}
		     
    }
	
	/**
	 * Get application specific environment data
	 * @param dataKey key
	 * @return "user:password" for js.credentials when allowed for the current page,
			   the application preferences plist for js.plist, otherwise null
	 */
	
	@JavascriptInterface
	public String getAppData(String dataKey) {
		String url = "";
		String result = null, result2 = null;		
		
		if (HttpUtil.isBlank(WebScreen.postBody)){
			url = "";
		}else{			
			if(WebScreen.postBody.indexOf("?")>0){
				url = WebScreen.postBody.substring(0, WebScreen.postBody.indexOf("?"));
			}else{
				url = WebScreen.postBody;
			}
		}
		
		// The cut applies only when a slash appears past the first character; everything through
		// the final slash is kept.
		if (url.indexOf("/")>0){
        	url = url.substring(0, url.lastIndexOf("/")+1);
        }
				
		if("js.credentials".equals(dataKey)){
				if (!HttpUtil.isBlank(password) && allowed && !HttpUtil.isBlank(url)
										&& !HttpUtil.isBlank(baseUrl) && baseUrl.startsWith(url)
										&& isSameOrigin(WebScreen.postBody, baseUrl)){		
					
				        result = username + ":" + password;				     
				}
		}else if("js.plist".equals(dataKey)){
			result2 = AppState.getCachedValue(IntentExtras.configPref);		
		}
		
		// At most one key sets a value, so this returns whichever is non-null; an unknown key
		// returns null.
		String keyvalue =  (result == null)? result2 : result;
		
		return keyvalue;
    }

	private static boolean isSameOrigin(final String pageUrl, final String base) {
		if (HttpUtil.isBlank(pageUrl) || HttpUtil.isBlank(base)) return false;
		final Uri page = Uri.parse(pageUrl);
		final Uri target = Uri.parse(base);
		final String authority = page.getEncodedAuthority();
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(target.getScheme())
				&& authority != null && authority.indexOf('\\') < 0
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(target.getHost())
				&& page.getPort() == target.getPort();
	}

	/**
	 * Get the configuration of the named module
	 * @param moduleName
	 * @return the configuration as a string, or null
	 */
	
	@JavascriptInterface
	public String getModuleConfig(String moduleName) {
		
		DataObject data = null;
		ConfigNode root = null;		
		
		try{
			// For a module ContentLookup knows, the orientation names get built orientation info
			// while any other name is resolved and parsed; an unknown name is resolved and parsed
			// as well.
			if(ContentLookup.hasModule(moduleName, moduleName)){

				// Both name comparisons ignore case.
				if (!moduleName.equalsIgnoreCase(OrientationModuleWrapper.moduleName) &&
					!moduleName.equalsIgnoreCase(OrientationModuleWrapper.rootVcName)){

					root = ContentLookup.resolveItem(moduleName);							
					
					if(root != null) {
						data = ContentLookup.parseDocument(root);
					}
				}else{
					// Orientation info is built only when the orientation module has a node;
					// otherwise data stays null.
					if (ContentLookup.orientationModule.getNode()!=null)
						data = ContentLookup.orientationModule.buildOrientationInfo();					
				}
			}else{
				root = ContentLookup.resolveItem(moduleName);				
				if(root != null) 
					data = ContentLookup.parseDocument(root);							
			}			
		
		}catch(Exception ex){ex.printStackTrace();}
		
		// An exception or an unresolved module leaves data null, so the page gets null instead of
		// an error.
		return (data != null)? data.toString() : null;
    }

	/**
	 * Query the module visible status 
	 * @param moduleName
	 * @return whether the module is visible
	 */
	
	@JavascriptInterface
	public boolean getModuleVisibility(String moduleName) {
		return ModuleEntry.isVisibleByKeyOrName(moduleName);
    }

	/**
	 * start module with the module name
	 * @param moduleName
	 */
	
	@JavascriptInterface
	public void openExistingModule(String moduleName) {
		
		// A blank module name is ignored.
		if (!HttpUtil.isBlank(moduleName))
			WebScreen.openModule(context, moduleName);
		
    }

	/** Clear the cached course data and flag it for reload */
	
	@JavascriptInterface
	public void refreshcourses() {
		// Only the caches and the flag change here; no reload starts.
		AppState.courseCache.clear();
		AppState.courseDetailCache.clear();
		AppState.refreshCourses = true;
	}
}
