/*
 * Handles the result of loading the institution configuration on the splash screen. A null result
 * shows an error dialog. A config that contains the home module starts the app, through
 * SplashSideBarLoadTask on tablets or, on phones, through HomeScreen or SplashLoadTask depending
 * on the design layout. Any other config is stored as the institutions list, and
 * InstitutionsScreen is opened.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.app.module.HomeModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

class InstitutionLoadTask extends LoadConfigTask {		
	private SplashScreen splashScreen;
	private String institutionId;
	
	public InstitutionLoadTask(SplashScreen splashScreen, String instUrl) {
		super(splashScreen, instUrl);
		this.splashScreen = splashScreen;
		// The URL is kept so it can be stored as the institution URL when the institutions list
		// opens.
		this.institutionId = instUrl;
	}
		
	/**
	 * Writes the layout into the pushServicePref preferences file in multi-process mode. commit
	 * writes synchronously.
	 */
	private void saveDesignLayout(Context c, String layout){
		SharedPreferences store = c.getSharedPreferences(IntentExtras.pushServicePref, 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor= store.edit();
		editor.putString(IntentExtras.designLayout, layout);
		editor.commit();
	}

	protected void onInstitutionLoaded(ConfigNode node) {
		// A finishing splash screen is ignored, so no dialog or activity is started from it.
		if(!splashScreen.isFinishing())
		{
		if (node == null) {
			// The splash screen receives the dialog's dismiss event.
			final Dialog dialog = DialogFactory.createAlertDialog(splashScreen, 
					splashScreen.getString(R.string.unable_university_msg), 
					splashScreen.getString(R.string.close), null, null);
			dialog.setOnDismissListener(splashScreen);
			dialog.show();
			
		} else {
			Tracker.getInstance().track(Tracker.APP_OPEN);
			// A config without the home module is treated as the list of institutions and handled
			// in the final else branch.
			if(node.getNode(HomeModule.moduleName) != null){
				if (DeviceUtils.isTablet(splashScreen)) {
					//for tablet
					//Start Side Bar View
					SplashSideBarLoadTask task = new SplashSideBarLoadTask(splashScreen);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);	
			}
			else
			{							
				//for phone
				String layout = null;
				
				// The layout stays null when the home module has no config.
				if(ContentLookup.homeModule.getConfig() != null) {
	            	layout = ContentLookup.homeModule.getConfig().getString("designLayout");
	            }
				// The configured layout is saved before the user's choice is applied, so this
				// preference holds the configured value.
				saveDesignLayout(splashScreen.getBaseContext(), layout);
				String userLayout = AppState.loadPreference(splashScreen.getBaseContext(), IntentExtras.designLayoutUser);
				
				// a layout chosen by the user wins over the configured one
				if(!HttpUtil.isBlank(userLayout))
				{
					layout = userLayout;
				}
		     	
				// A layout equal to "SidebarLayout" in any case goes through SplashLoadTask. A
				// null layout or any other value opens HomeScreen and closes the splash screen.
				if(HttpUtil.isBlank(layout) || !layout.equalsIgnoreCase("SidebarLayout"))
				{	
					Intent intent = new Intent(splashScreen, HomeScreen.class);
					splashScreen.startActivity(intent);
					splashScreen.finish();
				}
				else
				{
					SplashLoadTask task = new SplashLoadTask(splashScreen);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
				}
			}
				
			}
			else
			{				
				// Saved so InstitutionsScreen can read the list from AppState.
				AppState.institutionsConfig = node;

				PreferenceStore.getInstance().put(
						IntentExtras.institutionUrl, this.institutionId);
				Intent intent = new Intent(splashScreen, InstitutionsScreen.class);
				splashScreen.startActivity(intent);
				splashScreen.finish();		
			}		
		}
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onInstitutionLoaded((ConfigNode)result);
	}
}
