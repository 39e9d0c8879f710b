package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;

/**
 * On completion opens the tablet sidebar screen. When no design layout is passed in, it first
 * picks and saves a home screen. onPreExecute decides which branch that choice takes.
 */
class LayoutSwitchTask extends MenuBuilderTask
{
	private SettingsScreen settingsScreen = null;
	/**
	 * Stays true unless onPreExecute finds a configured design layout other than "SidebarLayout".
	 */
	private boolean useDefaultLayout = true;
	
	public LayoutSwitchTask(SettingsScreen activity) {
		super(activity);
		
		// Set attributes.
		settingsScreen = activity;
	}
	
	private void saveLayoutPreference(Context context, String layoutValue)
	{		
		SharedPreferences.Editor editor = context.getSharedPreferences(
				IntentExtras.pushServicePref,
				Context.MODE_MULTI_PROCESS).edit();
		
		editor.putString(IntentExtras.designLayout, layoutValue);
		editor.commit();
	}
	
	protected void openSidebar(String designLayout)
	{
		// If we are cancelled, do not launch the next screen.
		if(settingsScreen.isFinishing()) return;
		
		settingsScreen.showProgress(false);
		
		ConfigNode node = ContentLookup.homeModule.getConfig();
		ConfigNode[] moduleNodes = null;

		// moduleNodes stays null when the layout module has no config, and findModule then
		// receives null.
		if(node != null) moduleNodes = node.getChildren("moduleList");
		
		// Only choose a home screen when no design layout was given.
		if(HttpUtil.isBlank(designLayout))
		{
			// With a replaced layout and a section config, only the news list is tried. If news is
			// not configured, nothing is chosen or saved. Otherwise the maps-then-info fallback
			// runs.
			if(!useDefaultLayout && ContentLookup.newsModule.getConfig() != null)
			{
				// Use the news list if the news module is configured.
				if(ContentLookup.newsModule.getConfig() != null && ContentLookup.findModule(moduleNodes, NewsModule.moduleName, NewsModule.rootVcName) != null)
				{
					designLayout = Tracker.NEWS_LIST;
					saveHomeScreen(Tracker.NEWS_LIST);
				}
			}
			else
			{
				if(HttpUtil.isBlank(designLayout))
				{
					// Use the maps list if the maps module is configured.
					if(ContentLookup.mapsModule.getConfig() != null && ContentLookup.findModule(moduleNodes, MapsModule.moduleName, MapsModule.rootVcName) != null)
					{
						designLayout = Tracker.MAPS_LIST;
					}
					
					// Otherwise fall back on the info screen.
					if(HttpUtil.isBlank(designLayout))
					{
						designLayout = Tracker.INFO;
					}
				}
				// Saves whichever of the maps list or info screen was picked above.
				saveHomeScreen(designLayout);
			}
		}
		
		// Launch new screen.
		Intent intent = new Intent(settingsScreen, TabletSideBarActivity.class);
		settingsScreen.startActivity(intent);
		
		// Result code 4 signals a restart of the home screen.
		settingsScreen.setResult(4);
			
		// Finishing comes after setResult, so the caller receives result code 4.
		settingsScreen.finish();		
	}
	
	@Override
	protected void onPostExecute(Object designLayout)
	{
		openSidebar((String)designLayout);
	}
	
	@Override
	protected void onPreExecute()
	{		
		// Get designLayout.
		String designLayout = null;
		if(ContentLookup.homeModule.getConfig() != null) designLayout = ContentLookup.homeModule.getConfig().getAttribute("designLayout");
		
		// A blank value or "SidebarLayout" keeps the defaults. Any other value switches
		// openSidebar to the news-first path and stores "SidebarLayout" as the preference.
		if(!HttpUtil.isBlank(designLayout) && !designLayout.equalsIgnoreCase("SidebarLayout"))
		{
			// The design layout is not available, fall back.
			useDefaultLayout = false;
			
			// Save the design layout option in the preferences file.
			saveLayoutPreference(settingsScreen.getBaseContext(), "SidebarLayout");
		}
	}		
}
