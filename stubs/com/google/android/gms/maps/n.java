// Stand-in for Google Play services maps (a renderer that is not rebuilt): told when a draggable marker is picked up (c), moved (d) and dropped (e).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.e;

public interface n {
	void c(e marker);

	void d(e marker);

	void e(e marker);
}
