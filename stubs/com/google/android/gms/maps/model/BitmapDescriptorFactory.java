// Stand-in for Google Play services maps (a renderer that is not rebuilt): makes marker icons from drawable resources.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
