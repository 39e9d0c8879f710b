/*
 * Once the menu task finishes, opens SideBarActivity and closes the settings screen with result 4,
 * unless the screen is already finishing. A blank start id from the task is replaced by a default,
 * which is saved as the home screen. The default is the news list when a news module exists, else
 * the maps list when a maps module exists and is listed, else the info screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;

class SidebarMenuTask extends MenuBuilderTask {

	private SettingsScreen screen;
	
	public SidebarMenuTask(SettingsScreen screen) {
		super(screen);
		this.screen = screen;
	}
	
	protected void onMenuBuilt(String startId) {
        if (!screen.isFinishing()) {
            screen.showProgress(false);
            
            if ( HttpUtil.isBlank( startId ) ) {
            	
    			
    			ConfigNode layoutNode = ContentLookup.homeModule.get();
    			ConfigNode[] modules =null;
    			if(layoutNode!=null)
    			{
    				 modules =  layoutNode.getArray("moduleList");
    			}
    			if(ContentLookup.newsModule.get()!=null )
    			{
    				// If a news module exists but the home module's list does not include it, the
    				// start id stays blank and nothing is saved. The screen then stays open with
    				// its progress hidden.
    				if(ContentLookup.newsModule.get() !=null  && (ContentLookup.findModule(modules,NewsModule.moduleName,NewsModule.rootVcName)) != null)
    				{
    					startId = Tracker.NEWS_LIST;
    					saveHomeScreen(startId);
    				}
    			}else
    			{
    				if(HttpUtil.isBlank(startId))
    				{
    					if(ContentLookup.mapsModule.get()!=null &&  ContentLookup.findModule(modules,MapsModule.moduleName,MapsModule.rootVcName)!=null)
    					{
    						startId = Tracker.MAPS_LIST;
    					}
    					if(HttpUtil.isBlank(startId))
    					{
    						startId = Tracker.INFO;
    					}
    				}
    				saveHomeScreen(startId);
    			}
    			
            }
            if ( !HttpUtil.isBlank( startId ) ) 
            {
            	Intent myIntent = new Intent (screen,SideBarActivity.class);
				screen.startActivity(myIntent);
				screen.setResult(4);
				screen.finish();
				
            }
        }
    }
	
	protected void onPostExecute(Object arg0) {
		onMenuBuilt((String)arg0);
	}
	

}
