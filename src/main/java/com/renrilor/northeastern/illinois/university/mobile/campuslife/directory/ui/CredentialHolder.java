package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.PreferenceKeys;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.net.http.util.HttpUtil;
import com.school.core.storage.prefs.PreferenceStore;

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
			if (!HttpUtil.isBlank(PreferenceStore.getInstance().getValue(PreferenceKeys.authPassword))){
					username = LoginTask.readCredential(PreferenceKeys.authName);
					password = LoginTask.readCredential(PreferenceKeys.authPassword);
			}			
		}catch(Exception ex){ex.printStackTrace();}
	}	

}
