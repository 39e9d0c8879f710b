/*
 * Loads an institutions configuration from a URL behind a progress dialog, then routes the screen
 * on the result. A null result shows a network error. A root with a home module child is treated
 * as a single institution and launches the tablet sidebar, the phone sidebar or the home screen.
 * Any other root becomes the list shown by the screen's InstitutionsAdapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ContextStringTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ConfigNode;
import com.school.app.module.HomeModule;
import com.net.http.util.HttpUtil;

class InstitutionsLoadTask extends ContextStringTask {
	private InstitutionsScreen screen;
	private Dialog progressDialog;

	public InstitutionsLoadTask(InstitutionsScreen screen,Dialog progressDialog, String url) {
		super(screen, url);
		this.screen = screen;
		this.progressDialog = progressDialog;
	}
	
	private void saveDesignLayout(Context context, String designLayout){
		// The layout is written, possibly as null, to the shared push-service preferences; commit
		// writes synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref,Context.MODE_MULTI_PROCESS).edit();
	    editor.putString(IntentExtras.designLayout, designLayout);
	    editor.commit();
		
	}
	
	
	protected void handleResult(ConfigNode rootNode){
		// A finishing screen is left untouched, apart from dismissing its dialog.
		if(screen.isFinishing()){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			return;
		}
		
		//Dismiss the dialog
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		if(rootNode == null){
			//Something went wrong. Network?
			Toast networkError = Toast.makeText(screen ,screen.getResources().getString(R.string.msg_network) , Toast.LENGTH_SHORT);
			networkError.show();
		}else if(rootNode.getChild(HomeModule.moduleName) != null){
			//this is the single config.
			if(DeviceUtils.isTablet(screen)){
				(new TabletSideBarLaunchTask(screen)).execute();
				
			}else{
				String designLayout = null;
				if( ContentLookup.homeModule.getConfig() != null ){
					designLayout = ContentLookup.homeModule.getConfig().getAttribute("designLayout");
				}
				// designLayout is saved even when null or blank, so any previously stored value is
				// overwritten.
				saveDesignLayout(screen.getBaseContext(), designLayout);
				
				// Only the phone path reaches here. The comparison ignores case, so a designLayout
				// of sidebarlayout starts SideBarLaunchTask, while null or any other value opens
				// HomeScreen and finishes this screen.
				if( ( !HttpUtil.isBlank(designLayout) ) && (designLayout.equalsIgnoreCase("SidebarLayout")) ){
					(new SideBarLaunchTask(screen)).execute();
					
				}else{
					screen.startActivity(new Intent(screen, HomeScreen.class));
					screen.finish();
				}
			}
		}else{
			
			com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.institutionsConfig = rootNode;
			screen.config = rootNode;
			// Clearing allNames makes the adapter rebuild its names from the new config instead of
			// keeping the old list.
			screen.institutionsAdapter.allNames = null;
			screen.institutionsAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleResult((ConfigNode) result);
		
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog passed to the constructor is replaced here before the background work starts;
		// this new one is what handleResult dismisses.
		progressDialog = DialogFactory.create(screen,
				 screen.getString( R.string.please_wait),
				screen.getString( R.string.loading_configuration));
		progressDialog.show();
		
	}
	
}
