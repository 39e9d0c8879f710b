/*
 * Loads an image off the main thread into an ImageView. doInBackground fetches the URL, adding
 * credentials when authenticated, and decodes the bytes sampled to a target size. onPostExecute
 * then sets the bitmap and makes the view visible. The ImageView is held weakly, so a view that is
 * gone by then is skipped, and any failed step yields a null bitmap that leaves the view
 * untouched.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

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

	final MapActivity activity;
	private final WeakReference<ImageView> imageViewRef;
	private boolean authenticated;
	private String url;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int fallbackWidth = 0;
	private int fallbackHeight = 0;


	public ImageLoadTask(MapActivity activity, Context context, String url,
                       ImageView imageView, boolean authenticated, int fallbackWidth, int fallbackHeight) {
		super();
		this.activity = activity;
    imageViewRef = new WeakReference<>(imageView);
		// Layout params must exist; WRAP_CONTENT or MATCH_PARENT give negative values that
		// loadBitmap treats as no size.
		viewWidth = imageView.getLayoutParams().width;
		viewHeight = imageView.getLayoutParams().height;
		this.fallbackWidth = fallbackWidth;
		this.fallbackHeight = fallbackHeight;
		this.authenticated = authenticated;
		this.url = url;
	}

  protected Bitmap loadBitmap(Object... searchLabel) {
    HttpRequest request = new HttpRequest(url);
    if (authenticated) {
      request.setCredentials(AuthProvider.getCredentials());
    }
    request.setState(2007);
    request.setRetries(1);
    request.setMode(2);
    // Waits up to three times the default timeout; a null response leaves bmp null.
    NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.DEFAULT_TIMEOUT * 3L);
    Bitmap bmp = null;
    if (response != null) {
      BinaryModel model = BinaryModel.from(response.getValue());
      if (model != null) {
        int width = 100, height = 100;
        // Each size falls back from the view size to the fallback argument to 100: width -2 with
        // fallbackWidth 0 gives 100, and with fallbackWidth 80 gives 80.
        if (viewWidth < 1) {
          if (fallbackWidth < 1) {
            width = 100;
          } else {
            width = fallbackWidth;
          }
        } else {
          width = viewWidth;
        }
        if (viewHeight < 1) {
          if (fallbackHeight < 1) {
            height = 100;
          } else {
            height = fallbackHeight;
          }
        } else {
          height = viewHeight;
        }
        bmp = MapActivity.decodeSampledBitmap(model.getData(), width, height);
      }
    }
    return bmp;
  }

  protected void showBitmap(Bitmap bitmap) {
    // A null bitmap or a cleared reference leaves the view unchanged.
    if (imageViewRef != null && bitmap != null) {
      final ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    return loadBitmap(objects);
  }


  @Override
  protected void onPostExecute(Object bitmap) {
    showBitmap((Bitmap) bitmap);
  }
}
