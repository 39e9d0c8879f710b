/*
 * Lists a module's sub-feed ConfigNodes, each showing its title and url with a toggle. The toggle
 * is checked from module.isFeedEnabled(title) and enabled only while the module is visible. A
 * ModuleToggleListener built for the row writes each change back through setFeedEnabled.
 * ScreenToggleListener calls notifyDataSetChanged after the module's visibility changes, so the
 * toggles are enabled or disabled again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

import java.util.List;

// Internal class for handling the custom rendering of the module sub feeds list.
class ModuleListAdapter extends BaseAdapter {

    final ModuleManagementDetailScreen screen;

    public ModuleListAdapter(ModuleManagementDetailScreen screen, List entries) {
        this.screen = screen;
        this.items = entries;

    }

    /**
     * Stays null when the constructor is given null, in which case getCount reports zero rows.
     */
    List items = null;

    public ConfigNode getEntry(int index) {
        return this.items == null ? (ConfigNode) null : (ConfigNode) this.items.get(index);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigNode node = this.getEntry(position);
        View view = convertView;
        if (convertView == null) {
            // A layout is inflated only when there is no recycled row to reuse.
            view = this.screen.getLayoutInflater().inflate(R.layout.widget_list_item_with_toggle_button_2, (ViewGroup) null);
        }

        String title = node.getString("title");
        if (!HttpUtil.isBlank(title)) {
            ((TextView) view.findViewById(R.id.list_item_text1_id)).setText(title);
        }

        String value = node.getString("url");
        if (!HttpUtil.isBlank(value)) {
            ((TextView) view.findViewById(R.id.list_item_text2_id)).setText(value);
        }

        ToggleButton toggle = (ToggleButton) view.findViewById(R.id.list_item_toggle_button_id);
        // Feeds are keyed by their title, and the same key is handed to the toggle listener.
        toggle.setChecked(this.screen.module.isFeedEnabled(title));
        toggle.setEnabled(this.screen.module.isVisible());
        // A new listener is set on every bind so that a recycled toggle updates this row's feed,
        // not the row it showed before.
        toggle.setOnClickListener(new ModuleToggleListener(this, title, toggle));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
