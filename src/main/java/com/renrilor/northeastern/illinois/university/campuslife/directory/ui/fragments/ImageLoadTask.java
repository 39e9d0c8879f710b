/*
 * Downloads an image in the background, with credentials when asked, and decodes it at a size
 * taken from the ImageView's layout params, then the given fallback size, then 100 pixels. On the
 * UI thread the bitmap is set on the view if the view is still reachable, and the view is then
 * made visible.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.BinaryModel;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends TaskBase {

	final ImportantNumberDetailFragment fragment;
	/**
	 * Held weakly so the task does not keep the view alive; showBitmap does nothing once it is
	 * collected.
	 */
	private final WeakReference viewRef;
	private int width = 0, height = 0, requestedWidth = 0, requestedHeight = 0;
	private String url;
	private boolean authenticated;

	public ImageLoadTask(ImportantNumberDetailFragment detailFragment, Context context, String imageUrl, ImageView imageView, boolean authenticate, int fallbackWidth, int fallbackHeight)
	{
		fragment = detailFragment;
		viewRef = new WeakReference(imageView);
		// Read at construction, so the view must already have layout params; MATCH_PARENT and
		// WRAP_CONTENT are negative and count as unset.
		width = imageView.getLayoutParams().width;
		height = imageView.getLayoutParams().height;
		requestedWidth = fallbackWidth;
		requestedHeight = fallbackHeight;
		authenticated = authenticate;
		url = imageUrl;
	}

	protected Bitmap loadBitmap(Object...params)

	{
		int targetWidth, targetHeight;
		Bitmap bitmap = null;
		NetworkResponse response;
		HttpRequest request = new HttpRequest(url);
		if(this.authenticated)
			request.setCredentials(AuthProvider.getCredentials());
		request.setState(2007);
		response = NetworkRequestHelper.sendRequest(request, Constants.REQUEST_TIMEOUT * 3L);

		if(response != null)
		{
			// A null response or a null model leaves the bitmap null.
			BinaryModel binaryModel = BinaryModel.from(response.getValue());
			if(binaryModel  != null)
			{
				// For example, width -1 with fallbackWidth 0 gives 100, and width -1 with
				// fallbackWidth 240 gives 240.
				if(width < 1)
					if(requestedWidth < 1)
						targetWidth = 100;
					else
						targetWidth = requestedWidth; 
				else
					targetWidth = width;

				if(height < 1)
					if(requestedHeight < 1)
						targetHeight = 100;
					else
						targetHeight = requestedHeight;
				else
					targetHeight = height;
				bitmap = ImportantNumberDetailFragment.decodeSampledBitmap(binaryModel.getData(), targetWidth, targetHeight);
			}
		}

		return bitmap;
	}

	protected void showBitmap(Bitmap bitmap)
	{
		if(this.viewRef != null && bitmap != null){
			ImageView imageView = (ImageView)this.viewRef.get();
			if(imageView != null)
			{
				imageView.setImageBitmap(bitmap);
				// The view is shown only once an image is set.
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showBitmap((Bitmap)result);
	}
}
