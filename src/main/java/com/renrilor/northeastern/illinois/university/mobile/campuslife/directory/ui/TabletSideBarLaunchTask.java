/*
 * Builds the menu for the tablet sidebar, then opens TabletSideBarActivity with the home module to
 * show and finishes the institutions screen. onPreExecute runs first and may rewrite the stored
 * design layout to SidebarLayout, recording that in needsDesignReset. When the menu result is
 * blank, openTabletSideBar uses that flag to choose News, Maps or Info, and saves the choice. A
 * non-blank result is passed through unchanged and is not saved.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.school.model.ConfigNode;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

/**
 * This task runs to build the tablet SideBarMenu.
 */
class TabletSideBarLaunchTask extends MenuBuilderTask{
 	
	/**
	 * Starts true and is cleared only in onPreExecute, when the home config has a non-blank
	 * designLayout other than SidebarLayout.
	 */
	private boolean needsDesignReset = true;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public TabletSideBarLaunchTask(InstitutionsScreen screen){
		super(screen);
		//reference to screen
		this.screen = screen;
	}
	
	/******************************************************
	 * Member variables
	 ******************************************************/
	private InstitutionsScreen screen;
	
	/******************************************************
	 * Internal methods 
	 ******************************************************/
	private void saveDesignLayout(Context context, String designLayout){
		SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref,Context.MODE_MULTI_PROCESS).edit();
	    editor.putString(IntentExtras.designLayout, designLayout);
	    // Uses the same preferences and key that InstitutionsLoadTask writes on phones.
	    editor.commit();
		
	}
	
	protected void openTabletSideBar(String result){
			
		// If the screen is already finishing when the menu is ready, nothing is chosen and no
		// activity starts.
		if(!screen.isFinishing() ){
			ConfigNode layoutNode = ContentLookup.homeModule.getConfig();
			ConfigNode[] modList = null;
			if (layoutNode!=null){
				modList = layoutNode.getChildren("moduleList");
			}
			
			// With designLayout GridLayout the flag is cleared, so with news configured and listed
			// the home becomes NEWS_LIST. With SidebarLayout or a blank layout the flag stays
			// true, so Maps is chosen if configured and listed, and INFO otherwise.
			if(HttpUtil.isBlank(result)){
				// News is chosen only after a layout rewrite, with a section config present and
				// the news module in the list. Otherwise Maps or Info is chosen below.
				if(!needsDesignReset && ContentLookup.newsModule.getConfig() != null &&
						ContentLookup.findModule(modList,NewsModule.moduleName, NewsModule.rootVcName ) != null){
					if(ContentLookup.newsModule.getConfig() != null &&
							ContentLookup.findModule(modList,NewsModule.moduleName, NewsModule.rootVcName ) != null){
						result = Tracker.NEWS_LIST;
						saveHomeScreen(result);
					}
				}else{
					
					if(HttpUtil.isBlank(result)){

						if(	ContentLookup.mapsModule.getConfig() != null  &&
								ContentLookup.findModule(modList, MapsModule.moduleName, MapsModule.rootVcName) != null
								){
							result = Tracker.MAPS_LIST;
						}
						
						//If there is nothing, go to info
						if(HttpUtil.isBlank(result)){
							result = Tracker.INFO;
						}
					}
					// The Maps and Info choices are both saved as the home screen, as News is
					// above.
					saveHomeScreen(result);
				}
			}
			
			
			// Unlike the phone launcher, this does not check result: a blank one was replaced above.
			Intent intent = new Intent(screen       ,TabletSideBarActivity.class);
			intent.putExtra( IntentExtras.defaultHomeModuleByUser, result);
			
			screen.startActivity(intent);
			//Kill self
			screen.finish();
			
		}
		
	}
	
	
	/******************************************************
	 * Overridden methods
	 ******************************************************/
	@Override
	protected void onPostExecute(Object result) {
		openTabletSideBar((String)result);
	}

	
	@Override
	protected void onPreExecute() {
		String designLayout = null;
		if( ContentLookup.homeModule.getConfig() != null ){
			designLayout = ContentLookup.homeModule.getConfig().getAttribute("designLayout");
		}
		// A missing home config or designLayout attribute leaves the flag true and the preferences
		// untouched.
		if( (!HttpUtil.isBlank(designLayout)) && (!designLayout.equalsIgnoreCase("SidebarLayout")) ){
			needsDesignReset = false;
			saveDesignLayout(screen.getBaseContext(), "SidebarLayout");
		}
		
		
	}
	
}
