/*
 * Loading task that reuses LoadSectionsTask's work and passes its result, cast to a Map, to
 * onLoaded. onLoaded does nothing unless a subclass overrides it, and the screen argument is not
 * kept.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

public class TabletActionNotificationTask extends LoadSectionsTask  {	
	
	
	public TabletActionNotificationTask(TabletActionNotificationScreen screen, String watermarkURL,  boolean loadFromCache, boolean enableGeo) {
		
		super(watermarkURL, loadFromCache, enableGeo);
	}
	
	@Override
	protected void onPostExecute(Object data) {
		
		this.onLoaded((Map)data);
	}
	
	protected void onLoaded(Map data) {}
}
