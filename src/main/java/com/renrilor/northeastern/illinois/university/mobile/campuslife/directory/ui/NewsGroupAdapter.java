/*
 * Backs an expandable list whose groups are the keys of a map of entry lists and whose children
 * are the FeedEntry items in each list. The keys are copied and sorted once in the constructor,
 * and every group position indexes into that sorted array for names, counts and children. Each
 * child row shows an image, a description and a posting date, is tagged with its entry, and sends
 * clicks to the owner fragment only when the entry has a link.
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
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * This represents a ListAdapter that places items into
 * sections by date
 *
 */
class NewsGroupAdapter extends BaseExpandableListAdapter {

	final NewsChildFragment owner;
	private Context context;
	private int flags;
	/**
	 * Maps each group key to an ArrayList of FeedEntry; it must not be null, since the constructor
	 * reads its keys.
	 */
	private Map groups = null;
	/**
	 * Sorted copy of the map's keys taken at construction; keys added to the map later are not
	 * shown.
	 */
	private String[] groupKeys = null;
	private LayoutInflater inflater = null;
	
	public NewsGroupAdapter(NewsChildFragment owner, Context context, Map groups, int flags) {
		super();
		this.owner = owner;
		this.context = context;
		this.flags = flags;
		this.groups = groups;
		this.groupKeys = (String[]) groups.keySet().toArray(new String[0]);
		// Keys sort as plain strings, so group order follows the full key text, including the
		// first character that getGroupName drops.
		Arrays.sort(groupKeys);
		this.inflater = (LayoutInflater) this.context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Resets the row to the default news icon first, since a recycled row may still show an
	 * earlier image, then loads the first source present: the image attribute, then an enclosure
	 * whose type contains "image", then the thumbnail attribute.
	 */
	private void bindImage(View view, FeedEntry current) {
		ImageView imageView = (ImageView) view.findViewById(R.id.list_2_image_id);
		imageView.setImageResource(R.drawable.icon_news_item);
		if (!HttpUtil.isBlank(current.getAttribute("image")))
			owner.callback.loadInto(current.getAttribute("image"), imageView);
		else if ((!HttpUtil.isBlank(current.getEnclosureUrl())) && 
					(!HttpUtil.isBlank(current.getEnclosureType())) &&
					current.getEnclosureType().indexOf("image") >= 0)
			owner.callback.loadInto(current.getEnclosureUrl(), imageView);
		else if (!HttpUtil.isBlank(current.getAttribute("thumbnail"))) 
			owner.callback.loadInto(current.getAttribute("thumbnail"), imageView);
	}

	private boolean hasContent(FeedEntry current) {
		return !HttpUtil.isBlank(current.getLink());
	}
	
	private void bindText(View view, FeedEntry current) {
		TextView textView = (TextView) view.findViewById(R.id.list_item_2_text1_id);
		if (!HttpUtil.isBlank(current.getBestDescription())) {
			textView.setText(Html.fromHtml(current.getBestDescription()));
		} else {
			textView.setText("");
		}
		TextView dateView = (TextView) view.findViewById(R.id.list_item_2_text2_1_id);
		dateView.setText(current.getAttribute("formattedDateSince"));
		long postingTime = current.getBestDate();
		// Posts older than seven days (604,800,000 ms) get an absolute "MMM dd, yyyy" date and
		// newer ones a relative time. A posting time of 0 shows the owner's creationTime, but the
		// test still uses 0, so such entries always take the absolute-date branch.
		dateView.setText(postingTime < System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000) ? 
				EventListTask.formatDate("MMM dd, yyyy", postingTime == 0L ? owner.creationTime : postingTime ) :
				EventListTask.formatRelativeTime(context, postingTime == 0L ? owner.creationTime : postingTime , System.currentTimeMillis()));
	}
	
	public FeedEntry getChildItem(int groupPosition, int childPosition) {
		return (FeedEntry) ((ArrayList) groups.get(groupKeys[groupPosition])).get(childPosition);
	}
	
	public String getGroupName(int groupPosition) {
		// Drops the first character of the key, so a key "aNews" shows as "News"; an empty key
		// throws StringIndexOutOfBoundsException.
		String value = groupKeys[groupPosition];
		return value.substring(1, value.length());
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.widget_list_item_2_new, null);
		FeedEntry current = getChildItem(groupPosition, childPosition);
		// A recycled row may have been set up for a linked entry, so rows without a link must hide
		// the arrow and clear the listener.
		if (!hasContent(current)) {
			view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			view.setOnClickListener(null);
		} else {
			view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			view.setOnClickListener(owner);
		}
		bindImage(view, current);
		bindText(view, current);
		// Tagging the row with its entry lets the click handler read the entry from the view
		// alone.
		view.setTag(current);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) groups.get(groupKeys[groupPosition])).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupKeys.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.widget_list_item_text_only, null);
		// The text-only layout's root must be a TextView, because the inflated view is cast
		// straight to one.
		TextView textView = (TextView) view;
		textView.setText(getGroupName(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
