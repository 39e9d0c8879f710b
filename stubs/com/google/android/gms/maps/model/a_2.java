// Stand-in for Google Play services maps (a renderer that is not rebuilt): an icon for a marker, kept as the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public class a_2 {
	public final int resourceId;

	public a_2(int resourceId) {
		this.resourceId = resourceId;
	}
}
