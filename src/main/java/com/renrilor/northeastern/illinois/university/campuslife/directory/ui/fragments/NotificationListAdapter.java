package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Expandable list of notifications. Map keys are the group keys, each mapped to an ArrayList of
 * NotificationItem. Day bounds are fixed when the adapter is built.
 */
class NotificationListAdapter extends BaseExpandableListAdapter {
	private String[] groupKeys = null;
	private Map itemsByGroup = null;
	private LayoutInflater inflater = null;
	final NotificationActionFragment fragment;
	long nowMillis;
	long todayStartMillis;
	long yesterdayMillis;
	long yesterdayStartMillis;
	long yesterdayEndMillis = 0;

	public NotificationListAdapter(NotificationActionFragment f, Map itemsByGroupIn) {
		super();
		fragment = f;
		itemsByGroup = itemsByGroupIn;

		// Groups are ordered by their full key, first character included. getGroupTitle then drops
		// that first character.
		groupKeys = (String[]) itemsByGroupIn.keySet().toArray(new String[0]);
		Arrays.sort(groupKeys);
		inflater = fragment.getActivity().getLayoutInflater();
		computeDayBounds();
	}

	// today: relative time, yesterday: clock time, older: short date
	private String formatTimestamp(long date) {

		if (date >= todayStartMillis && date <= nowMillis) {
			date = (date == 0 ? System.currentTimeMillis() : date);
			return EventListTask.formatRelativeTime(fragment.getActivity(), date, System.currentTimeMillis());
		} else if (date >= yesterdayStartMillis && date <= yesterdayEndMillis) {
			return DateFormatter.format("h:mm a", date).toUpperCase();
		} else {
			return DateFormatter.format("M/d/yy", date);
		}
	}

	/**
	 * Maps an action code, ignoring case, to its label. An unknown code gives an empty label. A
	 * null code throws.
	 */
	private String actionLabel(String action) {
		String ret = "";

		if (action.equalsIgnoreCase("n")) {
			ret = fragment.getString(R.string.noti_n_action_label);
		} else if (action.equalsIgnoreCase("an")) {
			ret = fragment.getString(R.string.noti_an_action_label);
		} else if (action.equalsIgnoreCase("as")) {
			ret = fragment.getString(R.string.noti_as_action_label);
		} else if (action.equalsIgnoreCase("bu")) {
			ret = fragment.getString(R.string.noti_bu_action_label);
		} else if (action.equalsIgnoreCase("di")) {
			ret = fragment.getString(R.string.noti_di_action_label);
		} else if (action.equalsIgnoreCase("dr")) {
			ret = fragment.getString(R.string.noti_dr_action_label);
		} else if (action.equalsIgnoreCase("em")) {
			ret = fragment.getString(R.string.noti_em_action_label);
		} else if (action.equalsIgnoreCase("en")) {
			ret = fragment.getString(R.string.noti_en_action_label);
		} else if (action.equalsIgnoreCase("fi")) {
			ret = fragment.getString(R.string.noti_fi_action_label);
		} else if (action.equalsIgnoreCase("g")) {
			ret = fragment.getString(R.string.noti_g_action_label);
		} else if (action.equalsIgnoreCase("h")) {
			ret = fragment.getString(R.string.noti_h_action_label);
		} else if (action.equalsIgnoreCase("re")) {
			ret = fragment.getString(R.string.noti_re_action_label);
		}

		return ret;
	}

	/**
	 * Shows the unread badge only when the item has no blank-free entry in the fragment's action
	 * map under its unique id. A blank unique id always counts as unread.
	 */
	private void bindItem(View view, NotificationItem item) {
		((ImageView) view.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);

		// set unread icon
		TextView countImage = (TextView) view.findViewById(R.id.notifications_read_image_id);

		// The badge is hidden before the unread check so a recycled row does not keep an earlier
		// row's badge.
		if (countImage != null) {
			countImage.setVisibility(View.GONE);
			Drawable countImageDrawable = fragment.getResources().getDrawable(R.drawable.count_shape);
			countImageDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(fragment.getActivity()), PorterDuff.Mode.SRC_IN);
			countImage.setBackgroundDrawable(countImageDrawable);
			countImage.setShadowLayer(0.1F, 0, 0, ThemeColors.getModuleIconShadowColor(fragment.getActivity()));
		}

