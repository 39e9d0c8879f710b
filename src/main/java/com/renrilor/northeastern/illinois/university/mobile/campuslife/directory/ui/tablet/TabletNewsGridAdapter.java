/*
 * Feeds news entries to the tablet news grid. allNews holds everything loaded, and news holds what
 * is shown: either allNews or an array passed to setItems. The screen's sortItems runs on the
 * shown array before each refresh. Each cell shows a thumbnail, the best description rendered from
 * HTML and a date line, and carries its FeedEntry as the tag.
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

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

class TabletNewsGridAdapter extends BaseAdapter
{

	public TabletNewsGridAdapter(TabletNewsScreen tabletnewsscreen, Context context1)
	{
		screen = tabletnewsscreen;
		inflater = null;
		news = new FeedEntry[0];
		allNews = new FeedEntry[0];
		context = context1;
		inflater = (LayoutInflater)context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties both arrays; the grid shows nothing until appendItems runs again.
	 */
	public void clearItems()
	{
		news = new FeedEntry[0];
		allNews = new FeedEntry[0];
		notifyDataSetChanged();
	}

	/**
	 * afeedentry must be non-null. Example: 3 held plus 2 new gives a new array of 5, and it
	 * becomes allNews.
	 */
	public void appendItems(FeedEntry afeedentry[])
	{
		int i = allNews.length;
		int j = afeedentry.length;
		FeedEntry afeedentry1[] = new FeedEntry[i + j];
		System.arraycopy(allNews, 0, afeedentry1, 0, i);
		System.arraycopy(afeedentry, 0, afeedentry1, i, j);
		news = afeedentry1;
		allNews = news;
		if(news != null)
		{
			screen.sortItems(news);
			notifyDataSetChanged();
		}
	}

	/**
	 * Passing null goes back to the full list. Any other array is shown as given, so an empty
	 * array empties the grid without touching allNews.
	 */
	public void setItems(FeedEntry afeedentry[])
	{
		if(afeedentry == null)
			news = allNews;
		else
			news = afeedentry;
		if(news != null)
		{
			screen.sortItems(news);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return news.length;
	}

	@Override
	public Object getItem(int i)
	{
		return news[i];
	}

	@Override
	public long getItemId(int i)
	{
		return (long)i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		FeedEntry feedentry = news[i];
		if(view == null)
			view = inflater.inflate(R.layout.widget_news_grid_item, null);
		ImageView imageview = (ImageView)view.findViewById(R.id.imgNewsItem);
		// The default icon is set first, so a reused cell without a thumbnail does not keep the
		// previous entry's image.
		imageview.setImageResource(R.drawable.icon_news_item);
		// An image enclosure wins over the thumbnail attribute; for example, an enclosure typed
		// image/jpeg is loaded even when a thumbnail attribute is also set.
		if(!HttpUtil.isBlank(feedentry.getEnclosureUrl()) && !HttpUtil.isBlank(feedentry.getEnclosureType()) && feedentry.getEnclosureType().indexOf("image") >= 0)
			screen.thumbLoader.load(feedentry.getEnclosureUrl(), imageview);
		else
		if(!HttpUtil.isBlank(feedentry.getAttribute("thumbnail")))
			screen.thumbLoader.load(feedentry.getAttribute("thumbnail"), imageview);
		TextView textview = (TextView)view.findViewById(R.id.lblTitleDes);
		if(!HttpUtil.isBlank(feedentry.getBestDescription()))
		{
			textview.setText(Html.fromHtml(feedentry.getBestDescription()));
		} else
		{
			// Cleared explicitly because cells are reused.
			textview.setText("");
		}
		long l = feedentry.getBestDate();
		TextView textview1 = (TextView)view.findViewById(R.id.lblDateSince);
		long l1 = System.currentTimeMillis();
		String s;
		// entries older than a week show an absolute date, newer ones a relative time
		if(l < l1 - 604800000L)
			s = EventListTask.formatDate("MMM dd, yyyy", l != 0L ? l : TabletNewsScreen.startTime);
		else
			s = EventListTask.formatRelativeTime(context, l != 0L ? l : TabletNewsScreen.startTime, System.currentTimeMillis());
		textview1.setText(s);
		view.setTag(feedentry);
		return view;
	}

	final TabletNewsScreen screen;
	private LayoutInflater inflater;
	private Context context;
	private FeedEntry news[];
	private FeedEntry allNews[];
}
