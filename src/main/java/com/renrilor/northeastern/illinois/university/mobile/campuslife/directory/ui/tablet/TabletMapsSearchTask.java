/*
 * Reacts to a default buildings load for the maps screen. On success it repopulates the building
 * list, then starts a reload of buildings for the screen's current map mode.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;

import java.util.Map;

class TabletMapsSearchTask extends DefaultBuildingsLoadTask
{

	public TabletMapsSearchTask(TabletMapsScreen tabletmapsscreen)
	{
		screen = tabletmapsscreen;
	}

	protected void handleResult(Map map)
	{
		// A null result means the load failed: a short toast appears and the list is
		// not reloaded.
		if(map == null)
			Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			// The list is filled from the new data before the mode-specific load begins.
			screen.populateBuildingList();
			screen.loadBuildingsForMode(screen, screen, screen.mapMode);
		}
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		handleResult((Map)obj);
	}

	private TabletMapsScreen screen;
}
