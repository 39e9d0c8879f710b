/*
 * Long-pressing a row's item view on a phone stores the row's tagged DirectoryEntry in
 * DirectoryFragment.highlightedEntry and refreshes the adapter; on tablets nothing changes.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DirectoryEntry;

class ListItemLongClickListener implements View.OnLongClickListener
{
    final DirectoryFragment fragment;
    
    ListItemLongClickListener(final DirectoryFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public boolean onLongClick(final View view) {
        switch (view.getId()) {
            case R.id.list_item_id: {
                if (!DeviceUtils.isTablet(this.fragment.getActivity())) {
                    DirectoryFragment.highlightedEntry = (DirectoryEntry)((View)view.getParent()).getTag();
                    if (this.fragment.adapter != null) {
                        this.fragment.adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returning true consumes the long press for every view, including those the switch
        // ignores.
        return true;
    }
}
