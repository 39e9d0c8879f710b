/*
 * Supplies the Google Maps marker popup from two layouts that are inflated once in the constructor
 * and reused for every marker. Both getInfoWindow and getInfoContents hand their own view to
 * populateInfo, which overwrites the badge, title and snippet on each call, so nothing from an
 * earlier marker is left behind.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	private LayoutInflater inflater;
	private final View infoWindow;
	private final View infoContents;
	
	public MapInfoWindowAdapter(LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		// Inflated with a null parent, so the views stay detached until the map takes them; each
		// layout must contain the badge, title and snippet ids that populateInfo looks up.
		infoWindow = this.inflater.inflate(R.layout.map_info_window, null);
		infoContents = this.inflater.inflate(R.layout.map_info_contents, null);
	}
	
	private void populateInfo(Marker marker, View view) {
		ImageView badge = (ImageView)view.findViewById(R.id.badge);
		
		
		badge.setImageResource(R.drawable.arrow_circle);
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText( titleText );                
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		// A null snippet or a one-character snippet is shown as empty: "a" clears the field, while
		// "ab" is shown.
		if (snippet != null && (snippet.length() > 1)) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetUi.setText( snippetText );                
		} else {
			snippetUi.setText("");
		}
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		populateInfo(marker, infoWindow);
		return infoWindow;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		populateInfo(marker, infoContents);
		return infoContents;
	}
}
