package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.widget.ImageView;

/**
 * Lets go of the image of a view that is being destroyed, and of any image still on its way to it.
 */
public class ImageRecycler {

	public static void recycle(ImageView imageView) {
		ImageLoader.cancelWork(imageView);
		imageView.setImageDrawable(null);
	}
}
