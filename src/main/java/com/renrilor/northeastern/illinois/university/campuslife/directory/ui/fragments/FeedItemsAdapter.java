/*
 * Backs an expandable list with feed entries grouped under string keys: group order is the sorted
 * key order, and each key maps to an ArrayList of FeedEntry children. Child rows show an image
 * taken from the entry's attributes or enclosure, HTML-rendered text and an absolute or relative
 * date. Headers show the key without its first character. The fragment supplies the image loader,
 * the click handler, the details flag and the fallback creation time.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

class FeedItemsAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	/**
	 * Sorted once in the constructor, and every group position indexes this array, so keys added
	 * to the map later are never shown.
	 */
	private String[] groupKeys = null;
	private Map groups = null;
	private LayoutInflater inflater = null;
	final RssFeedChildFragment fragment;
	private int imageResId;

	public FeedItemsAdapter(RssFeedChildFragment f, Context context, Map feedGroups, int imageRes) {
		super();
		fragment = f;
		this.context = context;
		this.imageResId = imageRes;
		groups = feedGroups;
		// Plain String order lets the first character of each key set group order before
		// getGroupTitle strips it; for example, "1Today" sorts before "2Older".
		groupKeys = (String[]) feedGroups.keySet().toArray(new String[0]);
		Arrays.sort(groupKeys);

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private void bindImage(View view, FeedEntry item) {
		ImageView imageView = (ImageView) view.findViewById(R.id.list_2_image_id);
		// The placeholder is set first so that a recycled row does not keep the previous entry's
		// image when no URL is found.
		imageView.setImageResource(imageResId);

		// Tried in order: the image attribute, then an enclosure whose type contains "image", then
		// the thumbnail attribute; only the first non-blank one is loaded.
		if (!HttpUtil.isBlank(item.getAttribute("image"))) {
			fragment.imageHost.loadImage(item.getAttribute("image"), imageView);
		} else if (!HttpUtil.isBlank(item.getEnclosureUrl()) && !HttpUtil.isBlank(item.getEnclosureType()) && item.getEnclosureType().indexOf("image") >= 0) {
			fragment.imageHost.loadImage(item.getEnclosureUrl(), imageView);
		} else if (!HttpUtil.isBlank(item.getAttribute("thumbnail"))) {
			fragment.imageHost.loadImage(item.getAttribute("thumbnail"), imageView);
		}

	}

	private boolean isClickable(FeedEntry entry) {
		// Not clickable when displayDetails is "false" in any case, or when the entry has neither
		// a link nor a description.
		return !(fragment.displayDetails.equalsIgnoreCase("false") || (HttpUtil.isBlank(entry.getLink()) && HttpUtil.isBlank(entry.getDescription())));
	}

	private void bindText(View view, FeedEntry item) {
		TextView titleView = (TextView) view.findViewById(R.id.list_item_2_text1_id);

		if (!HttpUtil.isBlank(item.getBestDescription())) {
			titleView.setText(Html.fromHtml(item.getBestDescription()));
		} else {
			titleView.setText("");
		}
		TextView dateView = (TextView) view.findViewById(R.id.list_item_2_text2_1_id);
		// Both branches below overwrite this text, so the date logic decides what shows.
		dateView.setText(item.getAttribute("formattedDateSince"));
		// Entries older than seven days (604,800,000 ms) get an absolute date, and newer ones get
		// relative time. A zero date is always older, so it prints fragment.createdAt as "MMM dd,
		// yyyy".
		long date = item.getBestDate();
		// 7*24*60*60*1000 is 604,800,000, which fits in an int, so this int arithmetic does not
		// overflow.
		long weekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);

		if (date < weekAgo) {
			dateView.setText(EventListTask.formatDate("MMM dd, yyyy", date == 0 ? fragment.createdAt : date));
		} else {
			dateView.setText(EventListTask.formatRelativeTime(context, (date == 0 ? fragment.createdAt : date), System.currentTimeMillis()));
		}

	}

	public FeedEntry getItem(int group, int child) {
		// Each map value must be an ArrayList of FeedEntry, or this cast throws
		// ClassCastException.
		return (FeedEntry) ((ArrayList) groups.get(groupKeys[group])).get(child);
	}

	public String getGroupTitle(int group) {
		String title = groupKeys[group];

		if (!HttpUtil.isBlank(title)) {
			// Drops the ordering character, so "0Now" becomes "Now" and then a single space, and a
			// one-character key gives an empty title.
			title = title.substring(1, title.length());
			if (title.equalsIgnoreCase("now")) {
				title = (" ");
			}
		}

		return title;
	}

	@Override
	public Object getChild(int group, int child) {
		return getItem(group, child);
	}

	@Override
	public long getChildId(int group, int child) {
		return 0;
	}

	@Override
	public View getChildView(int group, int child, boolean isExpanded, View convertView, ViewGroup parent) {

		View ret = convertView;
		if (ret == null) { // not passed in: need a new one
			ret = inflater.inflate(R.layout.widget_list_item_2_new, null);

		}

		FeedEntry item = getItem(group, child);
		// Both branches set the arrow and the listener, because a recycled row may come from a row
		// of the other kind.
		if (!isClickable(item)) {
			ret.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			ret.setOnClickListener(null);
		} else {
			ret.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			ret.setOnClickListener(fragment);
		}

		bindImage(ret, item);
		bindText(ret, item);
		// Keeps the entry on the row, so whatever receives this view in onClick can reach it.
		ret.setTag(item);
		return ret;
	}

	@Override
	public int getChildrenCount(int group) {
		return ((ArrayList) groups.get(groupKeys[group])).size();
	}

	@Override
	public Object getGroup(int group) {
		return getGroupTitle(group);
	}

	@Override
	public int getGroupCount() {
		return groupKeys.length;
	}

	@Override
	public long getGroupId(int group) {
		return 0;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		View ret = convertView;
		if (ret == null) {
			// The layout's root must be a TextView, because the view is cast to one below.
			ret = inflater.inflate(R.layout.widget_list_item_text_only, null);
		}

		// now get the text and set its value
		TextView textView = (TextView) ret;
		textView.setText(getGroupTitle(group));
		return ret;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return false;
	}
}
