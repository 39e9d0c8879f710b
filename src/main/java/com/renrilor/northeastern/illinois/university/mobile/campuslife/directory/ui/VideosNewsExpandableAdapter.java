/*
 * Expandable list adapter over a map from group name to a list of FeedEntry items, as built by the
 * fragment's groupByDate. The constructor copies the map keys into an array sorted in String
 * order, and every position lookup goes through that array. Group headers show the key without its
 * first character. Each child row shows an image, the entry's description rendered from HTML, and
 * either a full date or a relative time. Rows with a link get an arrow and the fragment as click
 * listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Adapter for feed items grouped in an expandable list view.
 *
 */
class VideosNewsExpandableAdapter extends BaseExpandableListAdapter {

    final VideosNewsChildFragment fragment;

    private Map itemsByGroup = null;
    private String[] groupNames = null;
    private LayoutInflater inflater = null;
    private Context context;

    private int listMode;

    public VideosNewsExpandableAdapter(VideosNewsChildFragment owner, Context ctx, Map itemsByGroup, int listMode) {
        context = ctx;
        fragment=owner;
        this.listMode = listMode;
        this.itemsByGroup = itemsByGroup;
        // Every key must be a String; a key of any other type fails the cast below with a
        // ClassCastException.
        Object[] names = itemsByGroup.keySet().toArray();
        groupNames = new String[names.length];
        for (int i = 0; i < groupNames.length; i++) {
            groupNames[i] = (String) names[i];
        }
        // Plain String order decides group order: keys b and a are shown as a, then b.
        Arrays.sort(this.groupNames);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private void bindImage(View view, FeedEntry item) {

        ImageView imageView = (ImageView) view.findViewById(R.id.list_2_image_id);
        // The default icon is set first, so a reused row does not keep an earlier item's image
        // while a new one loads or when none is found.
        imageView.setImageResource(R.drawable.icon_videos_item);

        // a feed image comes first
        if(! HttpUtil.isBlank(item.getAttribute("image"))) {
            // Unlike CourseItemAdapter, any non-blank image attribute is accepted here, with no
            // check for an http prefix. Only the first matching source in the chain is loaded.
            fragment.imageLoader.loadImage(item.getAttribute("image"), imageView);
        }
        // if nothing there, try an image enclosure:
        else if (! HttpUtil.isBlank(item.getEnclosureUrl())
                && ! HttpUtil.isBlank(item.getEnclosureType()) && item.getEnclosureType().indexOf("image") >= 0) {
            fragment.imageLoader.loadImage(item.getEnclosureUrl(), imageView);
        }
        // then the thumbnail
        else if (! HttpUtil.isBlank(item.getAttribute("thumbnail"))) {
            {
                fragment.imageLoader.loadImage(item.getAttribute("thumbnail"), imageView);
            }
        }
    }

    private boolean hasDetailUrl(FeedEntry item) {
        // A row counts as clickable only when its entry has a non-blank link.
        return ! HttpUtil.isBlank(item.getLink());
    }

    private void bindText(View view, FeedEntry item) {

        TextView titleView = (TextView) view.findViewById(R.id.list_item_2_text1_id);
        if (! HttpUtil.isBlank(item.getBestDescription())) {
            // The description is parsed as HTML, so markup in feed text shows as styled text
            // rather than raw tags. A blank description clears any text left on a reused view.
            titleView.setText(Html.fromHtml(item.getBestDescription()));
        } else {
            titleView.setText("");
        }

        TextView dateView = (TextView) view.findViewById(R.id.list_item_2_text2_1_id);

        long eventTime = item.getBestDate();

        String dateStr = "";
        // Entries older than seven days (7*24*60*60*1000 = 604800000 ms) get a full date, and
        // newer ones get a relative time. A zero time always takes the first branch and shows
        // fragment.createdTime instead.
        if (eventTime < System.currentTimeMillis() - 7L*24L*60L*60L*1000) {             // > week ago
            dateStr = EventListTask.formatDate("MMM dd, yyyy", eventTime == 0 ? fragment.createdTime : eventTime);
        }
        else {
            dateStr = EventListTask.formatRelativeTime(context, eventTime == 0 ?
                    fragment.createdTime : eventTime, System.currentTimeMillis());

        }
        dateView.setText(dateStr);

    }

    public FeedEntry getChildItem(int groupPosition, int childPosition) {
		// The group is looked up through the sorted name array, and each map value must be an
		// ArrayList or the cast fails.
		ArrayList group = (ArrayList) itemsByGroup.get(groupNames[groupPosition]);
		FeedEntry infoItem = (FeedEntry) group.get(childPosition);
		return infoItem;
	}

	/**
	 * Gets the name of the group.
	 * 
	 * @param groupPosition
	 * @return string
	 */
	public String getGroupName(int groupPosition) {
		String name = groupNames[groupPosition];
        // The first character of the key is dropped for display, so a key of 1Today shows Today. A
        // blank name is returned as it is.
        return HttpUtil.isBlank(name) ? name : name.substring(1, name.length());
	}

	@Override
    public Object getChild(int groupPosition, int childPosition) {

        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Every child id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

            view = inflater.inflate(R.layout.widget_list_item_2_new, null);
        }

        final FeedEntry item = getChildItem(groupPosition, childPosition);

        // without a detail link, hide the arrow and disable clicks
        if (! hasDetailUrl(item)) {

            // INVISIBLE keeps the arrow's space, so the text stays aligned across rows. Setting a
            // null listener also removes one left on a reused view.
            view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);


        }else{
            view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

            // The fragment handles the click and can read the FeedEntry from the view tag set
            // below.
            view.setOnClickListener(fragment);

        }

        bindImage(view, item);

        bindText(view, item);

        view.setTag(item);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList group = (ArrayList) itemsByGroup.get(groupNames[groupPosition]);
        // The child count comes from the size of the same sorted group list that getChildItem
        // indexes.
        return group.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return getGroupName(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groupNames.length;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.widget_list_item_text_only, null);
            }

            final String groupTitle = getGroupName(groupPosition);
            // The root of the group layout must itself be a TextView, because the whole view is
            // cast.
            TextView titleView = (TextView) view;
            titleView.setText(groupTitle);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means the list reports no child clicks; taps reach only the row
        // listeners set in getChildView.
        return false;
    }
}
