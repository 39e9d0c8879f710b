package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DirectoryEntry;

// Internal class to handle the transformation of the contact details list core
// to a "MyContacts style" ListView selector.
class ContactLongClickListener implements View.OnLongClickListener {
    final MyContactsDirectoryFragment fragment;

    ContactLongClickListener(MyContactsDirectoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the row body reacts; any other view id still returns true below.
        switch (view.getId()) {
            case R.id.list_item_id:
                // On small screens, a long press marks this contact in the shared static field,
                // and the adapter then shows the remove action on its row.
                if (!DeviceUtils.isTablet(this.fragment.getActivity())) {
                    // Save the contact for later
                    MyContactsDirectoryFragment.contact = (DirectoryEntry) ((View) view.getParent()).getTag();
                    // If this isn't a large layout size, refresh the data on this screen.
                    if (this.fragment.adapter != null) {
                        this.fragment.adapter.notifyDataSetChanged();
                    }

                }
                break;
        }

        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }
}
