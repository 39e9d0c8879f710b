/*
 * Loads one menu item's image from its imageUrl, with size arguments of 96. Once the image is
 * loaded, it marks the module entry under the item's key as downloaded and sets
 * AppState.dataChanged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Bitmap;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

public class ThumbnailLoadTask extends ImageLoadTask
{
	private SideBarItem item = null;
	
	public ThumbnailLoadTask(SideBarItem item)
	{
		super(null, item.imageUrl, 96, 96, false, true);
		
		this.item = item;
	}

	protected void onImageLoaded(Bitmap result) 
	{				
		// Resolve the associated module and set its flag.
		ModuleEntry entry = AppState.moduleEntries.get(item.key);
		// An item whose key has no module entry changes no flags, and the bitmap itself is not
		// kept here.
		if(entry != null)
		{
			entry.setImageDownloaded(true);
			
			AppState.dataChanged = true;
		}
	}

	@Override
	protected void onImageLoaded(Object result) {
		onImageLoaded((Bitmap)result);
	}
}
