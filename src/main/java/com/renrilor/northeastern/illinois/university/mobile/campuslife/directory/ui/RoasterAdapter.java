/*
 * Supplies ListView rows for the directory entries held in the owning fragment's items list.
 * getView builds a display name, a sub-label (the faculty string or the first organization's
 * title), an optional avatar loaded in the background and, only for the entry matching
 * RoasterFragment.currentRoster, an add or remove My Contacts action. Each row is tagged with its
 * entry and position, which RoasterClickListener reads back. Whether avatars show is read once, at
 * construction, from CoursesDetailScreen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.util.Hashtable;

class RoasterAdapter extends BaseAdapter {
    final RoasterFragment fragment;
    LayoutInflater inflater;
    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;
    /**
     * Fixed when the adapter is built; a later change to the avatar setting needs a new adapter.
     */
    private boolean showAvatars = false;


    /**
     * Adapter constructor
     *
     * @param fragment      that owns the list
     * @param layoutInflate to use for creating resource XML
     */
    public RoasterAdapter(RoasterFragment fragment, LayoutInflater layoutInflate,
                          View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.fragment = fragment;
        inflater = layoutInflate;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        showAvatars = CoursesDetailScreen.isAvatarShown();
    }


    public int getCount() {
        // A null items list counts as empty.
        return fragment.items == null ? 0 : fragment.items.size();
    }


    public Object getItem(int index) {
        return fragment.items == null ? null : fragment.items.get(index);
    }


    public long getItemId(int index) {
        return index;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Listeners are attached only on inflation: the item area gets click and long click, and
        // the action area gets click. Recycled rows keep them.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.widget_directory_list_item, null);
            rowView.findViewById(R.id.list_item_id).setOnClickListener(clickListener);
            rowView.findViewById(R.id.list_item_id).setOnLongClickListener(longClickListener);
            rowView.findViewById(R.id.list_action_item_id).setOnClickListener(clickListener);
        }

        // Assumes items is non-null and position lies within it.
        DirectoryEntry entry = (DirectoryEntry) fragment.items.get(position);

        TextView name = (TextView) rowView.findViewById(R.id.list_item_text1_id);
        String text = entry.getString("FullName");

        // The name falls back from FullName, to nickname plus last name, to first plus last name.
        // For example, nickname "K. Vale" with last name "Vale" gives "K. Vale " because the last
        // name is already contained; nickname "K." gives "K. Vale"; with no names at all the text
        // is a single space.
        if (HttpUtil.isBlank(text)) {
            text = entry.getNickname();

            if (HttpUtil.isBlank(text)) {
                String first = entry.getFirstName();
                String last = entry.getLastName();
                first = first == null ? "" : first;
                last = last == null ? "" : last;
                text = first + " " + last;
            } else {
                String last = entry.getLastName();
                last = last == null || text.indexOf(last) > -1 ? "" : last;
                text = text + " " + last;
            }
        }

        name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        name.setText(text);

        TextView subLabel = (TextView) rowView.findViewById(R.id.list_item_text2_id);
        // Hidden first, so recycled rows don't keep an old label.
        subLabel.setVisibility(View.GONE);
        String faculty = entry.getString("isFaculty");

        // isFaculty must equal "true", ignoring case; then the faculty string is shown and
        // organizations are ignored.
        if (!HttpUtil.isBlank(faculty) && "true".equalsIgnoreCase(faculty)) {
            subLabel.setText(fragment.getString(R.string.faculty_string));
            subLabel.setVisibility(View.VISIBLE);
        } else {
            Object[] organizations = entry.getArray("organizations");

            if (organizations != null && organizations.length > 0) {
                // Only the first organization's title is used.
                Hashtable org = (Hashtable) organizations[0];
                if (org != null) {
                    String title = (String) org.get("title");

                    if (!HttpUtil.isBlank(title)) {
                        subLabel.setText(title);
                        subLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        ImageView avatarImage = (ImageView) rowView.findViewById(R.id.list_image_id);

        if (showAvatars) {
            // The default avatar is set before loading, so a recycled row doesn't show the
            // previous entry's photo while the new one loads.
            avatarImage.setImageResource(R.drawable.avatar);
            avatarImage.setVisibility(View.VISIBLE);
            String url = null;
            Object[] photos = entry.getArray("photos");
            if (photos != null && photos.length > 0) {
                Hashtable data = (Hashtable) photos[0];
                if (data != null) {
                    url = (String) data.get("value");
                }
            }

            // Only a url starting with "http" starts a load. Each getView call for such an entry
            // starts a new AvatarLoadTask on the shared thread pool.
            if (!HttpUtil.isBlank(url) && url.startsWith("http")) {
                new AvatarLoadTask(fragment.getActivity(), url, avatarImage, fragment.isPrivate, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }

        } else {
            avatarImage.setVisibility(View.GONE);
        }


        // Hidden by default; shown only for the entry whose id matches currentRoster's, ignoring
        // case.
        rowView.findViewById(R.id.list_action_item_id).setVisibility(View.GONE);
        String id = entry.getId();
        if (RoasterFragment.currentRoster != null && RoasterFragment.currentRoster.getId().equalsIgnoreCase(id)) {
            // The add colour and label are used when the id isn't in AppState.myContacts, and the
            // remove colour and label otherwise.
            if (!AppState.myContacts.containsKey(id)) {
                rowView.findViewById(R.id.list_action_item_id).setBackgroundColor(Color.parseColor("#8DC429"));
                ((TextView) rowView.findViewById(R.id.list_action_text_id)).setText(fragment.getString(R.string.directory_add_mycontacts));
                rowView.findViewById(R.id.list_action_item_id).setVisibility(View.VISIBLE);
            } else {
                rowView.findViewById(R.id.list_action_item_id).setBackgroundColor(Color.parseColor("#B92B31"));
                ((TextView) rowView.findViewById(R.id.list_action_text_id)).setText(fragment.getString(R.string.directory_remove_mycontacts));
                rowView.findViewById(R.id.list_action_item_id).setVisibility(View.VISIBLE);
            }
        }

        rowView.setTag(entry);
        // The position is stored under the COUNTER key, alongside the plain entry tag.
        rowView.setTag(R.id.COUNTER, position);
        return rowView;
    }


}
