// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a marker's info window is tapped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface k {
	void a(Marker marker);
}
