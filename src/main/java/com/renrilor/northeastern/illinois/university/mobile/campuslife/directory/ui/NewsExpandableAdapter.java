/*
 * Feeds an expandable news list, turning each FeedEntry into a row with an image, an HTML title
 * and a date line. Pages arrive through addNews. Each page is appended to the entries already held
 * and sorted by the news module's configured order. getChildView binds a row: entries without
 * content get a hidden arrow and no click listener, while the others send taps to the fragment
 * with the entry as the row tag. Images start from a placeholder and are passed to the fragment's
 * imageCallback for loading.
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

import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;

import java.util.Arrays;

/**
 * One "All" group listing all loaded feed entries, in sortType order and capped at maxItems.
 */
class NewsExpandableAdapter extends BaseExpandableListAdapter {
	private FeedEntry[] allNews;
	/**
	 * After each addNews call this refers to the same array as allNews; the group argument of the
	 * accessors is ignored.
	 */
	private FeedEntry[] visibleNews;
	private String[] groupNames = null;
	private LayoutInflater inflater = null;
	private Context context;
	final DashboardNewsFragment fragment;
	private int listMode;

	public NewsExpandableAdapter(DashboardNewsFragment fragment, Context c, int mode) {
		super();
		this.fragment = fragment;
		this.context = c;
		listMode = mode;
		this.allNews = new FeedEntry[0];
		this.visibleNews = new FeedEntry[0];
		groupNames = new String[]{"All"};
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Chooses one source in order: the image property, then an enclosure whose type contains
	 * "image", then the thumbnail property. The placeholder is set first so a recycled row does
	 * not keep an earlier entry's picture when no source matches.
	 */
	private void bindImage(View view, FeedEntry entry) {
		ImageView iv = (ImageView)view.findViewById(R.id.list_2_image_id);
		iv.setImageResource(R.drawable.icon_news_item);
		if (!HttpUtil.isBlank(entry.getProperty("image"))) {
			fragment.imageCallback.loadImage(entry.getProperty("image"), iv);
		} else if (!HttpUtil.isBlank(entry.getEnclosureUrl()) && !HttpUtil.isBlank(entry.getEnclosureType()) && entry.getEnclosureType().indexOf("image") >= 0) {
			fragment.imageCallback.loadImage(entry.getEnclosureUrl(), iv);
		} else if (!HttpUtil.isBlank(entry.getProperty("thumbnail"))) {
			fragment.imageCallback.loadImage(entry.getProperty("thumbnail"), iv);
		}
	}

	/**
	 * Only entries with non-blank content show the arrow and respond to taps.
	 */
	private boolean hasContent(FeedEntry entry) {
	  String txt = entry.getContent();
	  return (!HttpUtil.isBlank(txt));
	}
	
	private void bindText(View view, FeedEntry entry) {
		TextView tv = (TextView)view.findViewById(R.id.list_item_2_text1_id);
		// A blank title clears the TextView.
		if (!HttpUtil.isBlank(entry.getTitle())) {
		    tv.setText(Html.fromHtml(entry.getTitle()));
		} else {
		    tv.setText("");
		}
    	TextView tv2 = (TextView)view.findViewById(R.id.list_item_2_text2_1_id);

	      String dateString = entry.getProperty("formattedDateSince");
	      tv2.setText(dateString);

	      // For example, an entry dated eight days ago shows "MMM dd, yyyy" and one from two days
	      // ago shows relative time. A date of 0 is older than a week and is formatted from
	      // fragment.createdAt.
	      long date = entry.getBestDate();
	      // entries older than a week show the full date, newer ones a relative time
	      tv2.setText(date < System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L) ? EventListTask.formatDate("MMM dd, yyyy", date == 0L ? fragment.createdAt : date)
	      		: EventListTask.formatRelativeTime(context, date == 0L ? fragment.createdAt : date, System.currentTimeMillis()));
	}

	public int getVisibleNewsCount(int group) {
		return visibleNews.length;
	}
    /**
     * No bounds check; getChildrenCount keeps requested positions below the array length.
     */
    public FeedEntry getNewsAt(int group, int position) {
    	return visibleNews[position];
    }
    /**
     * Appends the new page to earlier ones and re-sorts everything by sortType. visibleNews is
     * the same array.
     */
    public void addNews(FeedEntry[] newNews) {
    	// Duplicates across pages are kept, and an empty page still re-sorts and notifies.
    	FeedEntry[] extended = new FeedEntry[allNews.length + newNews.length];
    	System.arraycopy(allNews, 0, extended, 0, allNews.length);
    	System.arraycopy(newNews, 0, extended, allNews.length, newNews.length);
    	allNews = extended;
    	visibleNews = allNews;
    	if (allNews != null) {
	    	sortNews(allNews);
	    	notifyDataSetChanged();
    	}
    }

	public String getGroupName(int groupPosition) {
		return groupNames != null && groupNames.length > groupPosition ? groupNames[groupPosition] : "";
	}

	/**
	 * Sorts in place by the news module's sortType, ignoring case: "Newest to Oldest" uses
	 * DateTitleComparator and "Oldest to Newest" uses the ascending one. Any other or missing
	 * value leaves entries in the order the pages were appended.
	 */
	public void sortNews(FeedEntry[] entry) {
	    String dateString = ContentLookup.newsModule.getConfig().getValue("sortType");
        if ("Newest to Oldest".equalsIgnoreCase(dateString)) {
            Arrays.sort(entry, new DateTitleComparator());
        } 
        else if ("Oldest to Newest".equalsIgnoreCase(dateString)) {
            Arrays.sort(entry, new AscendingDateTitleComparator());
        }
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getNewsAt(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    if(convertView == null) {
	    	convertView = inflater.inflate(R.layout.widget_list_item_2_new, null);
	    }
	  FeedEntry entry = getNewsAt(groupPosition, childPosition);
	  // The listener is cleared explicitly because a recycled convertView may still carry the
	  // fragment listener from an earlier entry.
	  if(!hasContent(entry)){
		  convertView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		  convertView.setOnClickListener(null);
	  } else {
		  convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		  convertView.setOnClickListener(fragment);
	  }
	  bindImage(convertView, entry);
	  bindText(convertView, entry);
	  // The tag lets the fragment's click handler find the entry behind this row.
	  convertView.setTag(entry);
	  return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    	int count = visibleNews.length;
			int limit = DashboardNewsFragment.minRows;
			if (fragment.extendedRows > 0) {
				limit = fragment.extendedRows;
			}
	    	// For example, 30 entries with extendedRows 10 show 10. When extendedRows is 0 or less,
	    	// minRows applies.
	    	return count >= limit ? limit : count;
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
		View result = null;
		// With the single group the divider layout is used; text is set only if the inflated root
		// is a TextView.
		if (groupNames != null && groupNames.length < 2) {
			result = inflater.inflate(R.layout.widget_vline, null);
		} else {
			result = inflater.inflate(R.layout.widget_list_item_text_only, null);
		}
	  
	  if(result instanceof TextView){
		  TextView tv = (TextView)result;
		  tv.setTextColor(Color.parseColor("#939393"));
		  tv.setText(getGroupName(groupPosition));
	  }
		return result;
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
