package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;

// Internal class to handle taps on the contact details list or action button.
// Converts the normal list action to our "MyContacts" ListView selector
class ContactClickListener implements View.OnClickListener {
    final MyContactsDirectoryFragment fragment;

    ContactClickListener(MyContactsDirectoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Both ids read the entry from the parent row's tag, which ContactListAdapter.getView sets
        // on each bind.
        switch (view.getId()) {
            case R.id.list_item_id:
                // In the event of a single click, clear any contact showing
                // the remove action.
                MyContactsDirectoryFragment.contact = null;

                // The selected contact is shared through AppState, not passed to the listener.
                AppState.selectedContact = (DirectoryEntry) ((View) view.getParent()).getTag();
                // Account for smaller screens where you want a list view to
                // more nicely
                // load new data on the screen
                int position = ((Integer) ((View) view.getParent()).getTag(R.id.COUNTER)).intValue();
                // Small screens rebind the list so the cleared remove action disappears; large
                // screens mark the tapped row checked instead.
                if (!DeviceUtils.isTablet(this.fragment.getActivity())) {
                    if (this.fragment.adapter != null) {
                        this.fragment.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.fragment.getListView().setItemChecked(position, true);
                }

                String title = AppState.selectedContact.getString("category");
                // No search type means the My Contacts view, which always uses the contact-detail
                // title.
                if (this.fragment.searchType == null) {
                    // set to my contacts title
                    title = this.fragment.getString(R.string.contact_detail);
                } else if (this.fragment.getString(R.string.directory_primary_advisor_label).equalsIgnoreCase(title)) {
                    // set to primary advisor title
                    title = this.fragment.getString(R.string.directory_primary_advisor_label);
                }
                this.fragment.listener.onMessage(title, 1);
                break;
            case R.id.list_action_item_id:
                // This id is the remove action shown on a long-pressed row.
                DirectoryEntry entry = (DirectoryEntry) ((View) view.getParent()).getTag();

                // Notify the listener if the contact is in the contact cache.
                String emailAddress = entry.getEmail();
                // The listener is called only when the contact is already saved in myContacts.
                if (entry != null && !HttpUtil.isBlank(emailAddress) && AppState.myContacts.containsKey(entry.getKey()))
                    this.fragment.listener.onFailure(entry, 1);

                // Account for removed contact by resetting static contact and
                // list data adapter
                MyContactsDirectoryFragment.contact = null;
                if (this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }

                // Name fallback: FullName, then formatted name plus family name unless it already
                // contains it, then given plus family. Example: formatted "Ann Lee" with family
                // "Lee" gives "Ann Lee " with a trailing space.
                String name = entry.getString("FullName");

                if (HttpUtil.isBlank(name)) {
                    String lastName = entry.getFormattedName();
                    if (HttpUtil.isBlank(lastName)) {
                        String firstName = entry.getGivenName();
                        String middle = entry.getFamilyName();
                        if (firstName == null)
                            firstName = "";
                        if (middle == null)
                            middle = "";
                        name = firstName + " " + middle;
                    } else {
                        String middleName = entry.getFamilyName();
                        if (middleName == null || lastName.indexOf(middleName) > -1)
                            middleName = "";
                        name = lastName + " " + middleName;
                    }
                }

                // Post a Progress Dialog for removal
                this.fragment.showProgress(name + " " + this.fragment.getString(R.string.directory_mycontacts_removed_msg));

                break;
        }
    }
}
