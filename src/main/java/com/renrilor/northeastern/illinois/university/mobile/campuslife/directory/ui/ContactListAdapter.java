/*
 * Turns the shared AppState.myContacts map into the sorted rows of the MyContacts list.
 * notifyDataSetChanged rebuilds filteredContacts from the map's values. With no query and no
 * searchType it keeps every contact; otherwise it keeps advisors and contacts in
 * AppState.selectedScope (all of them when no scope is set) whose name contains the fragment's
 * query, then sorts with DisplayNameComparator. getView draws one filtered entry with a name, a
 * role line, an optional avatar and a remove action. It tags the row with the entry and its
 * position, which the click listeners read back through the parent view.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DisplayNameComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

// Internal class to handle the display of data in the MyContacts Fragment
class ContactListAdapter extends BaseAdapter {

    /**
     * Read once in the constructor, so a later change to DirectoryScreen.isAvatarShown() only
     * takes effect in a new adapter.
     */
    private boolean showAvatars = false;

    LayoutInflater inflater;
    View.OnClickListener clickListener;
    /**
     * A snapshot of the map's values at the last refresh; filteredContacts, not this, is what the
     * list shows.
     */
    private DirectoryEntry[] allContacts;
    View.OnLongClickListener longClickListener;
    final MyContactsDirectoryFragment fragment;
    private DirectoryEntry[] filteredContacts;

    public ContactListAdapter(MyContactsDirectoryFragment fragment, LayoutInflater inflater, View.OnClickListener clickListener,
                       View.OnLongClickListener longClickListener) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        showAvatars = DirectoryScreen.isAvatarShown();
    }

    @Override
    public int getCount() {
        // filteredContacts stays null until the first notifyDataSetChanged, so the list reports
        // zero rows before that.
        return this.filteredContacts == null ? 0 : this.filteredContacts.length;
    }

    @Override
    public Object getItem(int position) {
        // On an empty array this returns null instead of throwing, so a request for position 0, as
        // ContactSearchTask.showResults makes, yields null.
        return this.filteredContacts == null ? null
                : (this.filteredContacts.length == 0 ? null : this.filteredContacts[position]);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow the sorted order of the latest refresh.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Listeners are attached only to freshly inflated rows; recycled rows keep theirs. The row
        // body and the action button share one click listener, which branches on the view id.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.widget_directory_list_item, null);
            view.findViewById(R.id.list_item_id).setOnClickListener(this.clickListener);
            view.findViewById(R.id.list_item_id).setOnLongClickListener(this.longClickListener);
            view.findViewById(R.id.list_action_item_id).setOnClickListener(this.clickListener);

        }

        // The avatar is hidden on every bind because a recycled row may still show one; it is
        // shown again below only when showAvatars is set.
        view.findViewById(R.id.list_image_id).setVisibility(TextView.GONE);
        DirectoryEntry entry = this.filteredContacts[position];

        TextView name = (TextView) view.findViewById(R.id.list_item_text1_id);
        String fullName = entry.getString("FullName");
        // Name fallback: FullName, else the formatted name plus the family name, else given plus
        // family name. For example, formatted "Ann" and family "Lee" gives "Ann Lee", while
        // formatted "Lee, Ann" gives "Lee, Ann " because "Lee" is already contained.
        if (HttpUtil.isBlank(fullName)) {
            String lastName = entry.getFormattedName();
            if (HttpUtil.isBlank(lastName)) {
                String lastNameToDisplay = entry.getGivenName();
                String middleName = entry.getFamilyName();

                // Null parts become empty, so a missing given name with family "Lee" gives " Lee"
                // rather than "null Lee".
                if (lastNameToDisplay == null) {
                    lastNameToDisplay = "";
                }
                if (middleName == null) {
                    middleName = "";
                }

                fullName = lastNameToDisplay + " " + middleName;
            } else {
                String middleName = entry.getFamilyName();
                if (middleName == null || (lastName.indexOf(middleName) > -1)) {
                    middleName = "";
                }
                fullName = lastName + " " + middleName;
            }
        }
        name.setText(fullName);

        TextView role = (TextView) view.findViewById(R.id.list_item_text2_id);
        // The role line is hidden by default so that a recycled row does not keep stale text.
        role.setVisibility(TextView.GONE);
        String category = entry.getString("category");

        // Advisor categories are shown as the role. Any other contact shows the title of its first
        // organization instead, if that title is not blank.
        if (!HttpUtil.isBlank(category)
                && (category.equalsIgnoreCase(this.fragment.getString(R.string.directory_primary_advisor_label)) || category
                .equalsIgnoreCase(this.fragment.getString(R.string.directory_advisor_label)))) {
            role.setText(category);
            role.setVisibility(TextView.VISIBLE);
        } else {
            Object[] organizations = entry.getArray("organizations");

            if (organizations != null && organizations.length > 0) {
                Hashtable organization = (Hashtable) organizations[0];
                if (organization != null) {
                    String title = (String) organization.get("title");
                    if (!HttpUtil.isBlank(title)) {
                        role.setText(title);
                        role.setVisibility(TextView.VISIBLE);
                    }
                }
            }
        }

        // Only the first photo's "value" is used as the avatar URL.
        Object[] photos = entry.getArray("photos");
        String profileUrl = null;

        if (photos != null && photos.length > 0) {
            Hashtable firstPhoto = (Hashtable) photos[0];
            if (firstPhoto != null) {
                profileUrl = (String) firstPhoto.get("value");
            }
        }

        if (this.showAvatars) {
            final ImageView avatar = (ImageView) view.findViewById(R.id.list_image_id);
            // The placeholder is set at once. AvatarLoadTask tags the view with the URL and only
            // shows a bitmap whose URL still matches the tag, so a late load for a recycled row is
            // not shown.
            avatar.setImageResource(R.drawable.avatar);
            avatar.setVisibility(View.VISIBLE);
            // The prefix test accepts both http and https URLs.
            if (!HttpUtil.isBlank(profileUrl) && profileUrl.startsWith("http")) {
                ImageLoadTask task = new AvatarLoadTask(this.fragment.getActivity(), profileUrl, avatar,
                        DirectoryScreen.privateDirectory, false);

                // Loads run on the shared thread pool, so many rows fetch at the same time. The
                // auth flag comes from DirectoryScreen.privateDirectory.
                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }
        }

        // The remove action is shown only on the row whose email matches, case-insensitively, the
        // contact stored in MyContactsDirectoryFragment.contact by a long press. It is never shown
        // for advisor categories.
        view.findViewById(R.id.list_action_item_id).setVisibility(View.GONE);
        // TODO add saved constant values for category tags.
        if (MyContactsDirectoryFragment.contact != null
                && MyContactsDirectoryFragment.contact.getEmail().equalsIgnoreCase(entry.getEmail())
                && (!this.fragment.getString(R.string.directory_primary_advisor_label).equalsIgnoreCase(category))
                && (!this.fragment.getString(R.string.directory_advisor_label).equalsIgnoreCase(category))) {

            view.findViewById(R.id.list_action_item_id).setBackgroundColor(Color.parseColor("#B92B31"));
            ((TextView) view.findViewById(R.id.list_action_text_id)).setText(this.fragment
                    .getString(R.string.directory_remove_mycontacts));
            view.findViewById(R.id.list_action_item_id).setVisibility(View.VISIBLE);
        }
        // ContactClickListener reads these two tags from the parent of the tapped view to find the
        // entry and its position.
        view.setTag(entry);
        view.setTag(R.id.COUNTER, Integer.valueOf(position));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {

        // The list is rebuilt from AppState.myContacts on every call, so entries that
        // ContactSearchTask.fetchContacts merges into the map appear only after this runs.
        allContacts = (DirectoryEntry[]) AppState.myContacts.values().toArray(new DirectoryEntry[0]);
        if (allContacts != null && allContacts.length > 0) {
            if (HttpUtil.isBlank(this.fragment.query) && HttpUtil.isBlank(this.fragment.searchType)) {
                this.filteredContacts = new DirectoryEntry[this.allContacts.length];
                // The values are copied into a new array before sorting.
                System.arraycopy(this.allContacts, 0, this.filteredContacts, 0, this.allContacts.length);
                // Sort contacts alphabetically
                Arrays.sort(this.filteredContacts, new DisplayNameComparator());

            } else {
                List list = new ArrayList();

                for (DirectoryEntry entry : allContacts) {
                    // The filter matches on the formatted name, or on given plus family name, and
                    // does not consult FullName as getView does.
                    String fullName = entry.getFormattedName();
                    String category = entry.getString("category");

                    // Keep advisors and contacts of the selected category (all
                    // contacts when no category is selected), then filter them
                    // by the search query.
                    if (HttpUtil.isBlank(AppState.selectedScope)
                            || this.fragment.getString(R.string.directory_primary_advisor_label)
                            .equalsIgnoreCase(category)
                            || this.fragment.getString(R.string.directory_advisor_label)
                            .equalsIgnoreCase(category)
                            || (!HttpUtil.isBlank(AppState.selectedScope) && AppState.selectedScope
                            .equalsIgnoreCase(category))) {

                        if (HttpUtil.isBlank(fullName)) {
                            String lastName = entry.getGivenName();
                            String middleName = entry.getFamilyName();
                            if (lastName == null)
                                lastName = "";
                            if (middleName == null)
                                middleName = "";
                            fullName = lastName + " " + middleName;
                        }

                        // Only the contact's name is lowercased before the substring test, so the
                        // query "ann" matches "Ann Lee".
                        if (HttpUtil.isBlank(this.fragment.query)
                                || (!HttpUtil.isBlank(this.fragment.query) && !HttpUtil.isBlank(fullName) && fullName
                                .toLowerCase().indexOf(this.fragment.query) >= 0)) {
                            list.add(entry);
                        }
                    }
                }
                this.filteredContacts = (DirectoryEntry[]) list.toArray(new DirectoryEntry[0]);
                // An empty filter result switches the empty-view text to the no-results message.
                if (this.filteredContacts.length == 0) {
                    this.fragment.setEmptyText(this.fragment.getString(R.string.no_search_results_directory));
                }
                // Sort contacts alphabetically
                Arrays.sort(this.filteredContacts, new DisplayNameComparator());

            }
        } else {
            List list = new ArrayList();

            // Both arrays are reset to empty so that getCount and getView see no rows.
            allContacts = (DirectoryEntry[]) list.toArray(new DirectoryEntry[0]);
            filteredContacts = (DirectoryEntry[]) list.toArray(new DirectoryEntry[0]);

            // The message depends on whether the map itself is empty.
            if (AppState.myContacts.isEmpty()) {
                this.fragment.setEmptyText(this.fragment.getString(R.string.directory_mycontacts_empty_msg));
            } else {
                this.fragment.setEmptyText(this.fragment.getString(R.string.no_search_results_directory));
            }
        }

        // Observers are notified only after both arrays are rebuilt, so the ListView reads the new
        // data.
        super.notifyDataSetChanged();
    }
}
