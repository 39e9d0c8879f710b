/*
 * Lists DiningHall names filtered by the screen's current query. Rows come only from
 * filteredItems, which notifyDataSetChanged rebuilds from the full items array. The list therefore
 * stays empty until that method is first called. An item matches when its name, or its title when
 * the name is blank, contains the query.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

class BuildingsListAdapter extends BaseAdapter {

    final BuildingsScreen screen;

    private DiningHall[] items;

    /**
     * Null until the first notifyDataSetChanged, which makes getCount return 0.
     */
    private DiningHall[] filteredItems;

    public BuildingsListAdapter(BuildingsScreen screen, DiningHall[] items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public int getCount() {
        return filteredItems == null ? 0 : filteredItems.length;
    }

    @Override
    public Object getItem(int position) {
        return filteredItems == null ? null : filteredItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows get the screen as click listener and hide the first text line; recycled
            // rows already have both.
            convertView = screen.getLayoutInflater().inflate(R.layout.widget_list_item, null);
            convertView.setOnClickListener(screen);

            convertView.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);

        }

        TextView textView = (TextView) convertView.findViewById(R.id.list_item_text2_id);
        textView.setTextSize(15);
        textView.setText(filteredItems[position].getName());

        // The click handler reads the DiningHall back from this tag.
        convertView.setTag(filteredItems[position]);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        if (items != null) {

            // A blank query shows every item in its original order.
            if (!HttpUtil.isBlank(screen.query)) {
                List result = new ArrayList();
                String str = null;
                for (DiningHall item : items) {
                    str = item.getName();
                    if (HttpUtil.isBlank(str)) {
                        str = item.getTitle();
                    }

                    // Only the item text is lowercased, not the query, so "hall" matches "Main
                    // Hall" but "Hall" matches nothing.
                    if (!HttpUtil.isBlank(str) && str.toLowerCase().indexOf(screen.query) >= 0) {
                        result.add(item);
                    }
                }
                filteredItems = (DiningHall[]) result.toArray(new DiningHall[0]);
            } else {
                // A copy, so filteredItems never shares its array with items.
                filteredItems = new DiningHall[items.length];
                System.arraycopy(items, 0, filteredItems, 0, items.length);
            }
        }

        // Runs even when items is null, leaving filteredItems as it was.
        super.notifyDataSetChanged();
    }

}
