package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ImageView;

/**
 * Base interface for image loaders.  Implemented by
 *   classes which instantiate and display downloaded
 *   images.
 *
 */
public interface VideosNewsImageLoader {

    /**
     * Loads the image at the given URL into the given view.
     */
    public void loadImage(String url, ImageView iv);

}
