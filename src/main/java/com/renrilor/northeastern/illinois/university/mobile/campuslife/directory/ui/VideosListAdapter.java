/*
 * Feeds video entries to an expandable list with a single group named "All". appendVideos joins
 * new entries onto the held ones, sorts them by the videos module's sortType and notifies the
 * list. getChildrenCount caps the rows shown at the fragment's row limit. Each child row shows an
 * image, a description and a date, and hands clicks to the fragment when the entry has a link.
 */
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

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

import java.util.Arrays;

/**
 * ExpandableListAdapter implementation to show videos/links list view.
 */
class VideosListAdapter extends BaseExpandableListAdapter {
	final DashboardVideosFragment fragment;

	private Context context;
	private int childLimit;
	/**
	 * Array the child methods read from; after appendVideos it is the same array as allVideos.
	 */
	private FeedEntry[] visibleVideos;
	private FeedEntry[] allVideos;
	private String[] groupNames = null;
	private LayoutInflater inflater = null;

	/**
	 * Default constructor.
	 */
	public VideosListAdapter(DashboardVideosFragment owner, Context ctx, int limit) {
		super();
		fragment = owner;
		context = ctx;
		childLimit = limit;
		allVideos = new FeedEntry[] {};
		visibleVideos = new FeedEntry[] {};
		// One group, so getGroupCount returns 1 and getGroupView takes the single-group layout.
		groupNames = new String[] { "All" };

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Loads entity's image.
	 */
	private void bindImage(View view, FeedEntry event) {
		/*
		 * Show image if it's available.
		 */
		ImageView iv = (ImageView) view.findViewById(R.id.list_2_image_id);
		// The default icon is set first, so a recycled row shows it instead of the previous
		// entry's picture when no source is found. The sources are tried in order: the image
		// field, then an enclosure whose type contains "image" (such as "image/jpeg"), then the
		// thumbnail field.
		iv.setImageResource(R.drawable.icon_videos_item);
		if (!HttpUtil.isBlank(event.getField("image"))) {
			fragment.imageLoader.loadImage(
					event.getField("image"), iv);
		} else {
			/*
			 * If it's not available and the item has an image enclosure URL,
			 * show that instead.
			 */
			if (!HttpUtil.isBlank(event.getEnclosureUrl())
					&& !HttpUtil.isBlank(event.getEnclosureType())
					&& event.getEnclosureType().indexOf("image") >= 0) {

				fragment.imageLoader.loadImage(
						event.getEnclosureUrl(), iv);
			} else {
				/*
				 * Check if a thumbnail URL exists for the item. If it does, load
				 * it.
				 */
				if (!HttpUtil.isBlank(event.getField("thumbnail"))) {
					fragment.imageLoader.loadImage(
							event.getField("thumbnail"), iv);
				}
			}
		}
	}

	/**
	 * Checks if link exists for specified news item.
	 */
	private boolean hasLink(FeedEntry artcl) {
		return !HttpUtil.isBlank(artcl.getLink());
	}

	/**
	 * Loads entity's description in the view.
	 */
	private void bindText(View view, FeedEntry event) {
		/* Set first line description. */
		TextView txtView = (TextView) view.findViewById(R.id.list_item_2_text1_id);

		// The description is parsed as HTML; a blank one sets empty text so a recycled row drops
		// the old text.
		if (!HttpUtil.isBlank(event.getBestDescription())) {
			txtView.setText(Html.fromHtml(event.getBestDescription()));
		} else {
			txtView.setText("");
		}

		// Show the published date: absolute when older than a week, relative otherwise.
		txtView = (TextView) view.findViewById(R.id.list_item_2_text2_1_id);
		
		long dt = event.getBestDate();
		// The cutoff is the current time minus 604,800,000 ms, which is seven days; the product
		// still fits in an int.
		long cutoff = (System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000));
		
		if (dt < cutoff) {
			// An entry with no date (0) is always older than the cutoff, so it shows the
			// fragment's startTime as an absolute date.
			txtView.setText(EventListTask.formatDate("MMM dd, yyyy", (dt == 0) ? fragment.startTime : dt));
		}
		else {
			txtView.setText(EventListTask.formatRelativeTime(context, (dt == 0) ? fragment.startTime : dt, System.currentTimeMillis()));
		}
	}

