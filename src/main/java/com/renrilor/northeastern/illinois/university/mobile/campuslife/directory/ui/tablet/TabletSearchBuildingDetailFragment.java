/*
 * Shows the building held in the shared AppState.selectedBuilding. Each refresh either hides the
 * whole pane when nothing is selected, or fills four text views and hides any whose value is
 * blank, then starts a background photo load when a photo property is found. A tap on the
 * directions view builds a geo: URI from the building's coordinates or address and passes it to
 * whichever app handles ACTION_VIEW. refresh reads root, so it works only after onCreateView has
 * run.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.Enumeration;

/**
 * Right pane of TabletSearchBuildingScreen: name, category, photo, address and note of
 * AppState.selectedBuilding, with a directions button. refresh() is called whenever the list
 * pane changes the selection.
 */
public class TabletSearchBuildingDetailFragment extends Fragment implements View.OnClickListener {
    private View root;

    static Bitmap decodeSampledBitmap(byte[] bytes, int width, int height) {
        return MapActivity.decodeSampledBitmap(bytes, width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.widget_building_search_detail, container, false);
        // The fragment is the listener for this one view only, so onClick needs no check of which
        // view was tapped.
        root.findViewById(R.id.building_detail_directions_id).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the pane as soon as the host exists, so a building selected before the pane
        // appears is shown at once.
        refresh();
    }

    public void refresh() {
        DiningHall building = AppState.selectedBuilding;
        // On null the early return leaves the previous building's text in the hidden views.
        root.setVisibility(building == null ? View.GONE : View.VISIBLE);
        if (building == null)
            return;
        String name = building.getName();
        // Only this one entity is unescaped, so "Art &amp; Design" becomes "Art & Design".
        if (name != null && name.contains("&amp;"))
            name = name.replace("&amp;", "&");
        setTextOrHide((TextView) root.findViewById(R.id.building_detail_type_id), name);
        setTextOrHide((TextView) root.findViewById(R.id.building_detail_type_label_id), building.getCategoryName());
        String address = building.getAddressText();
        // replaceAll makes one pass over non-overlapping matches, so "a\n\nb" becomes "a\nb" and a
        // run of four newlines becomes two.
        setTextOrHide((TextView) root.findViewById(R.id.building_detail_address_id), address == null ? null : address.replaceAll("\n\n", "\n"));
        setTextOrHide((TextView) root.findViewById(R.id.building_detail_note_id), building.getNote());

        ImageView image = (ImageView) root.findViewById(R.id.building_detail_image_id);
        // Hidden before the search, so a building without a photo never shows the previous
        // building's picture.
        image.setVisibility(View.GONE);
        String photoUrl = null;
        // When several keys start with the prefix and have non-blank values, the last one
        // enumerated wins, and the key order of a Hashtable is not defined.
        for (Enumeration keys = building.getProperties().keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.startsWith("PHOTO;VALUE") && !HttpUtil.isBlank(building.getProperty(key)))
                photoUrl = building.getProperty(key);
        }
        if (!HttpUtil.isBlank(photoUrl))
            new BuildingImageLoadTask(this, getActivity(), photoUrl, image, false, 300, 300).execute();
    }

    private void setTextOrHide(TextView view, String text) {
        // The text is set even when the view is hidden, so a hidden view still holds the blank or
        // null value.
        view.setVisibility(HttpUtil.isBlank(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Override
    public void onClick(View v) {
        DiningHall building = AppState.selectedBuilding;
        if (building == null)
            return;
        // "GEO" holds "lat;lon"; without it the address is searched instead.
        String geo = building.getCoordinates();
        // Coordinates "41.9;-87.7" give "geo:41.9,-87.7?q=41.9,-87.7". Without coordinates, the
        // address is URI-encoded as a query around 0,0, or the name is used when the address is
        // blank.
        String uri = !HttpUtil.isBlank(geo) ? "geo:" + geo.replace(';', ',') + "?q=" + geo.replace(';', ',')
                : "geo:0,0?q=" + Uri.encode(HttpUtil.isBlank(building.getAddressText()) ? building.getName() : building.getAddressText());
        try {
            // When no app can handle the URI, the stack trace is printed and the tap has no
            // visible effect.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
