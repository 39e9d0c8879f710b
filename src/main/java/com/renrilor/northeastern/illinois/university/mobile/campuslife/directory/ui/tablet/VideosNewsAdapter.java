/*
 * Feeds the videos news grid from two arrays: items, the full list that append grows, and
 * displayItems, what the grid shows. append, setItems and clear each replace these arrays and
 * notify the grid. Both append and setItems let the screen sort the shown array before notifying.
 * getView fills a recycled or new cell with an image, description and date.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

/**
 * Adapter that provides the items of the videos news grid.
 */
class VideosNewsAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private FeedEntry[] displayItems = new FeedEntry[0];
	private FeedEntry[] items = new FeedEntry[0];
	private Context context;
	final TabletVideosNewsScreen screen;
	
	public VideosNewsAdapter(TabletVideosNewsScreen screen, Context context)
	{
		this.screen = screen;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clear()
	{
		// Fresh empty arrays keep getCount at zero and avoid null checks elsewhere.
		displayItems = new FeedEntry[0];
		items = new FeedEntry[0];
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the new entries after the full list, then sorts the whole list. For example, 3 held
	 * plus 2 new gives a 5-entry array, with the new entries at 3 and 4 before sorting.
	 */
	public void append(FeedEntry[] newsItems)
	{
		int idx = items.length;
		int cnt = newsItems.length;
		FeedEntry[] array = new FeedEntry[idx+cnt];
		
		System.arraycopy(items, 0, array, 0, idx);
		System.arraycopy(newsItems, 0, array, idx, cnt);
		
		displayItems = array;
		items = displayItems;
		
		// items and displayItems are the same array here, so sorting orders the full list too.
		screen.sortItems(displayItems);
		this.notifyDataSetChanged();
	}
	
	public void setItems(FeedEntry[] newsItems)
	{
		// Null shows the full list again; any other array is shown without changing items.
		if (newsItems == null) displayItems = items;		
		else displayItems = newsItems;

		if (displayItems != null)
		{
			screen.sortItems(displayItems);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount()
	{
		return displayItems.length;
	}

	@Override
	public Object getItem(int index)
	{
		return displayItems[index];
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		FeedEntry item = displayItems[index];
		
		if (view == null)
		{
			view = inflater.inflate(R.layout.widget_news_grid_item, null);
		}
		
		ImageView imgView = (ImageView) view.findViewById(R.id.imgNewsItem);
		// The default icon is set first, so a recycled cell does not keep the previous image while
		// a new one loads.
		imgView.setImageResource(R.drawable.icon_videos_item);
		
		// The enclosure is used only when its type contains image, else the thumbnail attribute.
		// Without either, the default icon stays.
		if (HttpUtil.isBlank(item.getEnclosureUrl()) == false &&
			HttpUtil.isBlank(item.getEnclosureType()) == false &&
			item.getEnclosureType().indexOf("image") >= 0)
		{
			screen.imageLoader.load(item.getEnclosureUrl(), imgView);
		}
		else if (HttpUtil.isBlank(item.getAttribute("thumbnail")) == false)
		{
			screen.imageLoader.load(item.getAttribute("thumbnail"), imgView);
		}
		
		TextView lblSince = (TextView) view.findViewById(R.id.lblDateSince);
		TextView lblTitleDes = (TextView) view.findViewById(R.id.lblTitleDes);
		
		if (HttpUtil.isBlank(item.getBestDescription()) == false)
		{
			lblTitleDes.setText(Html.fromHtml(item.getBestDescription()));
		}
		else
		{
			lblTitleDes.setText("");
		}

		long bestDate = item.getBestDate(); 

		// Items older than a week show a full date, newer ones a relative time
		if (bestDate < System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)
		{
			// A zero date is older than any cutoff, so it lands here and shows the screen's
			// startTime instead.
			lblSince.setText(EventListTask.formatDate("MMM dd, yyyy", (bestDate == 0 ? TabletVideosNewsScreen.startTime : bestDate)));				
		}
		else
		{
			lblSince.setText(EventListTask.formatRelativeTime(this.context, (bestDate == 0 ? TabletVideosNewsScreen.startTime : bestDate),
				System.currentTimeMillis()));
		}

		// The tag carries the entry for click handlers.
		view.setTag(item);
		return view;
	}
}
