package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.school.model.ConfigNode;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

/**
 * This task runs to build the SideBarMenu.
 */
class SideBarLaunchTask extends MenuBuilderTask{
	private InstitutionsScreen screen;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public SideBarLaunchTask(InstitutionsScreen screen){
		super(screen);
		
		//reference to screen
		this.screen = screen;
	}

	/******************************************************
	 * Internal methods
	 ******************************************************/
	protected void openSideBar(String result){
		
		//Say 'super' first.
		super.onPostExecute(result);
		
		// Only a blank result makes this task pick and save a default home module. A non-blank
		// result is used as is.
		if(HttpUtil.isBlank(result)){
			ConfigNode layoutNode = ContentLookup.homeModule.getConfig();
			ConfigNode[] modList = null;
			if (layoutNode!=null)
				modList = layoutNode.getChildren("moduleList");
			
			// With a section config present and the news module in moduleList, News is chosen.
			if( ContentLookup.newsModule.getConfig() != null &&
					ContentLookup.findModule(modList,NewsModule.moduleName, NewsModule.rootVcName) != null ){
				if( ContentLookup.newsModule.getConfig() != null &&
						ContentLookup.findModule(modList,NewsModule.moduleName, NewsModule.rootVcName) != null  ){
					result = Tracker.NEWS_LIST;
					saveHomeScreen(Tracker.NEWS_LIST);
				}
			}else{
				// Otherwise Maps is chosen if its config and module exist, and Info otherwise. The
				// choice is saved.
				if(HttpUtil.isBlank(result)){
					
					if( ContentLookup.mapsModule.getConfig() != null  &&
							ContentLookup.findModule(modList, MapsModule.moduleName, MapsModule.rootVcName) != null 
							){
						result = Tracker.MAPS_LIST;
					}
					
					//If there is nothing, go to info
					if(HttpUtil.isBlank(result)){
						result = Tracker.INFO;
					}
				}
				saveHomeScreen(result);
			}
			
		}
		
		// Starts the side bar only with a known module name, passed in the defaultHomeModuleByUser
		// extra.
		if(!screen.isFinishing() && !HttpUtil.isBlank(result) ){
			Intent intent = new Intent(screen     ,SideBarActivity.class);
			intent.putExtra( IntentExtras.defaultHomeModuleByUser, result);
			
			screen.startActivity(intent);
			//Kill self
			screen.finish();
		}
		
		
	}
	
	/******************************************************
	 * Override methods
	 ******************************************************/
	@Override
	protected void onPostExecute(Object result) {
		openSideBar((String)result);
	}
	
}
