package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

import java.util.Calendar;

class AnnouncementsAdapter  extends BaseAdapter {
	
	final AnnouncementsFragment fragment;
	long todayStart;
	long yesterdayTime;
	long yesterdayStart;
	long yesterdayEnd=0;
	long now;
	LayoutInflater inflater;
	View.OnClickListener clickListener;
	
	public AnnouncementsAdapter(AnnouncementsFragment fragment,LayoutInflater inflater, View.OnClickListener listener, View.OnLongClickListener longListener) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
		this.clickListener = listener;
		initDayBounds();
	}
	
	/**
	 * "Today" runs from todayStart up to now, so a future date gets a numeric date.
	 */
	private String formatRelative(long date) 
	{
		String rel; 
		if (date >= todayStart && date <= now) 
		{
			rel = "Today";
		}
		else if (date >= yesterdayStart && date <= yesterdayEnd) 
		{
			rel = "Yesterday";
		}
		else 
		{
			rel = DateFormatter.format("M/d/yy", date);
		}
		
		return rel;
		
	}
	
	/**
	 * Bounds are computed once in the constructor. An adapter kept past midnight keeps the old
	 * day's bounds.
	 */
	private void initDayBounds() 
	{
		Calendar cal = Calendar.getInstance();
		now = cal.getTimeInMillis();
		
		// Set the time part to 12:00 AM
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		
		todayStart = cal.getTimeInMillis();
		// Yesterday is taken as now minus 24 hours (86,400,000 ms).
		yesterdayTime = now - 86400000L;
		cal.setTimeInMillis(yesterdayTime);
		// HOUR is the 12-hour field, so HOUR 0 with AM is midnight.
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		yesterdayStart =cal.getTimeInMillis(); 
		
		// 11:59:59 PM of yesterday. Milliseconds 1–999 of that last second fall outside.
		cal.set(Calendar.HOUR, 11);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.PM);
		yesterdayEnd = cal.getTimeInMillis();
	}

	/**
	 * A row is clickable, with an arrow, only when it has a link or a description.
	 */
	private boolean hasContent(FeedEntry entry,int pos)
	{
		return !HttpUtil.isBlank(entry.getLink()) || !HttpUtil.isBlank(entry.getBestDescription());
	}
	
	public int getCount() {
		return fragment.items == null ? 0 : fragment.items.size();
	}

	public Object getItem(int position) {
		return fragment.items == null ? null : fragment.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView ==null)
		{
			convertView = inflater.inflate(R.layout.widget_list_item_courses_details, null);
			convertView.setOnClickListener(clickListener);
		}
		FeedEntry fe = (FeedEntry)fragment.items.get(position);
	
		final ImageView arrowView = ((ImageView)convertView.findViewById(R.id.arrow));
		arrowView.setVisibility(View.VISIBLE);
		// Set on every bind because a recycled row may have had its listener removed for a row
		// without content.
		convertView.setOnClickListener(clickListener);
		convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(clickListener);
		if(!hasContent(fe,position))
		{
			arrowView.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		}
		final TextView countView = ((TextView)convertView.findViewById(R.id.list_read_image_id));
		if (countView != null) {
			Drawable d = fragment.getResources().getDrawable(R.drawable.count_shape);
			d.setColorFilter(ThemeColors.getBadgeBackgroundColor(fragment.getActivity()),PorterDuff.Mode.SRC_IN);
			countView.setBackgroundDrawable(d);
			countView.setShadowLayer(0.1F, 0, 0, ThemeColors.getModuleIconShadowColor(fragment.getActivity()));
		}
		((TextView)convertView.findViewById(R.id.courses_list_item_text1_id )).setText(Html.fromHtml(fe.getBestDescription()));
		boolean fetched_pref = false;
		String key = fe.getString(IntentExtras.uniqueKey);
		// The unread badge is hidden when the entry's unique key maps to a non-blank value in the
		// cache.
		if(!HttpUtil.isBlank(key))
		{
			key = ( String)AnnouncementsFragment.loadCache(fragment.getActivity()).get(key);
			
		}
		fetched_pref = !HttpUtil.isBlank(key);
		if(fetched_pref)
		{
			countView.setVisibility(View.GONE);
			
		}else
		{
			countView.setVisibility(View.VISIBLE);
		}
		long date = fe.getBestDate();
		if(date == 0) //no date information
		{
			String pubDate = fe.getString("pubDate");
			// A date of 0 after parsing still means no date, and the date text is left empty.
			date = AnnouncementsFragment.parseDate(pubDate);
		}
		((TextView)convertView.findViewById(R.id.courses_list_item_text2_id )).setText(date == 0 ? "" : formatRelative(date));
		convertView.setTag(fe);
		return convertView;
	}

}
