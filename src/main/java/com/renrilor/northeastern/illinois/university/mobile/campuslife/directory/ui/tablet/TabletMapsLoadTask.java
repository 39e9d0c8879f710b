/*
 * Finishes a buildings load for the maps screen once the result reaches the UI thread. It removes
 * the screen from the pending list and closes the loading dialog. In map mode 2 it then either
 * asks the user to pick a campus or fills the building list. In other modes it only makes sure the
 * shared selected-buildings set exists, sorted with NameComparator.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.BuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.Map;
import java.util.TreeSet;

class TabletMapsLoadTask extends BuildingsLoadTask
{

	/**
	 * The first screen receives all results; the second is only checked for finishing.
	 */
	public TabletMapsLoadTask(TabletMapsScreen tabletmapsscreen, TabletMapsScreen tabletmapsscreen1)
	{
		screen = tabletmapsscreen;
		activity = tabletmapsscreen1;
	}

	protected void handleResult(Map map)
	{
		// The pendingScreens cleanup runs first, even when the activity is finishing, so that a
		// screen queued again below for the campus list stays queued.
		if(AppState.pendingScreens != null && AppState.pendingScreens.size() > 0)
			AppState.pendingScreens.remove(screen);
		if(!activity.isFinishing())
		{
			if(screen.loadingDialog != null && screen.loadingDialog.isShowing())
				screen.loadingDialog.dismiss();
			// A null result leaves everything after the dialog dismissal unchanged.
			if(map != null)
				if(screen.mapMode == 2)
				{
					// If restoreSelectedCampus sets a campus, the picker below is skipped.
					if(AppState.selectedCampus == null)
						screen.restoreSelectedCampus();
					if(!AppState.campuses.isEmpty())
					{
						if(AppState.selectedCampus == null && AppState.campuses.size() > 1)
						{
							screen.showHeader(screen.title, screen);
							String as[] = new String[AppState.campuses.size()];
							for(int i = 0; i < AppState.campuses.size(); i++)
								as[i] = AppState.campuses.get(i).getDisplayName();

							screen.campusDialog = DialogFactory.createListDialog(screen, as, screen, null, null);
							screen.campusDialog.show();
						} else
						{
							// A single campus is chosen automatically. When a campus is already
							// selected among several, the header shows its name instead of the
							// default title.
							if(AppState.campuses.size() == 1)
								AppState.selectedCampus = AppState.campuses.get(0);
							if(AppState.selectedCampus != null)
								screen.showHeader(AppState.selectedCampus.getName(), screen);
							screen.populateBuildingList();
						}
					} else
					{
						// With no campuses loaded, the screen is queued in pendingScreens and
						// keeps its default title.
						AppState.pendingScreens.add(screen);
						screen.showHeader(screen.title, screen);
					}
				} else
				if(TabletMapsScreen.selectedBuildings == null)
					TabletMapsScreen.selectedBuildings = new TreeSet(new NameComparator());
		}
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		handleResult((Map)obj);
	}

	final TabletMapsScreen screen;
	private TabletMapsScreen activity;
}
