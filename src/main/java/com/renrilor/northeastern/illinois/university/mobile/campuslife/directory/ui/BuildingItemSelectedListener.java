/*
 * A list adapter that shows one row per name in IntentExtras.drawableNames, labelling each row
 * with that name and painting a swatch with the color that ColorChooser.colorMap holds for it.
 * Rows are inflated through the owning ColorChooser's layout inflater service, and recycled views
 * are refilled in place.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * The adapter for the color list
 */
class BuildingItemSelectedListener extends BaseAdapter {

    /**
     * The owning chooser supplies the layout inflater service and stays fixed for the adapter's
     * lifetime.
     */
    final ColorChooser chooser;

    /**
     * @param chooser
     *            the owning color chooser
     */
    public BuildingItemSelectedListener(ColorChooser chooser) {
        super();
        this.chooser = chooser;
    }

    @Override
    public int getCount() {
        // The row count follows the shared drawableNames array, so an empty array yields an empty
        // list.
        return IntentExtras.drawableNames.length;
    }

    @Override
    public Object getItem(int position) {
        return IntentExtras.drawableNames[position];
    }

    @Override
    public long getItemId(int position) {        
        // The id is just the row index, because the names have no separate identifier.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and a new one is inflated only when none is offered.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) chooser
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_row_layout, null);
        }
        TextView tv = (TextView) v.findViewById(R.id.txtColorName);
        TextView sw = (TextView) v.findViewById(R.id.txtColorshow);

        // Padding, text color and background are reset on every call so a recycled row carries
        // nothing over from its previous position.
        tv.setPadding(0, 5, 0, 5);
        tv.setTextColor(Color.BLACK);

        // Underscores become spaces for display, so "North_Hall" is shown as "North Hall".
        tv.setText(IntentExtras.drawableNames[position].replaceAll("_", " "));
        // The tag keeps the raw name, underscores included, for whoever handles a row click.
        v.setTag(IntentExtras.drawableNames[position]);
        v.setBackgroundColor(Color.WHITE);

        // When colorMap has no entry for the name, the swatch falls back to a fixed int color.
        sw.setBackgroundColor(ColorChooser.colorMap
                .get(IntentExtras.drawableNames[position]) == null ? 455454
                                                                  : ((Integer) ColorChooser.colorMap
                        .get(IntentExtras.drawableNames[position])).intValue());
        return v;
    }

}
