/*
 * Builds directory list rows from the fragment's items list of DirectoryEntry objects. Each row
 * shows a display name, the first organization's title, an optional avatar loaded asynchronously
 * through DirectoryImageTask, and an add or remove action bar for the entry held in the static
 * DirectoryFragment.highlightedEntry. Whether avatars appear is read once from DirectoryScreen
 * when the adapter is built. Each row view is tagged with its entry and, under R.id.COUNTER, with
 * its position.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.DirectoryEntry;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.util.Hashtable;

/**
 * Specialization of ListAdapter used to show directory entries.
 */
class DirectoryListAdapter extends BaseAdapter {

	final DirectoryFragment directoryFragment;
	LayoutInflater inflater;
	View.OnClickListener clickListener;
	View.OnLongClickListener longClickListener;
	private boolean showImages = false;

	public DirectoryListAdapter(DirectoryFragment directoryFragment, LayoutInflater inflater,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener ) {
		this.directoryFragment = directoryFragment;
		this.inflater = inflater;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		// Read only once, here, so a later change to the avatar setting takes effect only in a new
		// adapter.
		this.showImages = DirectoryScreen.isAvatarShown();
	}

	public int getCount() {
		return directoryFragment.items == null ? 0 : directoryFragment.items.size();
	}

	public Object getItem(int position) {
		return directoryFragment.items == null ? null : directoryFragment.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row is first inflated, and recycled rows keep them.
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.widget_directory_list_item, null);
			convertView.findViewById(R.id.list_item_id).setOnClickListener(clickListener);
			convertView.findViewById(R.id.list_item_id).setOnLongClickListener(longClickListener);
			convertView.findViewById(R.id.list_action_item_id).setOnClickListener(clickListener);
		}

		// The image starts hidden on every bind and is shown again only when showImages is on.
		convertView.findViewById(R.id.list_image_id).setVisibility(View.GONE);

		DirectoryEntry entry = (DirectoryEntry) directoryFragment.items.get(position);

        // On phones, while the showInitialAddContact preference is unset, the row being bound
        // becomes the highlighted entry. The preference is then written so that this happens only
        // once.
        if(!DeviceUtils.isTablet(directoryFragment.getActivity())) {
            String initialAddContact = PreferenceStore.getInstance().getString("showInitialAddContact");
            //Show the initial Add to contact screen
            if(initialAddContact == null){
                PreferenceStore.getInstance().putString("showInitialAddContact", "false");
                DirectoryFragment.highlightedEntry = entry;
            }
        }
		TextView text1 = (TextView) convertView.findViewById(R.id.list_item_text1_id);
		// The display name falls back from FullName to nickname plus last name, then to first plus
		// last name. The last name is skipped when the nickname already contains it, so nickname
		// "Sam Lee" with last name "Lee" gives "Sam Lee " with a trailing space.
		String ss = entry.getString("FullName");
		if ( HttpUtil.isBlank(ss) ) {
			ss = entry.getNickname();
			if ( HttpUtil.isBlank(ss) ) {
				String s1 = entry.getFirstName();
				String s2 = entry.getLastName();

				// Null parts become empty strings, so two null names give a single space.
				ss = s1 == null ? "" : s1;
				ss+= " ";
				ss+= s2 == null ? "" : s2;
			} else {
				String s2 = entry.getLastName();
				ss = ss + " " + (s2 == null || ss.indexOf(s2) > -1 ? "" : s2);
			}
		}
		text1.setText(ss);

		TextView text2 = (TextView) convertView.findViewById(R.id.list_item_text2_id);
		text2.setVisibility(View.GONE);

		// Only the first organization is used, and its title is shown only when it is not blank.
		// Otherwise the second line stays hidden.
		Object[] orgs = entry.getArray("organizations");
		if ( orgs != null && orgs.length > 0 ) {
			Hashtable org = (Hashtable) orgs[0];
			if ( org != null ) {
				ss = (String) org.get("title");
				if ( ! HttpUtil.isBlank(ss) ) {
					text2.setText(ss);
					text2.setVisibility(View.VISIBLE);
				}
			}
		}

		// URL of the entry's photo, if any
		Object[] photos = entry.getArray("photos");
		String photoUrl = null;
		if ( photos != null && photos.length > 0 ) {
			Hashtable photo = (Hashtable) photos[0];
			if ( photo != null ) {
				photoUrl = (String) photo.get("value");
			}
		}

		if(showImages) {
			ImageView image = (ImageView) convertView.findViewById(R.id.list_image_id);
			// The placeholder and a null tag are set before any load. DirectoryImageTask then tags
			// the view with its own URL and displays the bitmap only if the tag still matches, so
			// a recycled row does not show an image meant for its previous entry.
			image.setImageResource(R.drawable.avatar);
			image.setTag(null);
			image.setVisibility(View.VISIBLE);

			if ( ! HttpUtil.isBlank(photoUrl) ) {
				// Only URLs that start with http are fetched. The private-directory flag is passed
				// as the task's addReq argument.
				if ( photoUrl.startsWith("http") ) {
					DirectoryImageTask dit = new DirectoryImageTask(directoryFragment.getActivity(),
                            photoUrl, image, DirectoryScreen.privateDirectory, false);
					// Running on the shared thread pool lets several row images load in parallel.
					dit.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
				}
			}
		}

		// The action bar starts hidden and appears only on the row whose uid equals the
		// highlighted entry's uid, ignoring case.
		convertView.findViewById(R.id.list_action_item_id).setVisibility(View.GONE);
		String selectedUID = entry.getUid();
		if(DirectoryFragment.highlightedEntry != null && !HttpUtil.isBlank(DirectoryFragment.highlightedEntry.getUid()) &&
				DirectoryFragment.highlightedEntry.getUid().equalsIgnoreCase(selectedUID)){
			// The bar is green with the add text when the uid is not in AppState.myContacts, and
			// red with the remove text when it is.
			if(!AppState.myContacts.containsKey(selectedUID)){
				//add contact
				convertView.findViewById(R.id.list_action_item_id).setBackgroundColor(Color.parseColor("#8DC429"));
				TextView actionText = (TextView)convertView.findViewById(R.id.list_action_text_id);
				actionText.setText(directoryFragment.getString(R.string.directory_add_mycontacts));
				convertView.findViewById(R.id.list_action_item_id).setVisibility(View.VISIBLE);
			}else{
				//remove contact
				convertView.findViewById(R.id.list_action_item_id).setBackgroundColor(Color.parseColor("#B92B31"));
				TextView actionText = (TextView)convertView.findViewById(R.id.list_action_text_id);
				actionText.setText(directoryFragment.getString(R.string.directory_remove_mycontacts));
				convertView.findViewById(R.id.list_action_item_id).setVisibility(View.VISIBLE);
			}
		}

		convertView.setTag(entry);
		// The position is stored under R.id.COUNTER next to the entry tag.
		convertView.setTag(R.id.COUNTER, Integer.valueOf(position));

		return convertView;
	}


}
