package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

/**
 * What an ImageCache is made with: its folder under the app's cache folder, and the share of the
 * app's memory its memory cache may hold.
 */
public class ImageCacheParams {

	// sizes in kilobytes for the memory cache, in bytes for the disk cache
	static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;
	static final long DISK_CACHE_SIZE = 1024 * 1024 * 10;

	final File diskCacheDir;
	int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

	public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
	}

	/**
	 * Sizes the memory cache as a share of the memory class of the device: 0.25f gives a quarter.
	 * The share must lie between 0.01 and 0.8.
	 */
	public void setCachePercent(Context context, float percent) {
		if (percent < 0.01f || percent > 0.8f) {
			throw new IllegalArgumentException("setCachePercent - percent must be between 0.01 and 0.8 (inclusive)");
		}
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		memCacheSize = Math.round(percent * memoryClass * 1024);
	}
}
