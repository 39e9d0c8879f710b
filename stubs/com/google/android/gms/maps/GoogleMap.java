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
	InfoWindowAdapter infoWindowAdapter;
	OnInfoWindowClickListener infoWindowClickListener;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener markerDragListener;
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
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
			return;
		marker.showInfoWindow();
	}

	/** The marker's info window, in place of the one shown before. */
	void showInfoWindow(final Marker marker) {
		if (infoWindow != null)
			view.removeView(infoWindow);
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setText((marker.getTitle() == null ? "" : marker.getTitle()) + (marker.getSnippet() == null ? "" : "\n" + marker.getSnippet()));
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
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
	public void animateCamera(CameraUpdate update, int durationMs, OnMapLoadedCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onMapLoaded();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** The map is laid out at once, so the callback runs now. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		callback.onMapLoaded();
	}

	/** Builds the views of a marker's info window: getInfoWindow the whole window, getInfoContents only its contents; null keeps the default. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/** Told when a marker's info window is tapped. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Told once the map has been laid out and camera moves that fit bounds can run. */
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	/** Told when a marker is tapped; true means the tap was handled and the info window stays closed. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Told when a draggable marker is picked up, moved and dropped. */
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}
}
