// Stand-in for Google Play services maps (a renderer that is not rebuilt): the map (see c).
package com.google.android.gms.maps;

import android.content.Context;

public class GoogleMap extends c {
	GoogleMap(Context context) {
		super(context);
	}
}
