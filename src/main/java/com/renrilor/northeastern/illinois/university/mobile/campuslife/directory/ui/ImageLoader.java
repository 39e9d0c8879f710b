package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ImageView;

// Loads the image at the given URI into an ImageView
public interface ImageLoader {
	/**
	 * Callers pass the target view; when and how it is filled is left to the implementation.
	 */
	public void loadInto(String imageURI, ImageView imageView);
}
