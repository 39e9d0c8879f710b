/*
 * Runs the inherited alerts fetch for the tablet dashboard. The screen's loading indicator is
 * turned on before the fetch starts and off when it ends, and the notifications adapter is
 * refreshed if items arrived while the screen is still open.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.AlertsTask;

import java.util.List;

class AlertsLoadTask extends AlertsTask {


	private TabletDashboardScreen screen;
	private boolean refreshing = false;
	
	public AlertsLoadTask(TabletDashboardScreen activity, String pageToken,  boolean useAuth, boolean doRefresh) {

		super(pageToken, useAuth, doRefresh, 0);

		screen = activity;
		context = screen;
		refreshing = doRefresh;
	}
	
	
	@Override
	protected void onPreExecute() {
		screen.setLoading(true);
	}		
	
	@Override
    protected void onProgressUpdate(Object... values) {
		
		
		
	}
	
    protected void onItemsLoaded(List items) {
		// A finishing activity is left alone, so its loading flag and adapter are not touched.
		if (!screen.isFinishing()) {

			screen.setLoading(false);
			
			if (items != null) {
				screen.notificationsAdapter.notifyDataSetChanged();



			}

		}
    }
	
	

    @Override
    protected void onPostExecute(Object result) {
          // The background result is taken as the item list, and a null result only clears the
          // loading flag.
          onItemsLoaded((List)result);
    }
}