		TextView text1 = (TextView) view.findViewById(R.id.notifications_list_item_text1_id);
		text1.setText(actionLabel(item.getAction()));

		String imageKey = item.getUniqueId();

		String readId = (HttpUtil.isBlank(imageKey) ? null : (String) NotificationActionFragment.getCachedItems(fragment.getActivity()).get(imageKey));
		if (HttpUtil.isBlank(readId)) {
			countImage.setVisibility(View.VISIBLE);
		}

		String htmlString = item.getDisplayTitle();
		TextView text2 = (TextView) view.findViewById(R.id.notifications_list_item_text2_id);
		text2.setText(Html.fromHtml(htmlString));

		long date = item.getUpdatedDate();

		TextView dateview = (TextView) view.findViewById(R.id.notifications_list_item_text1a_id);

		// A zero date means no date, so the field is cleared rather than formatted.
		if (date == 0) {
			dateview.setText("");
		} else {
			dateview.setText(formatTimestamp(date));
		}
	}

	// computes the time ranges of today and yesterday
	private void computeDayBounds() {
		Calendar calendar = Calendar.getInstance();
		nowMillis = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		todayStartMillis = calendar.getTimeInMillis();
		yesterdayMillis = nowMillis - (24 * 60 * 60 * 1000);

		calendar.setTimeInMillis(yesterdayMillis);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		yesterdayStartMillis = calendar.getTimeInMillis();

		calendar.set(Calendar.HOUR, 11);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);
		yesterdayEndMillis = calendar.getTimeInMillis();
	}

	/**
	 * Returns the first child of the first non-empty group in key order, or null if every group is
	 * empty.
	 */
	public NotificationItem firstNotification() {
		NotificationItem item = null;
		for (int i = 0; i < groupKeys.length; i++) {
			if (getChildrenCount(i) > 0) {
				item = (NotificationItem) ((ArrayList) itemsByGroup.get(groupKeys[i])).get(0);
				break;
			}
		}

		return item;
	}

	public NotificationItem getNotificationAt(int group, int child) {
		return (NotificationItem) ((ArrayList) itemsByGroup.get(groupKeys[group])).get(child);
	}

	/**
	 * Keys must be at least one character long, or substring throws. For example, a key of
	 * "1Today" shows as "Today".
	 */
	public String getGroupTitle(int group) {
		String title = groupKeys[group];
		String ret = title.substring(1, title.length());
		return ret;
	}

	@Override
	public Object getChild(int group, int child) {
		return getNotificationAt(group, child);
	}

	@Override
	public long getChildId(int group, int child) {
		// No stable ids are reported, so a constant 0 is enough.
		return 0;
	}

	@Override
	public View getChildView(int group, int child, boolean isExpanded, View convertView, ViewGroup parent) {

		View ret = convertView;

		// The click listener is attached only when a row is inflated. A recycled row already
		// carries it.
		if (ret == null) {
			ret = inflater.inflate(R.layout.widget_list_item_notifications, null);

			View v = ret.findViewById(R.id.notification_item_fragment_id);
			v.setOnClickListener(fragment);

		}

		NotificationItem item = getNotificationAt(group, child);

		if (item != null) {
			ret.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			bindItem(ret, item);
			// The INDEX tag holds the item's "position" value, and the plain tag holds the item.
			// Click handling reads the row through these tags.
			ret.setTag(R.id.INDEX, Integer.valueOf(item.getInt("position")));
			ret.setTag(item);
		}

		return ret;
	}

	@Override
	public int getChildrenCount(int group) {
		return ((ArrayList) itemsByGroup.get(groupKeys[group])).size();
	}

	@Override
	public Object getGroup(int group) {
		return getGroupTitle(group);
	}

	@Override
	public int getGroupCount() {
		return groupKeys.length;
	}

	@Override
	public long getGroupId(int group) {
		return 0;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		View ret = convertView;
		if (ret == null) {
			ret = inflater.inflate(R.layout.widget_list_item_notification_text, null);
		}

		// now get the text and set its value
		if (ret instanceof TextView) {
			TextView textView = (TextView) ret;
			textView.setText(getGroupTitle(group));
		}

		return ret;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		// Rows are not list-selectable. Clicks go through the listener on the row's inner view.
		return false;
	}
}
