/*
 * Handles the settings screen's reset dialog. When the institution has changed, the positive
 * button looks up that institution's config url and starts an InstitutionSwitchTask. Otherwise it
 * resets all state, clears the image cache and finishes the screen with a result code. The
 * negative button only dismisses, and the dialog field is cleared afterwards.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;

class ResetDialogListener implements DialogInterface.OnClickListener {
	final SettingsScreen screen;

	ResetDialogListener(SettingsScreen settingsScreen)
	{
		this.screen = settingsScreen;
	}
	public void onClick(DialogInterface dialog, int button) {
		if(dialog.equals(screen.resetDialog))
		{
			screen.resetDialog.dismiss();
			switch(button)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					if(screen.institutionChanged)
					{
						String institutionUrl = null;
						if(null!=screen.institutions  && null!=screen.institutionIds)
						{
							 // Each entry that does not match sets the url back to null. After the
							 // loop the url holds only that of the entry whose fullName, or
							 // displayName when fullName is blank, equals institutionName ignoring
							 // case.
							 for( int i=0; i<screen.institutionIds.length; i++)
							 {
								 ConfigNode c = screen.institutions .getChild(screen.institutionIds[i]);
							     String institutionFullName = c.getString("fullName");
							     if(HttpUtil.isBlank(institutionFullName))
							     {
							     	institutionFullName = c.getString("displayName");
							     }
							     institutionUrl =c.getString("configUrl");
							     if(null!=institutionUrl)
							     {
							    	 // Spaces are encoded, so "a b.xml" becomes "a%20b.xml".
							    	 institutionUrl = institutionUrl.replace(" ","%20"); 
							     }
							     if(institutionFullName.equalsIgnoreCase(screen.institutionName))
							     {
							    	 break;
							     }else
							     {
							    	 institutionUrl = null;
							    	 
							     }
							 }
	
						}
						// When no entry matches, or the match has no url, the screen is left as it
						// is.
						if(HttpUtil.isBlank(institutionUrl))
						{
							break;
						}else
						{
							InstitutionSwitchTask task = new InstitutionSwitchTask(screen,screen.popupDialog,institutionUrl);
							task.execute();
						}
					}else
					{
						screen.resetAll();
	                    // Result 6 stands unless needsReload replaces it with 3 below, because the
	                    // last setResult before finish is the one returned.
	                    screen.setResult(6);
	                    screen.setBusy(false);
	                    screen.resetModuleStates();
	                    if (ImageGridFragment.imageFetcher != null) {
	                        ImageGridFragment.imageFetcher.clearCache();
	                        ImageGridFragment.imageFetcher = null;
	                    }
	                    if (screen.isSidebarLayout()) {
	                    	
	  					}
						if(screen.needsReload)
						{
							screen.setResult(3);
						}
						if(DeviceUtils.isTablet(screen))
						{
							AppState.needsRefresh = true;
						}
						screen.finish();
						break;
					}
				}
				case DialogInterface.BUTTON_NEGATIVE:
				{
					break;
				}
			}
			screen.resetDialog= null;
		}
	}

}
