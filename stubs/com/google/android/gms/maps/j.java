// Stand-in for Google Play services maps (a renderer that is not rebuilt): builds the views of a marker's info window: a() the whole window, b() only its contents; null keeps the default.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public interface j {
	View a(Marker marker);

	View b(Marker marker);
}
