package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.model.PostalAddress;
import com.school.model.AddressList;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

// Fetch list of marker bitmaps and their marker options
//
public class MapMarkersTask extends TaskBase {
	protected Map<MarkerOptions, DiningHall> markerMap;

	public MapMarkersTask(Map<MarkerOptions, DiningHall> markerMap) {
		this.markerMap = markerMap;
	}

	/**
	 * Select icon for Marker
	 */
	protected BitmapDescriptor markerIcon(DiningHall diningHall) {
		return BitmapDescriptorFactory.fromResource(R.drawable.pindarkred);
	}

	protected LatLngBounds.Builder buildMarkers(TreeSet<DiningHall>... params) {
		LatLngBounds.Builder markers = new LatLngBounds.Builder();
		try {
			if (params != null && params.length > 0 && params[0] != null && params[0].size() > 0) {
				DiningHall[] sorted = params[0].toArray(new DiningHall[0]);
				for (int i = 0; i < sorted.length; i++) {
					MarkerOptions markOpt = new MarkerOptions();
					if (sorted[i] != null) {
						// establish where the dining building is located
						String[] coords = sorted[i].getCoordinates() == null ? null : sorted[i].getCoordinates().split(";");
						if (coords != null && coords.length > 1) {
							// parse the lat/lng with the US locale so that "."
							// is the decimal separator
							String latEntry = coords[0].trim();
							String lngEntry = coords[1].trim();
							NumberFormat formatter = NumberFormat.getInstance(Locale.US);
							float lat, lng;
							try {
								lat = formatter.parse(latEntry).floatValue();
								lng = formatter.parse(lngEntry).floatValue();
							} catch (ParseException e) {
								e.printStackTrace();
								continue;
							}

							LatLng coord = new LatLng(lat, lng);

							// position the marker and add the point to the result
							markOpt.position(coord);
							markers.include(coord);

							// display name of the building
							String name = sorted[i].getName();
							if (HttpUtil.isBlank(name) && !HttpUtil.isBlank(sorted[i].getAlternateName())) {
								name = sorted[i].getAlternateName();
							}

							if (!HttpUtil.isBlank(name) && name.contains("&amp;")) {
								name = name.replace("&amp;", "&");
							}
							if (name == null) {
								name = "";
							}
							String[] nameData = name.contains(";") ? name.split(";") : null;
							if (nameData != null) {
								name = nameData.length > 0 && nameData[0] != null ? nameData[0] : name;
								if (nameData.length > 1 && nameData[1] != null) {
									if (nameData.length > 2 && nameData[2] != null) {
										name = nameData[2] + " " + name;
									}
									name = nameData[1] + " " + name;
								}
							}
							// override name with extra value if available
							String extraName = sorted[i].getExtra("X-D-BLDG-EXTRA-NAME");
							if (HttpUtil.isBlank(extraName)) {
								extraName = name;
							}
							markOpt.title("\u200e" + extraName); // LRM -- force title to be
																// presented LTR
																// TITLE
							AddressList addrlist = sorted[i].getAddressList();
							if (addrlist != null) {
								PostalAddress[] addr = addrlist.getAddresses();
								if (addr.length > 0) {
									markOpt.snippet("\u200e" + addr[0].getFormatted()); // LRM - force text to be presented LTR
								}
							} else if (!HttpUtil.isBlank(sorted[i].getAddressText())) {
								markOpt.snippet("\u200e" + sorted[i].getAddressText()); // LRM - force text to be presented LTR
							}
							// set the icon for the marker...
							markOpt.icon(markerIcon(sorted[i]));
							markOpt.draggable(true);
							if (markerMap != null) {
								markerMap.put(markOpt, sorted[i]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return markers;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildMarkers(java.util.Arrays.copyOf(params, params.length, TreeSet[].class));
	}
}
