package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

import java.util.Calendar;

/**
 * <p>
 * A list adapter for the course discussions screen. 
 * </p>
 */
/* package */class CoursesDiscussionsAdapter extends BaseAdapter {

	/**
	 * May be null, which getCount treats as an empty list. getView indexes it without a null
	 * check, so it relies on getCount returning 0 first.
	 */
	private FeedEntry[] discussions; 
	private CoursesDiscussionsScreen screen;
	private Drawable defaultBackground;
	/**
	 * Day bounds are computed once, by resetDateBounds in the constructor. Labels are worked out
	 * against those values, not against the time at which a row is drawn.
	 */
	long todayStart,			// The epoch time truncated to start of today
	oneDayAgo,
	yesterdayStart,		// epoch time truncated to start of yesterday
	yesterdayEnd,
	now;
	
	/**
	 * <p>
	 * Construct an item adapter for discussions.
	 * </p>
	 * 
	 * @param parentScreen the screen with which the list is associated.
	 * @param listItems the set of discussions to be displayed.
	 */
	public CoursesDiscussionsAdapter(CoursesDiscussionsScreen parentScreen, FeedEntry[] listItems) {
		// resetDateBounds below sets every bound, so this value is overwritten before any row is
		// formatted.
		yesterdayEnd = 0l;
		
		screen = parentScreen;
		discussions = listItems;
		
		resetDateBounds();
	}
	
	/**
	 * <p>
	 * Format a publish date as a string. If the supplied date is between today or yesterday,
	 * use the string "Today" or "Yesterday". Otherwise convert the date to a numeric string
	 * according to the rules of M/d/yy.
	 * </p>
	 * 
	 * @param pubDate the epoch time of the publish date
	 * @return a date string representation
	 */
	private String formatDate(long pubDate) {
		String date;
		
		// "Today" runs from todayStart up to the instant the bounds were taken. A pubDate later
		// than now falls through to the numeric M/d/yy form.
		if( pubDate >= todayStart && pubDate <= now  ) { 
			date = "Today";
		}
		
		else {
			// Checked only when the date is not today. The yesterday range comes from the calendar
			// day of now minus 24 hours.
			if( (pubDate >= yesterdayStart) && (pubDate <= yesterdayEnd) ) {
				date = "Yesterday";
			}
			
			else {
				date = DateFormatter.format("M/d/yy", pubDate);
			}
		}
		
		return date;
	}
	
	/**
	 * Calendar.HOUR is the 12-hour field, so every reset of it is paired with AM_PM to pin the
	 * half of the day.
	 */
	private void resetDateBounds() {
		Calendar c = Calendar.getInstance();
		now = c.getTimeInMillis();
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, Calendar.AM);
		todayStart = c.getTimeInMillis();
    		
		// 1000 × 60 × 60 × 24 = 86,400,000 ms. A publish time taken at 09:30 gives a oneDayAgo of
		// 09:30 the day before.
		oneDayAgo = now - (1000l * 60l * 60l * 24l);   // One day ago
		c.setTimeInMillis(oneDayAgo);
    		
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, Calendar.AM);
		yesterdayStart = c.getTimeInMillis();   // truncate the time of day from yesterday
    		
		// The end bound is 11:59:59 PM on the same calendar day as yesterdayStart, with
		// milliseconds zeroed.
		c.set(Calendar.HOUR, 11);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, Calendar.PM);
		yesterdayEnd = c.getTimeInMillis();  // end of yesterday
	}
	
	//
	// android.widget.Adapter abstract methods:
	//
	
	public int getCount() {
		return (discussions == null) ? 0 : discussions.length;
	}

	public Object getItem(int position) {
		return (discussions == null) ? null : discussions[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// If this doesn't exist yet, inflate the basic layout for discussion items.
		
		if( convertView == null ) {
			view = screen.getLayoutInflater().inflate(R.layout.widget_list_item_courses_details, null);
			view.setOnClickListener(screen);
			// Only the first inflated row's background is kept.
			if( defaultBackground == null ) {
				defaultBackground = view.getBackground();
			}
		} 
		else {
			view = convertView;
		}
		
		FeedEntry discussion = discussions[position];
		
		// The listeners are attached on every bind, so recycled rows get them too.
		view.setOnClickListener(screen);
		view.findViewById(R.id.list_item_fragment_id).setOnClickListener(screen);
		
		// This is the "new items" badge 
		TextView newItemsBadge = (TextView)view.findViewById(R.id.list_read_image_id);
		if (newItemsBadge != null){
			Drawable countDrawable = screen.getResources().
					getDrawable(R.drawable.count_shape);
		
			countDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(screen),
					PorterDuff.Mode.SRC_IN);
			newItemsBadge.setBackgroundDrawable(countDrawable);
		
			newItemsBadge.setShadowLayer(0.1f, 0, 0, ThemeColors.getModuleIconShadowColor(screen));
            // The badge is hidden first so a recycled row does not keep the previous item's state.
            newItemsBadge.setVisibility(View.GONE);

			// look up the course's entry in the screen's map, keyed by course code
			String courseCode = discussion.getProperty(IntentExtras.COURSE_CODE_KEY);
			
			if ( !HttpUtil.isBlank(!HttpUtil.isBlank(courseCode) ? (String) CoursesDiscussionsScreen.getCourseMap(screen).get(courseCode) : courseCode) ) {
				newItemsBadge.setVisibility(View.GONE);
			}
			
			else {
				newItemsBadge.setVisibility(View.VISIBLE);
			}
		}
		
		((TextView)view.findViewById(R.id.courses_list_item_text1_id)).setText(discussion.getBestDescription());
		
		// A best date of 0 means no date and leaves the second line blank.
		long pubDate = discussion.getBestDate();
		((TextView)view.findViewById(R.id.courses_list_item_text2_id)).setText( pubDate == 0 ? "" : formatDate(pubDate));
		
		if( CoursesDiscussionsScreen.showAvatars ) {
			ImageView imageView = (ImageView)view.findViewById(R.id.list_image_id);
			imageView.setVisibility(View.VISIBLE);
			// An "image" property is used only when it starts with "http"; otherwise the enclosure
			// fields are checked.
			if (!HttpUtil.isBlank(discussion.getProperty("image")) && discussion.getProperty("image").startsWith("http")){
				CoursesDiscussionsScreen.avatarLoader.loadImage(discussion.getProperty("image"), imageView);
			}
			else if(!HttpUtil.isBlank(discussion.getEnclosureUrl())
				&& !HttpUtil.isBlank(discussion.getEnclosureType())
				&& discussion.getEnclosureType().indexOf("image") >= 0 ) {
				CoursesDiscussionsScreen.avatarLoader.loadImage(discussion.getEnclosureUrl(), imageView);
			}
		}
		
		// The row carries its FeedEntry in the tag, since the click listener (the screen) receives
		// only the view.
		view.setTag(discussion);
		
		return view;
	}

	
}
