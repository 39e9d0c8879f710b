// Stand-in for Google Play services maps (a renderer that is not rebuilt): the box spanned by some points; getCenter() gives its middle.
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	public static class Builder {
		private double south = Double.NaN, west, north, east;

		public Builder include(LatLng point) {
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
		public LatLngBounds build() {
			if (Double.isNaN(south))
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
