// Stand-in for Google Play services maps (a renderer that is not rebuilt): a marker on the map (see e).
package com.google.android.gms.maps.model;

public class Marker extends e {
	public Marker(MarkerOptions options) {
		super(options);
	}
}
