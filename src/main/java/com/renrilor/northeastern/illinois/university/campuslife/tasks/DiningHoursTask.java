package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.model.DiningHall;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.VCardContent;
import com.school.core.common.Logger;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Collects all the dining hall information from the network.
 * 
 */
public class DiningHoursTask extends TaskBase {

	/**
	 * Shared by every caller of getIconForDay and getIconForRange; each call overwrites slot 0 and
	 * may overwrite slot 1 before slot 0 is read.
	 */
	private String url;
	private boolean useSession;
	private static int[] results = new int[2];
	/**
	 * Created once and reused for every zone, so the zone is set again before each parse.
	 */
	private static SimpleDateFormat timeFormat;

	/**
	 * Constructor.
	 * 
	 * @param serviceURL
	 *            The URL to retrieve the dining halls from.
	 * @param lastUpdate
	 *            Not used.
	 */
	public DiningHoursTask(String serviceURL, Long lastUpdate, boolean cache) {
		this.url = serviceURL;
		this.useSession = cache;
	}
	
	/**
	 * Only the icon is returned. The next meal index is left in results[1].
	 */
	public static int getIconForDay(DiningHall diningHall, long dayTs,
			long nowTs) {

		DiningHoursTask.computeHours(diningHall, dayTs, nowTs, results);
		return results[0];
	}
	
	/**
	 * Computes the icon to use (open, closed, restriced) and what meal time is
	 * next supposed to be open.
	 * 
	 * @param start
	 *            PoN in "HHmmss" format
	 * @param endTime
	 *            ToD in "HHmmss" format
	 * @param restriction
	 *            e.g. R (null if no restrictions)
	 * @return result[0] is the image to use, result[1] is the next meal time the
	 *         dining hall is supposed to be open for
	 */
	public static int getIconForRange(String start, String endTime, String restriction, long lastRun,
			long nextRun, int result0) {
		// result0 is the icon kept when either time is null or cannot be parsed.
		DiningHoursTask.computeRangeStatus(start, endTime, restriction, lastRun, nextRun,
				result0, results);
		return results[0];
	}

	/**
	 * Parses a PoN/ToD string to a GMT time and adds the given offset.
	 * 
	 * @param start
	 *            string in "HHmmss" format
	 * @return time in GMT, or -1 if it could not be parsed
	 */
	private static long parseGmtTime(String start, long nextRun) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		long p = DiningHoursTask.parseTimeInZone(start, timeZone);
		// -1 is passed through without the offset, so callers can still test for a failed parse
		// with >= 0.
		p = p == -1 ? p : p + nextRun;

