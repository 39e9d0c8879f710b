/*
 * Caches images at two levels: decoded bitmaps in an in-memory LRU, and raw downloaded bytes in a
 * FlushableStore on disk. Disk keys are the MD5 of the URL in hex. A static map holds one store
 * per folder, so every ImageCache for the same folder reads and writes the same files. Each store
 * is opened on first use and reopened if it was closed.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The bitmap cache of an ImageLoader: decoded bitmaps in memory, the downloaded image files on
 * disk. Screens that name the same folder share its disk store.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";
	private static final Map<File, FlushableStore> diskStores = new HashMap<File, FlushableStore>();

	private final ImageCacheParams params;
	private LruCache<String, Bitmap> memoryCache;

	public ImageCache(Context context, String uniqueName) {
		this(new ImageCacheParams(context, uniqueName));
	}

	ImageCache(ImageCacheParams params) {
		this.params = params;
	}

	public void setMemCacheSizePercent(Context context, float percent) {
		params.setCachePercent(context, percent);
	}

	public void configure(Context context, float percent) {
		setMemCacheSizePercent(context, percent);
	}

	/**
	 * Built on first use, so a setMemCacheSizePercent call made before any get or put still sets
	 * the limit.
	 */
	private synchronized LruCache<String, Bitmap> memoryCache() {
		if (memoryCache == null) {
			memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
				// The limit is counted in the units sizeOf returns, kilobytes: a 4 MB bitmap
				// (4194304 bytes) counts as 4096.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// in kilobytes, at least one
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};
		}
		return memoryCache;
	}

	// the open store for the folder; null when it cannot be opened
	private FlushableStore diskStore() {
		synchronized (diskStores) {
			FlushableStore store = diskStores.get(params.diskCacheDir);
			// A store whose journal writer is null has been closed, so it is replaced by a new one
			// that rebuilds its index from the folder's journal.
			if (store == null || store.output == null) {
				try {
					store = new FlushableStore(params.diskCacheDir, ImageCacheParams.DISK_CACHE_SIZE);
					diskStores.put(params.diskCacheDir, store);
				} catch (IOException e) {
					Log.e(TAG, "diskStore - " + e);
					store = null;
				}
			}
			return store;
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return memoryCache().get(data);
	}

	public void addBitmapToMemCache(String data, Bitmap bitmap) {
		if (data != null && bitmap != null) {
			memoryCache().put(data, bitmap);
		}
	}

	public byte[] getFromDiskCache(String data) {
		FlushableStore store = diskStore();
		try {
			// An I/O failure is logged and gives null, which callers see the same way as a miss.
			return store != null ? store.get(hashKeyForDisk(data)) : null;
		} catch (IOException e) {
			Log.e(TAG, "getFromDiskCache - " + e);
			return null;
		}
	}

	public void addToDiskCache(String data, byte[] bytes) {
		FlushableStore store = diskStore();
		try {
			if (store != null) {
				store.put(hashKeyForDisk(data), bytes);
			}
		} catch (IOException e) {
			Log.e(TAG, "addToDiskCache - " + e);
		}
	}

	public void clearCache() {
		memoryCache().evictAll();
		FlushableStore store = diskStore();
		try {
			if (store != null) {
				store.clear();
			}
		} catch (IOException e) {
			Log.e(TAG, "clearCache - " + e);
		}
	}

	public void flush() {
		synchronized (diskStores) {
			// Unlike the other disk methods, flush never opens a store; it only flushes one
			// already in the map.
			FlushableStore store = diskStores.get(params.diskCacheDir);
			try {
				if (store != null) {
					store.flush();
				}
			} catch (IOException e) {
				Log.e(TAG, "flush - " + e);
			}
		}
	}

	public void close() {
		synchronized (diskStores) {
			// The store is removed from the map before it is closed, so the next disk call opens a
			// fresh store.
			FlushableStore store = diskStores.remove(params.diskCacheDir);
			try {
				if (store != null) {
					store.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close - " + e);
			}
		}
	}

	// a file name made from the URL: its MD5 in hex
	static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask gives a value from 0 to 255, so each byte becomes exactly two hex
				// digits and the name is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal String hashCode, which can be negative and can be the
			// same for different URLs.
			return String.valueOf(key.hashCode());
		}
	}
}
