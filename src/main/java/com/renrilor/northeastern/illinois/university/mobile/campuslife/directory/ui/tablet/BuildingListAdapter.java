/*
 * Supplies building rows to the result list. Each row shows a building name with an arrow icon and
 * an accessibility description, and carries its DiningHall as the tag. A BuildingItemClickListener
 * handles taps, and a null array behaves as empty.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

class BuildingListAdapter extends BaseAdapter {
    final TabletSearchBuildingListScreen screen;
    private DiningHall[] buildings;

    public BuildingListAdapter(TabletSearchBuildingListScreen screen, DiningHall[] buildylist) {
        this.screen = screen;
        buildings = buildylist;
    }

    @Override
    public int getCount() {
        return buildings == null ? 0 : buildings.length;
    }

    @Override
    public Object getItem(int arg0) {
        return buildings == null ? null : buildings[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            // The listener and the divider are set only when a row is inflated. Recycled rows keep
            // them, so later binds only reset text, icon and tag.
            convertView = screen.getActivity().getLayoutInflater().inflate(R.layout.widget_list_item_9, null);
            convertView.setOnClickListener(new BuildingItemClickListener(this));

            ((View) convertView.findViewById(R.id.line_view)).setVisibility(View.VISIBLE);
        }

        TextView buildingText = (TextView)convertView.findViewById(R.id.list_text_id);
        buildingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_circle_right, 0);

        // getView is only called for positions below getCount, so buildings is non-null here.
        String listText = buildings[position].getName();

        // Only the &amp; entity is decoded here; other HTML entities are shown as they are.
        if(null != listText && listText.length() > 0 && listText.contains("&amp;"))
            listText = listText.replace("&amp;", "&");

        buildingText.setText(listText);
        buildingText.setContentDescription(listText + " ? " + screen.getString(R.string.double_tap_to_open_content_desc));

        // Rewritten on each bind so a recycled row hands BuildingItemClickListener the building it
        // now shows.
        convertView.setTag(buildings[position]);
        return convertView;
    }
}
