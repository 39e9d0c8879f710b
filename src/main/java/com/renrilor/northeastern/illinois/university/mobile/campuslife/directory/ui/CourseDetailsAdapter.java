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

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;

import java.util.Calendar;

/**
 * Adapter for the dashboard's course notification items.
 */
class CourseDetailsAdapter extends BaseAdapter {
	final DashboardScreen dashboardScreen;

	LayoutInflater inflater;

	private NotificationItem items[];

	/**
	 * These bounds are fixed when the adapter is constructed and are not recomputed.
	 */
	long todayStart, oneDayAgo, yesterdayStart, yesterdayEnd = 0L, nowMillis;

	public CourseDetailsAdapter(
			DashboardScreen dashboardScreen,
			LayoutInflater inflater) {
		super();
		this.dashboardScreen = dashboardScreen;
		this.inflater = inflater;

		initDayBounds();
	}

	/**
	 * "Today" covers todayStart through nowMillis and "Yesterday" covers yesterday's bounds.
	 * Anything else, including times after nowMillis, is shown as M/d/yy, e.g. 3/7/24.
	 */
	private String formatRelativeDate(long millis) {
		String displayDate = "";

		if (millis >= todayStart && millis <= nowMillis) {
			displayDate = "Today";
		} else if (millis >= yesterdayStart && millis <= yesterdayEnd) {
			displayDate = "Yesterday";
		} else {
			displayDate = DateFormatter.format("M/d/yy", millis);
		}

		return displayDate;
	}

	private void bindItemView(View view, int index) {
		TextView titleView;
		ImageView iconView;
		TextView countView;

		iconView = (ImageView) view.findViewById(R.id.arrow);
		if (iconView != null) {
			iconView.setVisibility(View.VISIBLE);
		}
		// The badge starts hidden and tinted with the theme's badge color. It is shown further
		// down only for unread items.
		countView = (TextView) view.findViewById(R.id.list_read_image_id);
		if (countView != null) {
			countView.setVisibility(View.GONE);

			Drawable background = dashboardScreen.getResources().getDrawable(
					R.drawable.count_shape);
			background.setColorFilter(
					ThemeColors.getBadgeBackgroundColor(dashboardScreen),
					PorterDuff.Mode.SRC_IN);
			countView.setBackgroundDrawable(background);

			countView.setShadowLayer(0.1f, 0.0f, 0.0f,
					ThemeColors.getModuleIconShadowColor(dashboardScreen));
		}
		titleView = (TextView) view
				.findViewById(R.id.courses_list_item_text1_id);

		// A blank description becomes "" before it is passed to Html.fromHtml.
		String title = items[index].getDescription();

		if (HttpUtil.isBlank(title)) {
			title = "";
		}

		if (titleView != null) {
			titleView.setText(Html.fromHtml(title));
		}

		// An item counts as unread when the read map holds no non-blank value for its unique id.
		if (HttpUtil.isBlank((String) NotificationsScreen.getReadMap(
				dashboardScreen).get(items[index].getUniqueId()))) {
			countView.setVisibility(View.VISIBLE);
		}

		TextView dateView = (TextView) view
				.findViewById(R.id.courses_list_item_text2_id);

		long date = items[index].getStartDate();

		// A start date of 0 means no date and shows empty text.
		dateView.setText((date == 0) ? "" : formatRelativeDate(date));
	}

	private void initDayBounds() {
		final Calendar cal = Calendar.getInstance();
		// These equal Calendar.HOUR and Calendar.AM_PM, so the sets below work on the 12-hour
		// clock fields.
		final int HOUR = 10, AM_PM = 9;

		// Current time
		nowMillis = cal.getTimeInMillis();

		// Start of today
		cal.set(HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(AM_PM, Calendar.AM);
		todayStart = cal.getTimeInMillis();

		// Start of yesterday
		oneDayAgo = nowMillis - 1000L * 60L * 60L * 24L;
		// oneDayAgo is 86,400,000 ms (24 h) before now. Its calendar day supplies yesterday's
		// bounds.
		cal.setTimeInMillis(oneDayAgo);
		cal.set(HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(AM_PM, Calendar.AM);
		yesterdayStart = cal.getTimeInMillis();

		// End of yesterday
		cal.set(HOUR, 11);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(AM_PM, Calendar.PM);
		yesterdayEnd = cal.getTimeInMillis();
	}

	/**
	 * This is the full item count. getCount caps the rows shown, and the footer uses this count.
	 */
	public int getDataCount() {
		return (items == null) ? 0 : items.length;
	}

	@Override
	public int getCount() {
		// At most 4 rows are shown: 7 items show 4, 2 show 2, and null shows 0.
		int result = 4;
		if (items == null) {
			result = 0;
		} else if (items.length < result) {
			result = items.length;
		}
		return result;
	}

	@Override
	public Object getItem(int i) {
		return (items == null) ? null : items[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		View listItemBaseView = null;

		// A new row is inflated on every call and convertView is not reused. Clicks on the row and
		// on its fragment go to the dashboard screen.
		listItemBaseView = inflater.inflate(
				R.layout.widget_list_item_courses_details, null);
		listItemBaseView.setOnClickListener(dashboardScreen);

		View detailsFragment = listItemBaseView
				.findViewById(R.id.list_item_fragment_id);
		detailsFragment.setOnClickListener(dashboardScreen);

		// Positions beyond the data get a bare row with no text or tags.
		if (items != null && items.length > index) {
			bindItemView(listItemBaseView, index);

			// Each row carries its index under R.id.INDEX and its item as the default tag.
			listItemBaseView.setTag(R.id.INDEX, index);
			listItemBaseView.setTag(items[index]);
		}

		return listItemBaseView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The shared list is copied again before every notify, so the rows reflect
		// AppState.notificationItems as it is at this moment.
		items = AppState.notificationItems.toArray(new NotificationItem[0]);

		dashboardScreen.updateFooter(dashboardScreen.footerLayout,
				getDataCount());	
		
		super.notifyDataSetChanged();
	}

}
