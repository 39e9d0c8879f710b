// Stand-in for Google Play services maps (a renderer that is not rebuilt): the map. It draws no tiles: it keeps the
// markers, camera, map type and listeners the app gives it, and shows each marker as a row in a
// plain view (tap a row for the marker click, then the info window, then the info-window click).
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	final List<Marker> markers = new ArrayList<Marker>();
	final LinearLayout view;
	int mapType = 1;
	boolean myLocationEnabled = false;
	String contentDescription;
	LatLng cameraTarget;
	float cameraZoom;
	j infoWindowAdapter;
	k infoWindowClickListener;
	m markerClickListener;
	n markerDragListener;
	View infoWindow;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		view.removeAllViews();
		infoWindow = null;
	}

	/** The map type: 1 normal, 2 satellite, 4 hybrid. */
	public void setMapType(int type) {
		mapType = type;
	}

	/** Shows or hides the my-location layer. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Whether the my-location layer is shown. */
	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setContentDescription(String description) {
		contentDescription = description;
		view.setContentDescription(description);
	}

	/** Adds a marker and shows it as a row. */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		markers.add(marker);
		TextView row = new TextView(view.getContext());
		row.setText(marker.getTitle() == null ? "" : marker.getTitle());
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(marker);
			}
		});
		view.addView(row);
		marker.infoWindow = new Runnable() {
			public void run() {
				showInfoWindow(marker);
			}
		};
		return marker;
	}

	/** A tap on a marker: the click listener first; unless it handled the tap, the info window. */
	void click(final Marker marker) {
		if (markerClickListener != null && markerClickListener.b(marker))
			return;
		marker.showInfoWindow();
	}

	/** The marker's info window, in place of the one shown before. */
	void showInfoWindow(final Marker marker) {
		if (infoWindow != null)
			view.removeView(infoWindow);
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.a(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.b(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setText((marker.getTitle() == null ? "" : marker.getTitle()) + (marker.getSnippet() == null ? "" : "\n" + marker.getSnippet()));
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.a(marker);
			}
		});
		view.addView(window);
		infoWindow = window;
	}

	/** Moves the camera at once. */
	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (!Float.isNaN(update.zoom))
			cameraZoom = update.zoom;
	}

	/** Moves the camera; there is no animation, so the move is immediate. */
	public void animateCamera(CameraUpdate update, int durationMs, l callback) {
		moveCamera(update);
		if (callback != null)
			callback.a();
	}

	public void setInfoWindowAdapter(j adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(k listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(m listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(n listener) {
		markerDragListener = listener;
	}

	/** The map is laid out at once, so the callback runs now. */
	public void setOnMapLoadedCallback(l callback) {
		callback.a();
	}
}
