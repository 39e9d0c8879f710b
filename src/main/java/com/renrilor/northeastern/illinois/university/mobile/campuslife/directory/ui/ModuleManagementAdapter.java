/*
 * Renders the list of application modules. Each row's id is the module's position when the adapter
 * was built, found by key in indexById, so the id stays with a module when items are reordered and
 * hasStableIds can return true. In the sidebar layout, rows also show the category, and rows for
 * the notification or home categories are disabled. toArray returns the modules in their current
 * order.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.net.http.util.HttpUtil;

import java.util.HashMap;
import java.util.List;

// Internal class for handling the customized rendering of the list of application modules.
class ModuleManagementAdapter extends BaseAdapter {

    List items = null;
    final int noPosition = ListView.INVALID_POSITION;

    /**
     * Maps a module key to its original index, built once in the constructor, so modules added to
     * items later have no entry.
     */
    HashMap indexById = new HashMap();

    final ModuleManagementScreen screen;

    public ModuleManagementAdapter(ModuleManagementScreen screen, List modules) {
        this.screen = screen;
        this.items = modules;

        // Map each module key to its original position
        for (int i = 0; i < modules.size(); i++)
            indexById.put(((ModuleEntry) modules.get(i)).getKey(), i);
    }

    public ModuleEntry[] toArray() {
        return (ModuleEntry[]) this.items.toArray(new ModuleEntry[0]);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? (ModuleEntry) null : (ModuleEntry) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Any position at or beyond the number of mapped keys gets -1.
        if (position < 0 || position >= this.indexById.size())
            return -1L;

        ModuleEntry mod = (ModuleEntry) this.getItem(position);
        // For example, with modules A, B and C, moving C to the front makes position 0 return id
        // 2.
        return (long) ((Integer) this.indexById.get(mod.getKey())).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ModuleEntry module = (ModuleEntry) this.getItem(position);
        View view = convertView;
        if (convertView == null) {
            view = this.screen.getLayoutInflater().inflate(R.layout.widget_list_item_8, (ViewGroup) null);
        }
        // Recycled rows may have been disabled, so every row is re-enabled before the
        // special-category check.
        view.setEnabled(true);

        String title = module == null ? null : module.getTitle();
        if (!HttpUtil.isBlank(title)) {
            ((TextView) view.findViewById(R.id.list_text_id_1)).setText(title);
        }

        // Categories are shown only in the sidebar layout.
        if (this.screen.isSidebarLayout()) {
            String category = module.getCategory();
            if (!HttpUtil.isBlank(category)) {
                TextView tv = (TextView) view.findViewById(R.id.list_text_id_2);
                tv.setText(category);
                // Both comparisons ignore case.
                if (category.equalsIgnoreCase(SideBarActivity.notificationTitle)
                        || category.equalsIgnoreCase(SideBarActivity.homeTrack)) {
                    // If the item being rendered is a special module, disable it.
                    view.setEnabled(false);
                }
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
