/*
 * Finishes a buildings load for MapsScreen by dismissing its progress dialog first. If the
 * activity is alive and a result came back, it settles the campus for mapType 2, or otherwise
 * makes sure the shared building set exists. The screen is removed from AppState.pendingScreens in
 * every case.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.BuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Map;
import java.util.TreeSet;

class MapsLoadTask extends BuildingsLoadTask {
	final MapsScreen screen;
	private MapsScreen activity;
	public MapsLoadTask(MapsScreen context, MapsScreen activity) {
		this.screen = context;
		this.activity = activity;
	}
	
	protected void handleMaps( Map result){
		// remove the dialog after we're done gathering markers
		if(screen.progressDialog!=null && screen.progressDialog.isShowing()){
			screen.progressDialog.dismiss();
		}
			
		if(!activity.isFinishing() && result!= null){
				// For mapType 2, a stored campus is loaded first. With several campuses and still
				// none selected, a list dialog asks for one; otherwise a lone campus is picked and
				// its title replaces the screen title in the header.
				if (this.screen.mapType==2) {
					if(AppState.selectedCampus==null)
						screen.loadSelectedCampus();
					screen.showTitleHeader(screen.title);
					
					if (!AppState.campuses.isEmpty()) {
						if (AppState.selectedCampus==null && AppState.campuses.size()>1) { //ask for campus, if none selected
							screen.showTitleHeader(screen.title);
							String [] campusTitles = new String [AppState.campuses.size()];
							for (int i=0; i<AppState.campuses.size(); i++)
								campusTitles[i] = AppState.campuses.get(i).getName();
							MapsScreen.campusDialog = DialogFactory.createListDialog(
									screen, 
									campusTitles, 
									screen, 
									null, 
									null);
							MapsScreen.campusDialog.show();
						} else  {
							if (AppState.campuses.size()==1)
								AppState.selectedCampus = AppState.campuses.get(0);
							if (AppState.selectedCampus!=null)
								screen.showTitleHeader(AppState.selectedCampus.getTitle());
						}
					}
					
				} else {
					if (MapsScreen.buildingSet==null)
						MapsScreen.buildingSet = new TreeSet(new NameComparator());
				}
		}
		if(AppState.pendingScreens!=null && AppState.pendingScreens.size()>0){
			AppState.pendingScreens.remove(screen);
		}

	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleMaps((Map)result);
	}
	
	
	
}
