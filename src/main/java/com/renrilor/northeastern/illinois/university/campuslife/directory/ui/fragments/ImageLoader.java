/*
 * Contract for loading the image named by a string into the given ImageView.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.widget.ImageView;

public interface ImageLoader {
	void loadImage(String imageId, ImageView view);
}
