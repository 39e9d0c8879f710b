/*
 * Lets a child fragment ask its host to load a URL's image into a view.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.widget.ImageView;

public interface ImageHost {

	public void loadImage(String url, ImageView holder);
}