		return p;
	}

	/**
	 * Parses a PoN/ToD string in the given time zone, caching the result.
	 * 
	 * @param timeStr
	 *            string in "HHmmss" format
	 * @return time in milliseconds, or -1 if it could not be parsed
	 */
	public static long parseTimeInZone(String timeStr, TimeZone zone) {
		long hour = -1;
		// The cache key is the time string plus the zone display name, so one string is cached
		// separately for each zone.
		if (AppState.parsedTimeCache.containsKey(timeStr + zone.getDisplayName())) {
			hour = (Long) AppState.parsedTimeCache.get(timeStr + zone.getDisplayName());
		}

		if (hour == -1) {
			try {

				if (null == timeFormat) {
					timeFormat = new SimpleDateFormat("HHmmss");
				}
				timeFormat.setTimeZone(zone);
				timeFormat.setLenient(false);

				// In the "HHmmss+N" form only N is used: the result is the next midnight plus N
				// hours. In GMT, "000000Z+3" gives 86,400,000 + 10,800,000 = 97,200,000. A missing
				// or non-numeric N leaves the offset at 0.
				if (timeStr.indexOf("+") > -1) {
					String[] colonTime = timeStr.split("\\+");
					int offset = 0;
					try {
						offset = Integer.parseInt(colonTime[1]);
					} catch (Exception e) {
						// no valid offset was given, keep zero
					}
					hour = timeFormat.parse("000000Z").getTime() + 86400000L
							+ offset * 3600000L;
				} else {
					// if 24 hour midnight, use 0 hour plus one day so we
					// don't get a parsing error
					if (timeStr.equals("240000Z")) {
						// In GMT this is 86,400,000 ms, one day after the epoch.
						hour = timeFormat.parse("000000Z").getTime() + 86400000L;
					} else {
						hour = timeFormat.parse(timeStr).getTime();
					}
				}

				// Only successful parses are stored. A string that fails to parse is parsed again
				// on every call and yields -1.
				AppState.parsedTimeCache.put(timeStr
						+ zone.getDisplayName(), hour);
			} catch (ParseException pe) {
				// leave the time unset
			}
		}
		return hour;
	}

	/**
	 * This will parse the text details on hours and find the recommended hours
	 * to display.
	 */
	public static String findMealValue(DiningHall diningHall, long dayTs) {
		// Meals are tried in the order breakfast, lunch, dinner, and the first one with an open
		// option wins. Returns null if none is open that day.
		String foundVal = null;
		String[] meals = new String[] { "BREAKFAST", "LUNCH", "DINNER" };
		for (String meal : meals) {
			foundVal = DiningHoursTask.findOpenOption("X-DH-" + meal, diningHall,
					dayTs);
			if (!HttpUtil.isBlank(foundVal)) {
				break;
			}
		}
		return foundVal;
	}

	/**
	 * Returns a property that has a non-empty OPTION for the passed in day.
	 * 
	 * @param prop
	 *            Property, either X-DH-BREAKFAST, X-DH-LUNCH or X-DH-DINNER
	 * @param dh
	 *            the dining hall
	 * @param dayTimestamp
	 *            timestamp for the date after midnight that we want to check
	 * @return the propery to use (e.g. X-DH-LUNCH;OPTION=2)
	 */
	public static String findOpenOption(String prop, DiningHall dh,
			long dayTimestamp) {
		// A property value is split on ';'. Field 0 holds day codes, field 1 the start time and
		// field 2 the end time. Options 1 to 7 are tried in order and the first match is returned.
		String[] options = new String[] { ";OPTION=1", ";OPTION=2",
				";OPTION=3", ";OPTION=4", ";OPTION=5", ";OPTION=6",
				";OPTION=7" };
		String[] days = new String[] { "SU", "MO", "TU", "WE", "TH",
				"FR", "SA" };
		for (String option : options) {
			String tempProp = prop + option;
			String val = dh.getProperty(tempProp);
			if (!HttpUtil.isBlank(val)) {
				String[] options2 = val.split(";");
				if (options2 != null && !HttpUtil.isBlank(options2[0])) {
					String pon = options2.length > 1 ? options2[1] : null;
					String tod = options2.length > 2 ? options2[2] : null;
					// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes
					// days. The day is taken in the device's default time zone.
					String day = DiningHoursTask.startOfDay(dayTimestamp).get(
							Calendar.DAY_OF_WEEK)
							+ "";
					day = days[Integer.parseInt(day) - 1];
					// This is a substring match, so a field like "MOTUWE" matches "TU".
					if (options2[0].contains(day)) {
						if (!HttpUtil.isBlank(pon) && !HttpUtil.isBlank(tod)) {
							// An option whose start or end is "000000Z" counts as closed and is
							// skipped.
							if (!pon.equals("000000Z")
									&& !tod.equals("000000Z")) {
								return tempProp;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a calendar set to midnight of the given timestamp's day.
	 */
	private static Calendar startOfDay(long timestamp) {
		Calendar retDate = Calendar.getInstance();
		retDate.setTimeInMillis(timestamp);
		retDate.set(Calendar.HOUR_OF_DAY, 0);
		retDate.set(Calendar.MINUTE, 0);
		retDate.set(Calendar.SECOND, 0);
		retDate.set(Calendar.MILLISECOND, 0);
		return retDate;
	}

	/**
	 * The cache is cleared when no timestamp is stored or the stored one is older than the poll
	 * interval. An unparseable timestamp is swallowed and the cache is kept.
	 */
	private void clearStaleCache() {
		try {
			String diningHallTimestamp = AppState.getCachedValueOrNull(IntentExtras.diningHallsTimestamp);
			if (HttpUtil.isBlank(diningHallTimestamp)) {
				AppState.diningHalls.clear();
			} else {
				long tStamp = Long.parseLong(diningHallTimestamp);
				if (tStamp < (System.currentTimeMillis() - IntentExtras.pollIntervalMillis)) {
					AppState.diningHalls.clear();
				}
			}
		} catch (Exception ex) {
			//maybe it's corrupted so ignore
		}
	}

	/**
	 * Computes the icon for the dining hall and the next meal time it is
	 * supposed to be open for.
	 */
	public static void computeHours(DiningHall diningHall, long dayTs,
			long nowTs, int[] result) {
		boolean breakfast = false;
		boolean lunch = false;
		boolean dinner = false;
		// result[1] is 1 for breakfast, 2 for lunch and 3 for dinner. -1 means this meal is absent
		// or already over, so the next one is checked.
		result[0] = R.drawable.icon_closed;
		result[1] = 1;
		// Breakfast first
		String prop = DiningHoursTask.findOpenOption("X-DH-BREAKFAST",
				diningHall, dayTs);
		if (!HttpUtil.isBlank(prop)) {
			String val = diningHall.getProperty(prop);
			String bronze = null;
			String[] options = val.split(";");
			bronze = options.length > 1 ? options[1] : null;
			val = null;
			String silver = null;
			silver = options.length > 2 ? options[2] : null;
			String gold = null;
			gold = options.length > 3 ? options[3] : null;
			options = null;
			breakfast = true;
			DiningHoursTask.computeRangeDefault(bronze, silver, gold, dayTs,
					nowTs, result);
		} else {
			result[1] = -1;
		}

		// Lunch is checked only when there is no breakfast option or breakfast is closed with its
		// start already passed.
		if (result[1] < 0) {
			prop = DiningHoursTask.findOpenOption("X-DH-LUNCH", diningHall,
					dayTs);
			if (!HttpUtil.isBlank(prop)) {
				lunch = true;
				result[1] = 2;
				String val = diningHall.getProperty(prop);
				String bronze = null;
				String[] options = val.split(";");
				bronze = options.length > 1 ? options[1] : null;
				val = null;
				String silver = null;
				silver = options.length > 2 ? options[2] : null;
				String gold = null;
				gold = options.length > 3 ? options[3] : null;
				options = null;
				DiningHoursTask.computeRangeDefault(bronze, silver, gold, dayTs,
						nowTs, result);
			} else {
				result[1] = -1;
			}
		}

		if (result[1] < 0) {
			prop = DiningHoursTask.findOpenOption("X-DH-DINNER", diningHall,
					dayTs);
			if (!HttpUtil.isBlank(prop)) {
				dinner = true;
				result[1] = 3;
				String val = diningHall.getProperty(prop);
				String bronze = null;
				String[] options = val.split(";");
				bronze = options.length > 1 ? options[1] : null;
				val = null;
				String silver = null;
				silver = options.length > 2 ? options[2] : null;
				String gold = null;
				gold = options.length > 3 ? options[3] : null;
				options = null;
				DiningHoursTask.computeRangeDefault(bronze, silver, gold, dayTs,
						nowTs, result);
			}
		}

		// If all meal times exist and breakfast is not open and lunch is not
		// open then default by showing breakfast.
		if (breakfast && lunch && dinner) {
			// When every meal has passed, this wraps to the first meal present. Combinations not
			// listed here, such as breakfast and dinner without lunch, can leave result[1] at -1.
			result[1] = result[1] < 0 ? 1 : result[1];
		} else if ((!breakfast && lunch && dinner)) {
			result[1] = result[1] < 0 ? 2 : result[1];
		} else if ((!breakfast && !lunch && dinner)) {
			result[1] = result[1] < 0 ? 3 : result[1];
		}
	}

	/**
	 * Determines if a dining place is open or closed.
	 * 
	 * @param start
	 *            PoN in "HHmmss" format
	 * @param endTime
	 *            ToD in "HHmmss" format
	 * @param restriction
	 *            null or other, other means restricted.
	 * @param lastRun
	 *            time to check against the range, in milliseconds from epoch.
	 * @param nextRun
	 *            base time added to the parsed PoN and ToD.
	 */
	private static void computeRangeStatus(String start, String endTime,
			String restriction, long lastRun, long nextRun,
			int defaultStatus, int[] result) {
		// The default icon stands when either time is null or unparseable, and result[1] is then
		// left unchanged.
		result[0] = defaultStatus;
		if (start != null && endTime != null) {
			// Both times "240000Z" means open all day and result[1] is kept. Both "000000Z" means
			// closed, and result[1] becomes -1.
			if (start.equals("240000Z") && endTime.equals("240000Z")) {
				result[0] = R.drawable.icon_open;
				result[1] = result[0] != R.drawable.icon_closed ? result[1] : -1;
			} else if (start.equals("000000Z") && endTime.equals("000000Z")) {
				result[0] = R.drawable.icon_closed;
				result[1] = result[0] != R.drawable.icon_closed ? result[1] : -1;
			} else {
				long startV = DiningHoursTask.parseGmtTime(start, nextRun);
				long endV = DiningHoursTask.parseGmtTime(endTime, nextRun);
				if (startV >= 0 && endV >= 0) {
					// The range is inclusive at both ends. A non-blank restriction gives the
					// restricted icon instead of the open icon.
					result[0] = startV <= lastRun
							&& endV >= lastRun ? !HttpUtil
							.isBlank(restriction) ? R.drawable.icon_restricted
							: R.drawable.icon_open : R.drawable.icon_closed;
					// -1 is set only when closed at or after the start, meaning the meal is over.
					// Closed before the start keeps this meal as the next one.
					result[1] = result[0] == R.drawable.icon_closed
							&& lastRun >= startV ? -1 : result[1];
				}
			}
		}
	}

	/**
	 * Determines if a dining place is open or closed.
	 * 
	 * @param bronze
	 *            PoN in "HHmmss" format
	 * @param silver
	 *            ToD in "HHmmss" format
	 * @param restriction
	 *            null or other, other means restricted.
	 * @param lastRun
	 *            time to check against the range, in milliseconds from epoch.
	 * @param nextRun
	 *            base time added to the parsed PoN and ToD.
	 */
	private static void computeRangeDefault(String bronze,
			String silver, String restriction,
			long lastRun, long nextRun, int[] result) {
		// The fourth value field is passed as the restriction.
		DiningHoursTask.computeRangeStatus(bronze, silver, restriction, lastRun,
				nextRun, R.drawable.icon_closed, result);
	}

	/**
	 * Process all the results creating individual hall entries and adding them
	 * to the master cache list.
	 */
	private DiningHall[] cacheResults(VCardContent halls) {
		// Returns null when there are no halls. Halls are sorted by name and appended without
		// removing existing cache entries.
		DiningHall[] add = null;
		if (null != halls) {
			add = halls.getDiningHalls();
			if (null != add) {
				Arrays.sort(add, new NameComparator());
				for (DiningHall addThis : add) {
					AppState.diningHalls.add(addThis);
				}
			}
		}
		return add;
	}

	/**
	 * This does the actual work of converting the results into dining halls and
	 * adding them to the global hall cache.
	 * 
	 * @return all cached dining halls
	 */
	protected DiningHall[] fetchSchedules(Object... args) {
		clearStaleCache();
		// The network is queried only when the cache is empty after the staleness check. Otherwise
		// the cached halls are returned.
		if (AppState.diningHalls.size() == 0) {
			if (!HttpUtil.isBlank(url)) {
				HttpRequest res = new HttpRequest(url.trim());
				// With useSession the mode comes from isCached for the request's qualified name;
				// otherwise it is 0.
				res.setMode(this.useSession ? isCached(res.getQualifiedName())
						: 0);
				NetworkResponse count = NetworkRequestHelper.sendRequest(res,
						Constants.connectTimeoutMillis * 3L);

				VCardContent halls = null;
				if (null != count) {
					// A count marks a failed response. Its key is logged and nothing is cached.
					if (!count.hasError()) {
						halls = VCardContent.parse(count.getValue());
						cacheResults(halls);
					} else {
						Logger.error("Error: " + count.getMessage() + "\n"
								+ "From: " + url);
						reportProgress("error");
					}
				} else {
					Logger.error("Timed out waiting for a response from the network.\n"
							+ "From: " + url);
					reportProgress("error");
				}
			}
		}
		// Returns the whole cache, which is an empty array when nothing was fetched.
		return (DiningHall[]) AppState.diningHalls
				.toArray(new DiningHall[0]);
	}

	/**
	 * Executed on a background process thread.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		DiningHall[] result = null;
		result = this.fetchSchedules(params);

		return result;
	}
}
