package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ContextStringTask;
import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.HomeModule;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;

/**
 * Loads an institution's config from the given url, then moves on to the layout that config calls
 * for.
 */
class InstitutionSwitchTask extends ContextStringTask {
	private SettingsScreen screen;
	private Dialog dialog;
	private String url;
	
	public InstitutionSwitchTask(SettingsScreen screen, Dialog dialog,String url) {
		super(screen,url);
		this.screen = screen;
		this.dialog = dialog;
		this.url = url;
	}
	
	protected void onInstitutionLoaded(ConfigNode school ) 
	{
		// Does nothing once the screen is finishing.
		if(!screen.isFinishing())
		{
			// On a failed load the progress is hidden and a network message is shown. The screen
			// stays open.
			if(school==null)
			{
				screen.showProgress(false);
				Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			}else
			{
				// The old institution's modules and menu are dropped, so the tasks below build
				// them from the new config, as on the start through SplashScreen.
				AppState.clearCaches(true);
				// Tablets always go through LayoutSwitchTask. Phones go on only when the config
				// has a HomeModule child. Otherwise the progress shown in onPreExecute is hidden
				// and the busy state is cleared.
				if(DeviceUtils.isTablet(screen))
				{
					 new LayoutSwitchTask(screen).execute();
				}else
				{
					 ConfigNode landingLayoutModule = school.getChild(HomeModule.moduleName);
					 if(landingLayoutModule==null)
					 {
						screen.showProgress(false);
						screen.setBusy(false);
					 }
					 if(landingLayoutModule!=null)
					 {
						
						String layoutDesign  = null;
						ConfigNode layoutNode = ContentLookup.homeModule.get();
						if(layoutNode!=null)
						{
							layoutDesign = layoutNode.getString("designLayout");
						}
						// A layout chosen by the user takes precedence over the configured one
						String userLayout = AppState.getPreference(screen.getBaseContext(), IntentExtras.designLayoutUser);
						layoutDesign = HttpUtil.isBlank(userLayout)?layoutDesign:userLayout;
						// "SidebarLayout", ignoring case, builds the sidebar menu. Any other
						// value, blank included, opens HomeScreen and finishes with result 4.
						if(!HttpUtil.isBlank(layoutDesign)&& layoutDesign.equalsIgnoreCase("SidebarLayout"))
						{
							new SidebarMenuTask(screen).execute();
						}
						else
						{
							Intent myIntent = new Intent (screen,HomeScreen.class);
							screen.startActivity(myIntent);
            				screen.setResult(4);
            				screen.finish();
            				
						}
					 }
				}	
				
			}
		}
	}
	protected void onPostExecute(Object o) {
		
		onInstitutionLoaded((ConfigNode)o);
		
	}
	
	@Override
	protected void onPreExecute() {
	
		screen.clearTrackingData();
		screen.resetUserState();
		// Without the old institution's stored config, a config that can't be fetched gives
		// null, and the switch is refused.
		AppState.put(IntentExtras.configPref, (String) null);
    	screen.setBusy(true);
    	PreferenceStore.getInstance().putString(IntentExtras.configName,screen.institutionName);		
    	screen.showProgress(true);
	}
}
