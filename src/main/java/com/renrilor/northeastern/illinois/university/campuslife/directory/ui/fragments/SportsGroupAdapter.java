/*
 * Backs an expandable list of feed entries grouped by section label. The constructor takes the
 * map's keys once and sorts them. Group positions index that array, and child positions index the
 * ArrayList stored under each key. Child rows show an image, a title and a date. An entry with a
 * link also shows an arrow and sends row clicks to the fragment, which can read the entry from the
 * view tag.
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

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

class SportsGroupAdapter extends BaseExpandableListAdapter {

	private Map itemsByGroup = null;
	private String[] groupNames = null;
	private LayoutInflater inflater = null;

	final SportsChildFragment fragment;
	private int listMode;
	private Context context;

	public SportsGroupAdapter(SportsChildFragment fragment, Context context, Map itemsByCat,
			int listMode) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.listMode = listMode;
		this.itemsByGroup = itemsByCat;
		// Keys are read only here, so a key added to the map later never appears. Each value must
		// be an ArrayList of FeedEntry.
		groupNames = (String[]) itemsByGroup.keySet().toArray(new String[0]);

		Arrays.sort(groupNames);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private void bindImage(View itemView, FeedEntry item) {
		ImageView iView = (ImageView) itemView
				.findViewById(R.id.list_2_image_id);

		// The default icon is set first, so a recycled row never keeps an earlier entry's picture
		// when this entry has no image source. Sources are tried as image attribute, then an
		// enclosure whose type contains "image", then thumbnail, and only the first non-blank one
		// is loaded.
		iView.setImageResource(R.drawable.icon_sports_item);
		if (!HttpUtil.isBlank(item.getAttribute("image")))
			fragment.imageHost.loadImage(item.getAttribute("image"),
					iView);
		else if ((!HttpUtil.isBlank(item.getEnclosureUrl()))
				&& !HttpUtil.isBlank(item.getEnclosureType())
				&& item.getEnclosureType().indexOf("image") >= 0)
			fragment.imageHost.loadImage(item.getEnclosureUrl(),
					iView);
		else if (!HttpUtil.isBlank(item.getAttribute("thumbnail")))
			fragment.imageHost.loadImage(item.getAttribute("thumbnail"),
					iView);
	}

	private boolean hasDetailLink(FeedEntry item) {

		boolean hasUrl = !HttpUtil.isBlank(item.getLink());
		return hasUrl;
	}

	private void bindText(View vw, FeedEntry item) {
		TextView t = (TextView) vw.findViewById(R.id.list_item_2_text1_id);
		if (!HttpUtil.isBlank(item.getTitle())) {
			t.setText(Html.fromHtml(item.getTitle()));
		} else {
			t.setText("");
		}
		t = (TextView) vw.findViewById(R.id.list_item_2_text2_1_id);
		// t still points to this view, so the text set below replaces this attribute value.
		t.setText(item.getAttribute("formattedDateSince"));
		String txt = null;
		long stamp = item.getTimestamp();
		// 7 days is 604,800,000 ms, which still fits in int. A zero stamp is below the cutoff, so
		// it always gets the absolute date of launchTime.
		if (stamp < (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)) {
			// For example, an entry 10 days old shows a date like "MMM dd, yyyy", and one 2 days
			// old shows relative time.
			txt = EventListTask.formatDate("MMM dd, yyyy",
					(stamp == 0) ? fragment.launchTime : stamp);
		} else {
			txt = EventListTask.formatRelativeTime(context,
					(stamp == 0) ? fragment.launchTime : stamp,
					System.currentTimeMillis());

		}
		t.setText(txt);


	}

	public FeedEntry getItemAt(int groupPostion, int childPosition) {

		return (FeedEntry) ((ArrayList) itemsByGroup.get(groupNames[groupPostion]))
				.get(childPosition);
	}

	public String getGroupName(int groupPosition) {
		String result = groupNames[groupPosition];
		// Drops the first character of the key. Sorting used the full key, so that character
		// decides group order, and a 5-character key shows its last 4. A blank key is returned
		// unchanged.
		if (!HttpUtil.isBlank(result))
			result = result.substring(1, result.length());
		return result;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return getItemAt(groupPosition, childPosition);
	}

	/**
	 * Every child and group id is 0, and hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// this is insignificant;
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View vw = null;
		if (convertView != null)
			vw = convertView;
		else
			vw = inflater.inflate(R.layout.widget_list_item_2_new, null);

		FeedEntry item = getItemAt(groupPosition, childPosition);

		// Both branches reset the arrow and the listener because rows are recycled; otherwise a
		// row reused from a linked entry would keep its click.
		if (!hasDetailLink(item)) {
			vw.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			vw.setOnClickListener(null);
		} else {
			vw.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			vw.setOnClickListener(fragment);
		}

		bindImage(vw, item);
		bindText(vw, item);

		// The fragment, as click listener, can get the entry from this tag.
		vw.setTag(item);

		return vw;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) itemsByGroup.get(groupNames[groupPosition])).size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_list_item_text_only, null);
		}

		// The cast needs the root of widget_list_item_text_only to be a TextView.
		TextView t = (TextView) convertView;
		t.setText(getGroupName(groupPosition));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children are never selectable; taps reach only the row's own click listener.
		return false;
	}

}
