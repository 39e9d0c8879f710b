// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a marker's info window is tapped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.e;

public interface k {
	void a(e marker);

	/** Screens written against Marker override this; it hands on to a(e). */
	default void a(Marker marker) {
		a((e) marker);
	}
}
