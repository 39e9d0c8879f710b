package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;

import java.util.Arrays;

/**
 * Expandable adapter with a single "All" group. Sports entries accumulate through appendItems, are
 * shown in the sports module's sortType order, and are capped by the item limit.
 */
class SportsExpandableAdapter extends BaseExpandableListAdapter {
	final DashboardSportsFragment dashboardSportsFragment;

	private FeedEntry[] allItems;
	private FeedEntry[] visibleItems;
	private String[] groups = null;

	private LayoutInflater inflater = null;
	private Context context;
	private int columnCount;

	public SportsExpandableAdapter(
			DashboardSportsFragment dashboardSportsFragment,
			Context context, int cols) {
		super();
		this.dashboardSportsFragment = dashboardSportsFragment;
		this.context = context;
		this.columnCount = cols;
		this.allItems = new FeedEntry[0];
		this.visibleItems = new FeedEntry[0];
		this.groups = new String[] { "All" };

		// Create a layout inflater for our own use
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The default icon is set first so that a reused row never keeps an earlier item's picture.
	 * After that: the "image" field, then an enclosure whose type contains "image", then
	 * "thumbnail".
	 */
	private void bindImage(View view, FeedEntry item) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.list_2_image_id);

		imageView.setImageResource(R.drawable.icon_sports_item);

		if (!HttpUtil.isBlank(item.getString("image"))) {
			dashboardSportsFragment.imageCallback.loadImage(
					item.getString("image"),
					imageView);
		} else {
			if ((!HttpUtil.isBlank(item.getEnclosureUrl()))
					&& (!HttpUtil.isBlank(item.getEnclosureType()))
					&& item.getEnclosureType().indexOf("image") >= 0) {
				dashboardSportsFragment.imageCallback
						.loadImage(item.getEnclosureUrl(),
								imageView);
			} else if (!HttpUtil.isBlank(item.getString("thumbnail"))) {
				dashboardSportsFragment.imageCallback.loadImage(
						item.getString("thumbnail"),
						imageView);
			}
		}
	}

	private boolean hasLink(FeedEntry item) {
		return !HttpUtil.isBlank(item.getLink());
	}

	private void bindText(View view, FeedEntry item) {
		TextView tvBestDesc = (TextView) view
				.findViewById(R.id.list_item_2_text1_id);

		if (!HttpUtil.isBlank(item.getBestDescription())) {
			tvBestDesc.setText(Html.fromHtml(item
					.getBestDescription()));
		} else {
			tvBestDesc.setText("");
		}

		TextView tvDate = (TextView) view
				.findViewById(R.id.list_item_2_text2_1_id);

		tvDate.setText(item.getString("formattedDateSince"));

		long itemDate = item.getBestDate();
		// Items older than 7 days (604,800,000 ms) show as e.g. "Mar 07, 2024", newer ones as
		// relative time. In both cases a date of 0 is replaced by the fragment's createdAt.
		tvDate.setText((itemDate < (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7)) ? EventListTask
				.formatDate(
						"MMM dd, yyyy",
						(itemDate == 0l) ? this.dashboardSportsFragment.createdAt
								: itemDate)
				: EventListTask.formatRelativeTime(
						this.context,
						(itemDate == 0l) ? this.dashboardSportsFragment.createdAt
								: itemDate, System.currentTimeMillis()));
	}

	/**
	 * group is ignored because there is only one.
	 */
	public int getItemCount(int group) {
		return this.visibleItems.length;
	}

	public FeedEntry getChildItem(int groupPosition, int childPosition) {
		return this.visibleItems[childPosition];
	}

	/**
	 * Builds a new array of old items followed by new ones, e.g. 3 + 2 gives 5, then re-sorts all
	 * of them. items must be non-null, and duplicates are kept.
	 */
	public void appendItems(FeedEntry[] items) {

		// Save the items
		FeedEntry[] oldArray = this.allItems;
		int oldLength = oldArray.length;
		int newLength = items.length;
		FeedEntry[] resultArray = new FeedEntry[oldLength + newLength];
		System.arraycopy(oldArray, 0, resultArray, 0, oldLength);
		System.arraycopy(items, 0, resultArray, oldLength, newLength);
		this.allItems = resultArray;

		// Set the array representation of the visible items.
		this.visibleItems = this.allItems;

		if (this.allItems != null) {

			// Sort the fetched items by date.
			sortItems(this.allItems);

			this.notifyDataSetChanged();
		}
	}

	public String getGroupTitle(int i) {
		return (this.groups != null && this.groups.length > i) ? this.groups[i]
				: "";
	}

	/**
	 * Sorts the array in place by the module's sortType. ContentLookup.sportsNewsModule and
	 * its config must be non-null.
	 */
	public void sortItems(FeedEntry[] items) {

		ConfigNode config = ContentLookup.sportsNewsModule.getConfig();
		String sortType = config.getValue("sortType");

		if ("Newest to Oldest".equalsIgnoreCase(sortType)) {
			Arrays.sort(items, new DateTitleComparator());
		} else if ("Oldest to Newest".equalsIgnoreCase(sortType)) {
			Arrays.sort(items, new AscendingDateTitleComparator());
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return this.getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// All ids are 0. hasStableIds returns false, so the list does not rely on them.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is reused when one is offered, and a row is inflated only when it is null.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.widget_list_item_2_new, null);
		}

		FeedEntry item = getChildItem(groupPosition, childPosition);

		// Change the visibility of the arrow, depending on whether there is a
		// link associated with the list item.
		if (!hasLink(item)) {
			convertView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
		} else {
			convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			convertView.setOnClickListener(this.dashboardSportsFragment);
		}

		bindImage(convertView, item);
		bindText(convertView, item);

		// Set the tag so that the item details are readable.
		convertView.setTag(item);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are capped at extendedRows, or at minRows when extendedRows is 0 or less. A
		// limit of 5 with 12 items shows 5, and with 3 items shows 3.
		if (this.visibleItems.length >= (this.dashboardSportsFragment.extendedRows > 0 ? this.dashboardSportsFragment.extendedRows
				: DashboardSportsFragment.minRows)) {
			return this.dashboardSportsFragment.extendedRows > 0 ? this.dashboardSportsFragment.extendedRows
					: DashboardSportsFragment.minRows;
		}
		return this.visibleItems.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTitle(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupTitle = null;

		/*
		 * If there is only one group, then hide the group title.
		 */
		if (this.groups != null && this.groups.length < 2) {
			// The single-group header is widget_vline. Its text is set only if the inflated root
			// is a TextView.
			groupTitle = this.inflater.inflate(R.layout.widget_vline, null);
		} else {
			groupTitle = this.inflater.inflate(
					R.layout.widget_list_item_text_only, null);
		}

		// Add the group title as text, if the group title is a TextView object.
		if (groupTitle instanceof TextView) {
			TextView tv = (TextView) groupTitle;
			String color = "#" + "939393";
			tv.setTextColor(Color.parseColor(color));
			tv.setText(getGroupTitle(groupPosition));
		}

		return groupTitle;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable. Rows react only through the click listener set in
		// getChildView.
		return false;
	}
}
