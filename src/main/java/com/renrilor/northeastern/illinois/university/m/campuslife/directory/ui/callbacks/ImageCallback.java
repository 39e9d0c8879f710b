package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

import android.widget.ImageView;

/**
 * Loads an image into the given image view.
 */
public interface ImageCallback {

    /**
     * Loads the image and populates the image view with it
     *
     * @param url   image url to load
     * @param imageView the view to set the image to
     */
    void loadImage(String url, ImageView imageView);
}
