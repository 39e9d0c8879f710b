// Stand-in for Google Play services maps (a renderer that is not rebuilt): the box spanned by some points; b() and getCenter() give its middle.
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	public LatLng b() {
		return getCenter();
	}
}
