/*
 * Handles taps on directory rows built by RoasterAdapter, reading the DirectoryEntry from the tag
 * of the tapped view's parent. A tap on the item area clears the roster selection, stores the
 * entry as AppState.selectedContact and passes it to the fragment's listener. A tap on the action
 * area sends the entry to the listener's onError with 0 if it isn't in AppState.myContacts, or 1
 * if it is. It then refreshes the list and shows a status message naming the contact.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class RoasterClickListener implements View.OnClickListener {
	final RoasterFragment fragment;


	/**
	 * Constructor to set the parent
	 * 
	 * @param fragment
	 *          instance that created the listener
	 */
	RoasterClickListener(RoasterFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		String name;

		switch (viewId) {
			case R.id.list_item_id :
				RoasterFragment.currentRoster = null;

				// Relies on the item area being a direct child of the row view that the adapter
				// tagged.
				AppState.selectedContact = (DirectoryEntry) ((View) v.getParent()).getTag();

				// On non-tablets the list is redrawn right away, so the action area tied to the
				// cleared currentRoster disappears.
				if (!DeviceUtils.isTablet(fragment.getActivity())) {
					if (fragment.adapter != null) {
						fragment.adapter.notifyDataSetChanged();
					}
				}

				// The host opens the roster contact detail (caller 0) for AppState.selectedContact.
				fragment.listener.onWarning(AppState.selectedContact, 0);

				break;

			case R.id.list_action_item_id :
				DirectoryEntry details = (DirectoryEntry) ((View) v.getParent()).getTag();
				String id = details.getId();
				if (details != null && !HttpUtil.isBlank(id)) {
					String status = fragment.getString(R.string.directory_mycontacts_added_msg);

					if (!AppState.myContacts.containsKey(id)) {
						fragment.listener.onError(details, 0);
					} else {
						status = fragment.getString(R.string.directory_mycontacts_removed_msg);
						fragment.listener.onError(details, 1);
					}

					// Clearing currentRoster before notifying hides the action area on the next
					// draw.
					RoasterFragment.currentRoster = null;

					// refresh the current list
					if (fragment.adapter != null) {
						fragment.adapter.notifyDataSetChanged();
					}

					// Show a pop up for the user saying that contact is
					// added/removed to/from MyContacts
					name = details.getString("FullName");

					if (HttpUtil.isBlank(name)) {
						name = details.getNickname();

						if (HttpUtil.isBlank(name)) {
							String first = details.getFirstName();
							String last = details.getLastName();
							first = first == null ? "" : first;
							last = last == null ? "" : last;
							name = first + " " + last;
						} else {
							String last = details.getLastName();
							last = last == null || name.indexOf(last) > -1 ? "" : last;
							name = name + " " + last;
						}
					}

					// For example, a contact shown as "K. Vale" gives "K. Vale", a space, then the
					// added or removed message.
					name = name + " " + status;
					fragment.showLoading(name);
				}

				break;

		}

	}

}
