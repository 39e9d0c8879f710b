// Stand-in for Google Play services maps (a renderer that is not rebuilt): a marker icon (see a_2).
package com.google.android.gms.maps.model;

public class BitmapDescriptor extends a_2 {
	public BitmapDescriptor(int resourceId) {
		super(resourceId);
	}
}
