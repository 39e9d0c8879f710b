// Stand-in for Google Play services maps (a renderer that is not rebuilt): what a marker is to show; the map keeps these values on the marker it adds.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The title. */
	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Whether the marker can be dragged. */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** The snippet under the title. */
	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
