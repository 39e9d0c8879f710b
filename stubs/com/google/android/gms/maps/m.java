// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a marker is tapped; true means the tap was handled and the info window stays closed.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface m {
	boolean b(Marker marker);
}
