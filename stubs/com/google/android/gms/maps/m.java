// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a marker is tapped; true means the tap was handled and the info window stays closed.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.e;

public interface m {
	boolean b(e marker);

	/** Screens written against Marker override this; it hands on to b(e). */
	default boolean b(Marker marker) {
		return b((e) marker);
	}
}
