/*
 * Downloads an image and shows it in an ImageView. The constructor records the view's layout width
 * and height and keeps the view only through a weak reference. doInBackground runs loadBitmap,
 * which sends an HTTP request and decodes the response at a target size. onPostExecute hands that
 * bitmap to showBitmap, which puts it on the view if the view still exists.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.BinaryModel;
import com.school.model.NetworkResponse;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;

import java.lang.ref.WeakReference;

public class BuildingPhotoLoadTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase {

	final AbstractScreen screen;
	private String url;
	private int width = 0;
	private int height = 0;
	private int requestWidth = 0;
	private int requestHeight = 0;
	private boolean scaleToFit;
	/**
	 * Held weakly so a pending load does not keep the view alive; showBitmap skips the update once
	 * the view has been collected.
	 */
	private final WeakReference imageViewRef;
	
	public BuildingPhotoLoadTask(AbstractScreen screen, Context context, String url, ImageView imageView, boolean scaleToFit, int requestWidth, int requestHeight) {
		super();
		this.screen = screen;
		imageViewRef = new WeakReference(imageView);
		// Layout params are read once here, so they must already be set on the view; a later size
		// change is not seen by loadBitmap.
		width = imageView.getLayoutParams().width;
		height = imageView.getLayoutParams().height;
		this.requestWidth = requestWidth;
		this.requestHeight = requestHeight;
		this.scaleToFit = scaleToFit;
		this.url = url;
	}

	protected Bitmap loadBitmap(Object... params) {
    	//get bitmap from url
		Bitmap result = null;
		com.school.model.HttpRequest req = new com.school.model.HttpRequest(url);
		// Credentials from AuthProvider are attached only when scaleToFit is true; the flag is
		// read nowhere else in this class.
		if (scaleToFit) {
			req.setCredentials(AuthProvider.getCredentials());
		}
		req.setState(2007);
		req.setRetries(1);
		req.setMode(2);
    	// Waits up to three times the default timeout; a null response leaves result null.
    	NetworkResponse result1 = NetworkRequestHelper.sendRequest(req, Constants.DEFAULT_TIMEOUT * 3L);
		if (result1 != null) { 
			BinaryModel binary = BinaryModel.from(result1.getValue());
    		if (binary != null) {
    			// Each decode dimension falls back from the layout size to the requested size,
    			// then to 100. For example, a layout width of -2 (wrap content) with requestWidth
    			// 0 decodes at 100.
    			int decodeWidth = width;
    			if (decodeWidth < 1) {
    				decodeWidth = requestWidth;
    				if (decodeWidth < 1) {
    					decodeWidth = 100;
    				}
    			}
    			int decodeHeight = height;
    			if (decodeHeight < 1) {
    				decodeHeight = requestHeight;
    				if (decodeHeight < 1) {
    					decodeHeight = 100;
    				}
    			}
    			result = AbstractScreen.decodeSampledBitmap(binary.getData(), decodeWidth, decodeHeight);
    		}
		}
    	
		return result;
	}

	protected void showBitmap(Bitmap result) {
		// A null bitmap, from a failed request or decode, leaves the view untouched, including its
		// visibility.
		if (imageViewRef != null && result != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(result);
				imageView.setVisibility(View.VISIBLE);
				return;
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap(params);
	}
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}
}
