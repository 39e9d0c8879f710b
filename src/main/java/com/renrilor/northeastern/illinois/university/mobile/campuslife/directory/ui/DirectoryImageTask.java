package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

/**
 * Subclass of ImageLoadTask that hooks a task that loads images to
 * the image view that it should display. If the view that you pass in
 * is no longer pointed at the same URL that you SET as a tag, then
 * the loaded image is not shown.
 */
public class DirectoryImageTask extends ImageLoadTask {

	private String url;
	private ImageView imageView;
	
	/**
	 * Create a new task with the parameters provided.
	 * 
	 * @param context Context for the load.
	 * @param url The URL to the image to download.
	 * @param imageView The image view that should show the image.
	 */
	public DirectoryImageTask(Context context, String url, ImageView imageView, boolean addReq,final boolean roundImage) {
		// The requested size comes from the view's layout params, so the view must already have
		// them.
		super(
			context,
			url,
			imageView.getLayoutParams().width,
			imageView.getLayoutParams().height,addReq,roundImage);
		this.imageView = imageView;
		this.url = url;
		// The tag records the newest URL for this view. A task started earlier for a recycled row
		// sees a different tag and leaves the view alone.
		this.imageView.setTag(url);
	}
	
	protected void showBitmap(Bitmap icon) {
		// A null bitmap or a changed tag leaves the current image, usually the placeholder, in
		// place.
		if ( icon != null && this.url.equals(imageView.getTag()) ) {
			imageView.setImageBitmap(icon);
		}
	}
	
	/**
	 * Do not override this method when you sublclass this task. Instead,
	 * override {@link #showBitmap(Bitmap)}.
	 */
	@Override
	protected void onImageLoaded(Object result) {
		showBitmap((Bitmap) result);
	}
	
	
}
