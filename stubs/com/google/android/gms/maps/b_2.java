// Stand-in for Google Play services maps (a renderer that is not rebuilt): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class b_2 {
	/** Centre on target, keeping the zoom. */
	public static CameraUpdate a(LatLng target) {
		return new CameraUpdate(target, Float.NaN, null, 0);
	}

	/** Centre on target at zoom. */
	public static CameraUpdate a(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, null, 0);
	}

	/** Fit bounds, padding pixels in from the edges. */
	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.getCenter(), Float.NaN, bounds, padding);
	}
}