	/**
	 * The group position is ignored, and the count is not capped the way getChildrenCount is.
	 */
	public int getVideoCount(int groupPosition) {
		return visibleVideos.length;
	}

	public FeedEntry getVideo(int groupPosition, int childPosition) {

		return visibleVideos[childPosition];

	}

	public void appendVideos(FeedEntry[] newVideos) {
		int sz1 = allVideos.length;

		int sz2 = newVideos.length;

		// The combined array holds both sets, so 3 held and 2 new entries give 5. newVideos must
		// not be null, since its length is read.
		FeedEntry[] allVideos2 = new FeedEntry[sz1 + sz2];

		System.arraycopy(allVideos, 0, allVideos2, 0, sz1);
		System.arraycopy(newVideos, 0, allVideos2, sz1, sz2);

		allVideos = allVideos2;
		visibleVideos = allVideos;

		if (allVideos != null) {
			// Sorting is done in place on the array visibleVideos also points to, so both see the
			// new order.
			sortVideos(allVideos);
			notifyDataSetChanged();

		}
	}

	public String getGroupName(int position) {
		// A position past the end gives an empty name instead of an exception.
		return (groupNames != null && groupNames.length > position ? groupNames[position]
				: "");
	}

	public void sortVideos(FeedEntry[] allVideos2) {
		// A sortType matching neither value leaves the entries in append order.
		String sortType = ContentLookup.videosModule.getConfig().getValue("sortType");
		if ("Newest to Oldest".equalsIgnoreCase(sortType)) {
			Arrays.sort(allVideos2, new DateTitleComparator());
		} else if ("Oldest to Newest".equalsIgnoreCase(sortType)) {
			Arrays.sort(allVideos2, new AscendingDateTitleComparator());
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getVideo(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0; hasStableIds returns false to match.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.widget_list_item_2_new,
					null);

		// Get article.
		FeedEntry news = getVideo(groupPosition, childPosition);

		// Rows without a link get a hidden arrow and no click listener, which clears any listener
		// left from a recycled row. Rows with a link send clicks to the fragment, which can read
		// the entry from the view's tag.
		if (!hasLink(news)) {
			convertView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
		} else {
			convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			convertView.setOnClickListener(fragment);
		}

		/*
		 * Bind image.
		 */
		bindImage(convertView, news);

		bindText(convertView, news);

		/*
		 * Assign FeedEntry object as a tag to the view so we can access it in
		 * our onClick listener.
		 */
		convertView.setTag(news);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The limit is minVisibleRows unless extendedRows is positive. With 12 entries,
		// extendedRows 20 shows 12 and extendedRows 5 shows 5.
		int sz = visibleVideos.length;
		int minVal = DashboardVideosFragment.minVisibleRows;
		if (fragment.extendedRows > 0) {
			minVal = fragment.extendedRows;
		}
		return sz >= minVal ? minVal : sz;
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

		View v;

		// The group view is inflated anew on each call. It uses the vline layout for a single
		// group, and its text is set only when the root view is a TextView.
		if (groupNames != null && groupNames.length < 2) {
			v = inflater.inflate(R.layout.widget_vline, null);
		} else {
			v = inflater.inflate(R.layout.widget_list_item_text_only, null);
		}
		if (v instanceof TextView) {
			TextView txtView = (TextView) v;
			txtView.setTextColor(Color.parseColor("#939393"));
			txtView.setText(getGroupName(groupPosition));
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No child is selectable, so row clicks depend on the click listener set in getChildView.
		return false;
	}

}
