/*
 * Reloads the buildings. When done, it shows a network error toast on a null result, or else
 * switches MapsScreen to its current mapType through loadMapMode.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DefaultBuildingsLoadTask;

import java.util.Map;

class MapsResultTask extends DefaultBuildingsLoadTask {

	private MapsScreen screen;
	
	public MapsResultTask(MapsScreen screen) {
		super();
		this.screen = screen;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleMapResult((Map) result);
	}

	protected void handleMapResult(Map result) {
		if(result == null){
			//Something went wrong. Network?
			Toast networkError = Toast.makeText(screen ,screen.getResources().getString(R.string.msg_network) , Toast.LENGTH_SHORT);
			networkError.show();
			
		}else{
			// Any non-null map, even an empty one, counts as success.
			this.screen.loadMapMode(screen, screen, this.screen.mapType);
		}
	}
}
