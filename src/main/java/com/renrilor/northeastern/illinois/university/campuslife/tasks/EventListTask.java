package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.text.format.DateFormat;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EventListTask extends TaskBase {
	private String url;
	private boolean paged;
	private boolean authenticated;
	private String label;

	private int historyDays = 365;

	public EventListTask(String url, boolean paged, boolean authenticated, String label, int historyDays) {
		this.url = url;
		this.paged = paged;
		this.authenticated = authenticated;
		this.label = label;
		this.historyDays = historyDays;
	}

	/**
	 * Format date/time of posting
	 * 
	 * @param earlier
	 *            The earlier of two dates
	 * @param later
	 *            The later of two dates
	 * @return String that shows the date on which the event occurred
	 */
	public static String formatRelativeTime(Context context, long earlier, long later) {
		String result = "";
		// calculate difference in timestamps
		if (later > earlier) {
			StringBuffer buff = new StringBuffer();
			long timeDiff = Math.abs(later - earlier);
			int days = (int) (timeDiff / 1000 / 60 / 60 / 24);
			int hours = ((int) (timeDiff / 1000 / 60 / 60)) % 24;
			int minutes = ((int) (timeDiff / 1000 / 60)) % 60;

			// show only the largest unit: months, days, hours or minutes
			int months = days / 30;
			if (months > 0) {
				buff.append(months)
						.append(months == 1 ? " " + context.getString(R.string.month_string) + " " : " " + context.getString(R.string.months_string) + " ");
			} else if (days > 0) {
				buff.append(days)
						.append(days == 1 ? " " + context.getString(R.string.day_string) + " " : " " + context.getString(R.string.days_string) + " ");
			} else if (hours > 0) {
				buff.append(hours).append(hours == 1 ? " " + context.getString(R.string.hour_string) + " " : " " + context.getString(R.string.hours_string) + " ");
			} else if (minutes > 0) {
				buff.append(minutes).append(
						minutes == 1 ? " " + context.getString(R.string.minute_string) + " " : " " + context.getString(R.string.minutes_string) + " ");
			}
			if (buff.length() > 0) {
				buff.append(later > earlier ? context.getString(R.string.time_ago) : context.getString(R.string.time_from_now));
			}
			result = buff.toString();
		}
		return result;
	}

	/**
	 * Format a date for display in the UI
	 * 
	 * @param pattern
	 *            Date format. For example, "E, M/d". See the OS Android
	 *            documentation for more details about pattern.
	 * @param theDate
	 *            The date to format
	 * @return A formatted date string.
	 */
	public synchronized static String formatDate(String pattern, long theDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(theDate);
		CharSequence result = DateFormat.format(pattern, cal);
		return result.toString();
	}

	/**
	 * Calculate the first millisecond in time for the limit of news that remain
	 * reasonably relevant
	 */
	private long historyStartMillis() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -historyDays);
		return cal.getTime().getTime();
	}

	protected String getFilterPath() {
		return null;
	}

	protected void sortEvents(FeedEntry[] data) {
		Arrays.sort(data, "Oldest to Newest".equalsIgnoreCase(label) ? new AscendingDateTitleComparator() : new DateTitleComparator());
	}

	/**
	 * Fetch list of events
	 * 
	 * @return An array of event objects, primarily feed items.
	 */
	protected FeedEntry[] fetchEvents(Object... params) {
		FeedEntry[] primaryReference = null;

		if (!HttpUtil.isBlank(url)) {
			HttpRequest request = new HttpRequest(url.trim());
			if (authenticated) {
				request.setCredentials(AuthProvider.create());
			}

			// paged requests take their mode from the cache
			request.setMode(paged ? isCached(request.getQualifiedName()) : 0);
			request.setState(2004);
			request.setName(this.getFilterPath());

			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.timeoutUnit * 3L);
			// parse reply
			if (result != null) {
				if (!result.hasError()) {
					Entries entries = Entries.parse(result.getValue());
					if (entries != null) {
						List<FeedEntry> list = new ArrayList<FeedEntry>();
						FeedEntry[] items = entries.getEntries();
						// step through all of the entries and drop those
						// that are too distant or in the future
						if (items != null && items.length > 0) {
							// only keep items within the history window

							final long historyStartMillis = historyStartMillis();
							final long futureStartMillis = Calendar.getInstance().getTimeInMillis();
							for (FeedEntry entry : items) {
								long best = entry.getBestDate();
								if ((best == 0 || best >= historyStartMillis) &&
									best <= futureStartMillis)
									list.add(entry);
							}
						}
						primaryReference = list.toArray(new FeedEntry[0]);
						sortEvents(primaryReference);
					}
				} else {
					Logger.error("Error: " + result.getMessage() + "\nFrom: " + this.url);
					this.reportError("error");
				}
			} else {
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + this.url);
				this.reportError("error");
			}
		}
		return primaryReference;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchEvents(params);
	}
}
