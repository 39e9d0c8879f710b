/*
 * Supplies up to six notification rows to the dashboard list from a snapshot of
 * AppState.notifications. notifyDataSetChanged retakes the snapshot and updates the screen footer
 * with the full count before redrawing. getView inflates or reuses a row, fills in the title, the
 * unread badge and a relative date, and tags the row with its position and item. Date labels use
 * today and yesterday bounds that the constructor computes once.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.net.http.util.HttpUtil;

import java.util.Calendar;
import java.util.Map;

/**
 * List adapter for the dashboard's course notifications
 * 
 */
class DashboardCoursesAdapter extends BaseAdapter {
	
	/**
	 * Null until the first notifyDataSetChanged, so a new adapter reports zero rows.
	 */
	private NotificationItem[] courses;

	final TabletDashboardScreen screen;
	
	public DashboardCoursesAdapter(final TabletDashboardScreen screen) {
		this.screen = screen;
		computeDayBounds();
	}
	
	/**
	 * Bind view.
	 */
	private void bindView(View convertView, int position) {
		final ImageView arrowView = (ImageView)convertView.findViewById(R.id.arrow);
		if (arrowView != null) {
			arrowView.setVisibility(View.VISIBLE);
		}
		final TextView badgeText = (TextView)convertView.findViewById(R.id.list_read_image_id);



		if (badgeText != null)
		{
			// The badge is hidden and restyled on every bind, so a reused row never keeps a badge
			// from an earlier item. It is shown again below only for unread items.
			badgeText.setVisibility(View.GONE);

			Drawable roundedRect = this.screen.getResources().getDrawable(R.drawable.count_shape);
			roundedRect.setColorFilter(ThemeColors.getBadgeBackgroundColor(screen), PorterDuff.Mode.SRC_IN);
			badgeText.setBackgroundDrawable(roundedRect);
			badgeText.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getModuleIconShadowColor(screen));

		}
		
		/* Bind data */
		final TextView textView = (TextView)convertView.findViewById(R.id.courses_list_item_text1_id);
		String title = courses[position].getDisplayTitle();
		// A null title renders as empty text. The title is parsed as HTML, so any markup in it is
		// rendered rather than shown literally.
		if (title == null) {
			title = "";
		}

		if(textView !=null) {
			textView.setText(Html.fromHtml(title));
		}
		
		Map readItemsMap = NotificationsScreen.getReadMap(this.screen);
		// An item counts as unread when the read map's value for its unique id is blank.
		if(HttpUtil.isBlank((String)readItemsMap.get(courses[position].getUniqueId()))) {
			if (badgeText != null) {
				badgeText.setVisibility(View.VISIBLE);
			}
		}

		final long updatedDate = courses[position].getUpdatedDate();
		final TextView updatedTextView = (TextView)convertView.findViewById(R.id.courses_list_item_text2_id);
		// A zero timestamp means no date and leaves the label empty.
		String updatedText = updatedDate == 0 ? "" : formatDay(updatedDate);
		if (updatedTextView != null) {
			updatedTextView.setText(updatedText);
		}
	}
	
	/**
	 * With bounds built at 09:30 on the 5th: 08:00 on the 5th gives Today and 10:00 on the 4th
	 * gives Yesterday. 23:59:59.500 on the 4th falls past yesterdayEnd, so it is shown as an
	 * M/d/yy date. 10:00 on the 5th is after now, so it is shown as a date too.
	 */
	private String formatDay(final long day) {
		if (day >= this.todayStart && day <= this.now) {
			return "Today";
		} else if (day >= this.yesterdayStart && day <= this.yesterdayEnd) {
			return "Yesterday";
		}
		return DateFormatter.format("M/d/yy", day);
	}
	
	
	
	/**
	 * Day bounds in epoch milliseconds, fixed at construction; an adapter kept past midnight goes
	 * on labelling by the old day.
	 */
	long now;
	long todayStart;
	long yesterday;
	long yesterdayStart;
	long yesterdayEnd = 0;	
	
	
	private void computeDayBounds() {

		final Calendar today = Calendar.getInstance();
		this.now = today.getTimeInMillis();
		// With HOUR 0 and AM, the bound becomes midnight local time.
		today.set(Calendar.HOUR, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.AM_PM, Calendar.AM);
		this.todayStart = today.getTimeInMillis();

		// Yesterday is now minus 24 hours. For example, 09:30 on the 5th gives the 4th, with
		// bounds 00:00:00 to 23:59:59.000.
		this.yesterday = this.now - DateUtils.DAY_IN_MILLIS;
		today.setTimeInMillis(this.yesterday);
		today.set(Calendar.HOUR, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.AM_PM, Calendar.AM);
		this.yesterdayStart = today.getTimeInMillis();

		// HOUR 11 together with PM sets 23 on the 24-hour clock.
		today.set(Calendar.HOUR, 11);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.AM_PM, Calendar.PM);
		this.yesterdayEnd = today.getTimeInMillis();
	}

	/**
	 * Full item count with no six-row cap, used for the footer.
	 */
	public int courseCount() {
		return this.courses == null ? 0: this.courses.length;
	}

	@Override
	public int getCount() {
		// maximum of six rows
		return this.courses == null ? 0 : (this.courses.length < 6 ? this.courses.length : 6);
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so position must be below the array length.
		return this.courses == null ? null : this.courses[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are set only when a row is inflated, because a reused row already has them.
		if (convertView == null) {
			convertView = this.screen.getLayoutInflater().inflate(
					R.layout.widget_list_item_courses_details, null);
			convertView.setOnClickListener(this.screen);
			convertView.findViewById(R.id.list_item_fragment_id)
					.setOnClickListener(this.screen);
		}
		// A position past the snapshot leaves the row unbound, showing whatever it held before.
		if (this.courses != null && this.courses.length > position) {
			this.bindView(convertView, position);
			convertView.setTag(R.id.INDEX, Integer.valueOf(position));
			convertView.setTag(this.courses[position]);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		
		// Copies the shared list, so later changes to that list do not shift rows until the next
		// call.
		this.courses = AppState.notifications.toArray
					(new NotificationItem[0]);

		// The footer gets the full count, so it can report more items than the six rows shown.
		this.screen.updateFooter(this.screen.footerView, courseCount());
		super.notifyDataSetChanged();
	}

}
