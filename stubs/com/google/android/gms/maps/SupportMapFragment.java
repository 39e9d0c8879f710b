// Stand-in for Google Play services maps (a renderer that is not rebuilt): a fragment whose view is the map's plain view; the
// map is ready as soon as the fragment is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	private GoogleMap map(Context context) {
		if (map == null)
			map = new GoogleMap(context);
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = map(inflater.getContext()).view;
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map(getActivity()));
	}
}
