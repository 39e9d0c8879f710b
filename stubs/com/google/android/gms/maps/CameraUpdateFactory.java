// Stand-in for Google Play services maps (a renderer that is not rebuilt): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	/** Centre on target, keeping the zoom. */
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, Float.NaN, null, 0);
	}

	/** Centre on target at zoom. */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, null, 0);
	}

	/** Fit bounds, padding pixels in from the edges. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.getCenter(), Float.NaN, bounds, padding);
	}
}
