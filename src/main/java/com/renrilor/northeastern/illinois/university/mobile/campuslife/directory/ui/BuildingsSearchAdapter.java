/*
 * Lists the DiningHall array given at construction, one name per row, with the screen as click
 * handler and each item stored as its row's tag. Names have "&amp;" turned back into "&", and each
 * row gets a spoken description ending with the double-tap hint.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

class BuildingsSearchAdapter extends BaseAdapter {

    final BuildingsSearchScreen screen;

    private DiningHall[] items;

    public BuildingsSearchAdapter(BuildingsSearchScreen screen, DiningHall[] items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows are wired once; recycled rows keep the screen listener and the hidden first
            // line.
            convertView = screen.getLayoutInflater().inflate(R.layout.widget_list_item, null);
            convertView.setOnClickListener(screen);

            convertView.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);

        }

        TextView textView = (TextView) convertView.findViewById(R.id.list_item_text2_id);
        textView.setTextSize(15);

        String str = items[position].getName();
        // Only "&amp;" is turned back into "&". Other entities are shown as they are.
        if (str != null && str.length() > 0 && str.contains("&amp;")) {
            // e.g. "Arts &amp; Sciences" is shown as "Arts & Sciences".
            str = str.replace("&amp;", "&");
        }
        textView.setText(str);
        // Read by screen readers as the name, the " ? " separator and the double-tap hint.
        textView.setContentDescription(str + " ? " + screen.getString(R.string.double_tap_to_open_content_desc));
        convertView.setTag(items[position]);
        return convertView;
    }

}
