// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a draggable marker is picked up (c), moved (d) and dropped (e).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface n {
	void c(Marker marker);

	void d(Marker marker);

	void e(Marker marker);
}
