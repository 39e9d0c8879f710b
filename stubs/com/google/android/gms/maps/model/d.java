// Stand-in for Google Play services maps (a renderer that is not rebuilt): a bounds builder: a(LatLng) takes in a point, a() gives the box around all points taken in.
package com.google.android.gms.maps.model;

public class d {
	private double south = Double.NaN, west, north, east;

	public d a(LatLng point) {
		if (Double.isNaN(south)) {
			south = north = point.latitude;
			west = east = point.longitude;
		} else {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
		}
		return this;
	}

	/**
	 * The box around the points taken in; with none, IllegalStateException.
	 */
	public LatLngBounds a() {
		if (Double.isNaN(south))
			throw new IllegalStateException("no included points");
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}
}
