/*
 * Loads one image by URL, reusing AppState.bitmapCache keyed by that URL and caching each bitmap
 * it decodes. loadBitmap returns a cached bitmap at once. Otherwise it sends a blocking request,
 * adding default credentials when needsAuth is set, and decodes the binary body. Decoding is
 * either sampled to width and height through MapActivity.decodeSampledBitmap or at full size.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.BinaryModel;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

public class ImageLoadTask extends AsyncTaskBase {

	private int width, height;
	private String imageUrl;
	private boolean needsAuth, scaleToSize;


	public ImageLoadTask( Context ctx, String iconName, int w, int h, boolean needsAuthentication, boolean resizeImage){
		width = w;
		height = h;
		imageUrl  = iconName;
		needsAuth = needsAuthentication;
		scaleToSize = resizeImage;
	}

	protected Bitmap loadBitmap(Object... params){
		
		// A cache hit skips the network; a blank URL with no cached bitmap returns null.
		Bitmap b = (Bitmap) AppState.bitmapCache.get(imageUrl);
		
		if(b == null && !HttpUtil.isBlank(imageUrl)){
			HttpRequest request = new HttpRequest(imageUrl.trim());
			if(needsAuth) request.setCredentials( AuthProvider.defaultCredentials() );
			
			request.setState(2007);
			
			// Uses twice the default timeout, shorter than the triple timeout of the course
			// loaders.
			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.DEFAULT_TIMEOUT * 2L);
			// Any non-null response goes to BinaryModel.from; a null model leaves b null and
			// nothing is cached.
			if (result != null) {
				BinaryModel bm = BinaryModel.from(result.getValue());
				if(bm != null){
					byte[] imageData = bm.getData();
					if(scaleToSize)
						b = MapActivity.decodeSampledBitmap(imageData, width, height);
					else
						b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					
					// A failed decode returns null before the put, so the cache never gets a null
					// bitmap from this path.
					if (b == null) {
						return null;
					}
					AppState.bitmapCache.put(imageUrl, b);
				}
			}
		}		
		
		return b;
	}

	@Override
	protected Object runInBackground(Object[] arg0) {
		return loadBitmap(arg0);
	}
}
