package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

/**
 * An ImageLoader for thumbnails of a given width and height.
 */
public class ImageFetcher extends ImageLoader {

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}
}
