package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

/**
 * Base of the tasks that run without a screen, such as the push polling: they read the stored
 * config and the saved login themselves.
 */
public abstract class CampusTask extends TaskBase {

	// the config as last stored by LoadConfigTask
	protected ConfigNode getConfig() {
		return LoadConfigTask.parseConfig(AppState.get(IntentExtras.configPref));
	}

	protected boolean isLoggedIn(Context context) {
		return !HttpUtil.isBlank(LoginTask.decryptCredential(IntentExtras.authPassword));
	}

	protected AuthProvider getCredentials(Context context) {
		return AuthProvider.getCredentials();
	}
}
