// Stand-in for Google Play services maps (a renderer that is not rebuilt): makes camera moves (see b_2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory extends b_2 {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return a(target, zoom);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return a(bounds, padding);
	}
}
