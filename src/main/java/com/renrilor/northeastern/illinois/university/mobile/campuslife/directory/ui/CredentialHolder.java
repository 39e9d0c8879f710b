/*
 * Keeps a context, a base URL and an allow flag. When a stored password exists, it also keeps the
 * user name and password decrypted at construction time. The fields are set only in the
 * constructor.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;

public class CredentialHolder {

	/** Instantiate the holder and set the context */	
	Context context;
    private String baseUrl;
    String username;
    String password;
    private boolean  allowed = false;

	public CredentialHolder(Context c, String baseUrl, boolean allowed) {		
		this.context = c;
		this.baseUrl = baseUrl;
		this.allowed = allowed;
		try{
			// Decryption runs only when the preference store holds a non-blank password entry;
			// otherwise both credentials stay null. Any exception from the store or from
			// decryption is printed and leaves the fields as they were.
			if (!HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword))){
					username = LoginTask.decryptCredential(IntentExtras.authName);
					password = LoginTask.decryptCredential(IntentExtras.authPassword);
			}			
		}catch(Exception ex){ex.printStackTrace();}
	}	

}
