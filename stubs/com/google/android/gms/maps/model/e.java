// Stand-in for Google Play services maps (a renderer that is not rebuilt): a marker on the map: a() position, b() title, c() snippet, d() opens its info window.
package com.google.android.gms.maps.model;

public class e {
	final MarkerOptions options;
	boolean infoWindowShown = false;
	/** Set by the map that shows this marker: puts up its info window. */
	public Runnable infoWindow;

	public e(MarkerOptions options) {
		this.options = options;
	}

	public LatLng a() {
		return options.position;
	}

	public String b() {
		return options.title;
	}

	public String c() {
		return options.snippet;
	}

	public void d() {
		infoWindowShown = true;
		if (infoWindow != null)
			infoWindow.run();
	}
}
