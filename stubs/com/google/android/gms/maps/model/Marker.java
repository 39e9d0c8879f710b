// Stand-in for Google Play services maps (a renderer that is not rebuilt): a marker on the map.
package com.google.android.gms.maps.model;

public class Marker {
	final MarkerOptions options;
	boolean infoWindowShown = false;
	/** Set by the map that shows this marker: puts up its info window. */
	public Runnable infoWindow;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		if (infoWindow != null)
			infoWindow.run();
	}
}
