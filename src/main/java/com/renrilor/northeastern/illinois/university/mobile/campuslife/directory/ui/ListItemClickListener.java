/*
 * Handles taps on the two clickable views of a directory list row; both read the DirectoryEntry
 * tagged on the row's parent view. A tap on the item makes that entry AppState.selectedContact. It
 * then asks the fragment's listener to show it, titled by the fragment's category or a default
 * string. A tap on the action view adds or removes the entry from the user's contacts through the
 * listener and confirms this in a timed dialog naming the contact.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;

class ListItemClickListener implements View.OnClickListener
{
    final DirectoryFragment fragment;
    
    ListItemClickListener(final DirectoryFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.list_item_id: {
                DirectoryFragment.highlightedEntry = null;
                AppState.selectedContact = (DirectoryEntry)((View)view.getParent()).getTag();
                ((Integer)((View)view.getParent()).getTag(R.id.COUNTER)).intValue();
                // On phones the adapter is refreshed so the cleared highlight disappears; tablets
                // skip the refresh.
                if (!DeviceUtils.isTablet(this.fragment.getActivity()) && this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
                this.fragment.listener.onMessage((this.fragment.category == null) ? this.fragment.getString(R.string.contact_detail) : this.fragment.category, 0);
                break;
            }
            case R.id.list_action_item_id: {
                final DirectoryEntry entry = (DirectoryEntry)((View)view.getParent()).getTag();
                final String id = entry.getId();
                if (entry != null && !HttpUtil.isBlank(id)) {
                    String string = this.fragment.getString(R.string.directory_mycontacts_added_msg);
                    // Membership is checked before the listener acts. An absent id is reported
                    // with code 0 and the added message, a present one with code 1 and the removed
                    // message.
                    if (!AppState.myContacts.containsKey(id)) {
                        this.fragment.listener.onFailure(entry, 0);
                    }
                    else {
                        string = this.fragment.getString(R.string.directory_mycontacts_removed_msg);
                        this.fragment.listener.onFailure(entry, 1);
                    }
                    DirectoryFragment.highlightedEntry = null;
                    if (this.fragment.adapter != null) {
                        this.fragment.adapter.notifyDataSetChanged();
                    }
                    // The name comes from FullName if set. Otherwise it is the display name plus
                    // the last name when the display name lacks it, or else first and last name
                    // with nulls as empty. Example: display "Ann", last "Lee" gives "Ann Lee";
                    // display "Ann Lee" gives "Ann Lee " with a trailing space.
                    String s = entry.getAttribute("FullName");
                    if (HttpUtil.isBlank(s)) {
                        final String displayName = entry.getDisplayName();
                        if (HttpUtil.isBlank(displayName)) {
                            final String firstName = entry.getFirstName();
                            final String lastName = entry.getLastName();
                            s = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
                        }
                        else {
                            final String lastName = entry.getLastName();
                            s = displayName + " " + (lastName == null || displayName.indexOf(lastName) > -1 ? "" : lastName);
                        }
                    }
                    this.fragment.showTimedDialog(s + " " + string);
                }
                break;
            }
            default:
                break;
        }
    }
}
