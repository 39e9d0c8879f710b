/*
 * Every view is mapped to the last URL asked for it in one static weak map shared by all loaders,
 * and that map both gates new work and decides at the end whether a result may still be shown.
 * loadImage serves a memory-cache hit at once; otherwise it records the URL, shows the loading
 * image and starts a BitmapWorkerTask on the shared thread pool. The task waits while work is
 * paused, then tries the disk cache, then the network, decodes at the loader's size and stores
 * what it got before posting back. setExitTasksEarly and cancelWork make tasks drop their results.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.model.BinaryModel;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs into ImageViews in the background, sampled down to the requested size,
 * through an ImageCache (memory, then disk, then the app's network loader). A view shows the
 * loading image until its bitmap arrives; only the last URL asked for a view is shown in it.
 */
public class ImageLoader {

	private static final int FADE_IN_TIME = 200;

	// the URL each view is waiting for
	private static final Map<ImageView, String> pendingUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	protected int imageWidth;
	protected int imageHeight;
	private ImageCache imageCache;
	private Bitmap loadingBitmap;
	private Drawable overlay;
	private int overlayGravity;
	private boolean fadeInBitmap = true;
	private boolean exitTasksEarly = false;
	private boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();

	public ImageLoader(Context context, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public ImageLoader(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void loadImage(String url, ImageView imageView) {
		if (url == null) {
			return;
		}
		// A memory hit clears any pending URL, so an older task for this view fails isWanted and
		// cannot overwrite the cached image.
		Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(url) : null;
		if (bitmap != null) {
			pendingUrls.remove(imageView);
			imageView.setImageDrawable(toDrawable(bitmap, false));
		} else if (!url.equals(pendingUrls.get(imageView))) {
			pendingUrls.put(imageView, url);
			imageView.setImageBitmap(loadingBitmap);
			new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void load(String url, ImageView imageView) {
		loadImage(url, imageView);
	}

	// stops showing a pending image in the view
	static void cancelWork(ImageView imageView) {
		pendingUrls.remove(imageView);
	}

	public void setImageHeight(int height) {
		imageHeight = height;
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void setPlaceholder(int resId) {
		setLoadingImage(resId);
	}

	// a drawable shown over each loaded image, such as a play icon
	public void setOverlayImage(int resId, int gravity) {
		overlay = context.getResources().getDrawable(resId, null);
		overlayGravity = gravity;
	}

	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	public void setFadeInEnabled(boolean fadeIn) {
		setImageFadeIn(fadeIn);
	}

	public void addImageCache(Context context, ImageCache cache) {
		imageCache = cache;
	}

	public void attachCache(Context context, ImageCache cache) {
		addImageCache(context, cache);
	}

	public void setImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Pausing is lifted so that workers blocked in doInBackground wake up, see exitTasksEarly
		// and return null instead of staying blocked.
		setPauseWork(false);
	}

	// while paused (during a fling), the workers wait before loading
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				// Only resuming wakes the workers; setting pause to true wakes none, so they keep
				// waiting until it is cleared.
				pauseWorkLock.notifyAll();
			}
		}
	}

	public void setPaused(boolean paused) {
		setPauseWork(paused);
	}

	public void clearCache() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}

	public void release() {
		closeCache();
	}

	private Drawable toDrawable(Bitmap bitmap, boolean fadeIn) {
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		if (overlay != null) {
			LayerDrawable layers = new LayerDrawable(new Drawable[] { drawable, overlay });
			// Layer 1 is the overlay, and the gravity places it within the bounds of the bitmap
			// layer.
			layers.setLayerGravity(1, overlayGravity);
			drawable = layers;
		}
		if (fadeIn) {
			// Fading from transparent over FADE_IN_TIME, 200 ms, makes the image appear gradually
			// over the loading image.
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), drawable });
			transition.startTransition(FADE_IN_TIME);
			drawable = transition;
		}
		return drawable;
	}

	// the image bytes through the app's network loader; null on any failure
	private byte[] download(String url) {
		HttpRequest request = new HttpRequest(url.trim());
		request.setState(2007);
		// Waits up to twice the base timeout, 2 × 15000 = 30000 ms, for the answer.
		NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.DEFAULT_TIMEOUT * 2L);
		if (result == null || result.hasError()) {
			return null;
		}
		BinaryModel bm = BinaryModel.from(result.getValue());
		return bm != null ? bm.getData() : null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final WeakReference<ImageView> imageViewRef;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		// false once the view is gone or waits for another URL
		private boolean isWanted() {
			ImageView imageView = imageViewRef.get();
			return imageView != null && url.equals(pendingUrls.get(imageView));
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (pauseWorkLock) {
				// pauseWork is rechecked after each wake-up, and a cancelled task stops waiting;
				// an interrupt gives up with no bitmap.
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// Checked after the pause, so a view that moved on to another URL while paused costs
			// no disk read or download.
			if (exitTasksEarly || !isWanted()) {
				return null;
			}
			// Raw bytes are cached on disk, not the decoded bitmap, so the same file can later be
			// decoded at another loader's size.
			byte[] data = imageCache != null ? imageCache.getFromDiskCache(url) : null;
			if (data == null) {
				data = download(url);
				if (data != null && imageCache != null) {
					imageCache.addToDiskCache(url, data);
				}
			}
			Bitmap bitmap = data != null ? MapActivity.decodeSampledBitmap(data, imageWidth, imageHeight) : null;
			if (bitmap != null && imageCache != null) {
				imageCache.addBitmapToMemCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A view that was recycled or asked for another URL meanwhile keeps what it shows,
			// though the bitmap stays in the memory cache for a later call.
			if (!isWanted()) {
				return;
			}
			ImageView imageView = imageViewRef.get();
			// The entry is removed even when exiting early, so a later loadImage of the same URL
			// starts a fresh task.
			pendingUrls.remove(imageView);
			if (exitTasksEarly) {
				return;
			}
			// A failed download or decode leaves the loading image in place.
			if (bitmap != null) {
				imageView.setImageDrawable(toDrawable(bitmap, fadeInBitmap));
			}
		}
	}
}
