// Stand-in for Google Play services maps (a renderer that is not rebuilt): an icon for a marker, kept as the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	public BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
