package com.b.a.recurrence;

import com.net.http.util.HttpUtil;
import com.net.http.util.LongList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/* package */ class RecurrenceBuilder
{
	private static long MILLIS_PER_DAY = 86400000;

	private int interval = 0;

	private int frequency = 0;

	private WeekdayNum[] byDayRules;

	private int[] byMonth;

	private int[] byMonthDay;

	private int bySetPos = 0;

	private int maxCount = 0;

	/** start date-time */
	private long startTime = 0;

	/** time used for HOURLY rules */
	private long baseTime = 0;

	/** end date-time */
	private long rangeEnd = 0;

	/** start date-time of the range */
	private long rangeStart = 0;

	/** until date-time */
	private long untilTime = 0;

	private LongList dates;

	private LongList exceptionDates;

	private Calendar calendar;

	private Date date;

	private int tzDayShift;

	/** set after a yearly rule has been expanded; disables trimming to the range end */
	private boolean stopped;


	/**
	 * compares the day of the specified time in the default and in the given time-zone;
	 * returns the days to add to a day of the given time-zone to reach the default one
	 */
	private int computeTzShift(long time, String tzId)
	{
		int dayShift = 0;

		if ((tzId != null) && (TimeZone.getDefault().getRawOffset() != TimeZone.getTimeZone(tzId).getRawOffset()))
		{
			calendar.setTime(new Date(time));
			int checkday = calendar.get(Calendar.DAY_OF_MONTH);
			int checkmonth = calendar.get(Calendar.MONTH);
			int checkyear = calendar.get(Calendar.YEAR);

			calendar.setTime(new Date(time + TimeZone.getTimeZone(tzId).getOffset(1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000)));
			int checkday2 = calendar.get(Calendar.DAY_OF_MONTH);
			int checkmonth2 = calendar.get(Calendar.MONTH);
			int checkyear2 = calendar.get(Calendar.YEAR);

			int diff = (checkyear == checkyear2) ? 0 : (checkyear - checkyear2);
			if (diff == 0)
				diff = checkmonth - checkmonth2;

			if (diff == 0) {
				dayShift = checkday - checkday2;
			}
		}

		return dayShift;
	}

	/** returns time-shifted time for day (so day calculations work correctly) */
	private long toDayStart(long time, boolean timeShiftComplement)
	{
		date.setTime(time);
		calendar.setTime(date);

		if (timeShiftComplement)
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + tzDayShift);

		clearTime(calendar);

		return calendar.getTime().getTime();
	}

	private void applyRule()
	{
		expandDates(dates);
	}

	/** Expands the current rule into the given list of dates. */
	private void expandDates(LongList answer)
	{
		// always start with the initial date
		answer.append(toDayStart(startTime, false));

		switch (frequency)
		{
			case 1: // YEARLY
			{
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + interval);
				
				long next = calendar.getTime().getTime();
				for (int i = 1; i < maxCount; i++) 
				{				
					answer.append(next);
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + interval);
					next = calendar.getTime().getTime();
				}
				
				stopped = true;
				break;
			}

			case 2: // MONTHLY
			{
				calendar.set(Calendar.DAY_OF_MONTH, 1); // avoids rollovers
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + interval);
				long next = calendar.getTime().getTime();

				// expand until the count, the until date or the range end is reached
				for (int i = 0; (i < maxCount) && (next <= untilTime) && (next < rangeEnd); i++)
				{
					// add new day to list
					answer.append(next);

					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + interval);
					next = calendar.getTime().getTime();
				}
				
				break;
			}

			case 7: // WEEKLY
			{
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + (interval * 7));
				long next = calendar.getTime().getTime();

				// expand until the count, the until date or the range end is reached
				for (int i = 0; i < maxCount && next <= untilTime && next < rangeEnd; i++)
				{
					// add new day to list
					answer.append(next);
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + (interval * 7));
					next = calendar.getTime().getTime();
				}
				
				break;
			}

			case 5: // DAILY
			{
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + interval);
				long next = calendar.getTime().getTime();

				// expand until the count, the until date or the range end is reached
				for (int i = 0; i < maxCount && next <= untilTime && next < rangeEnd; i++)
				{
					// add new day to list
					answer.append(next);
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + interval);
					next = calendar.getTime().getTime();
				}
				
				break;
			}

			case 11: // HOURLY
			{
				date.setTime(baseTime);
				calendar.setTime(date);

				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				answer.set(0, calendar.getTime().getTime());
				long next = calendar.getTime().getTime();

				calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + interval);
				next = calendar.getTime().getTime();

				// expand until the count, the until date or the range end is reached
				for (int i = 0; i < maxCount && next <= untilTime && next < rangeEnd; i++)
				{
					// add new hour to list
					answer.append(next);

					calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + interval);
					next = calendar.getTime().getTime();
				}
				
				break;
			}
		}

		/* apply month rule */
		if (byMonth != null)
		{
			int size = answer.size();

			/* go through answer and adjust days to match rule */
			for (int i = 0; i < size; i++)
			{
				date.setTime(answer.get(i));
				calendar.setTime(date);
				calendar.set(Calendar.MONTH, byMonth[0] - 1);
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + tzDayShift);
				answer.set(i, calendar.getTime().getTime());
			}
		}

		/* apply month day rule */
		if (byMonthDay != null)
		{
			int size = answer.size();

			/* go through answer and adjust days to match rule */
			for (int i = 0; i < size; i++)
			{
				date.setTime(answer.get(i));
				calendar.setTime(date);
				int days = HttpUtil.daysInMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

				int chiseledDate = byMonthDay[0];

				// skip the date if it's higher than the days in this month
				if (chiseledDate > days)
					answer.set(i, 0L);
				else
				{
					// if days is negative, use a negative from the end of the month
					if (chiseledDate < 0)
						calendar.set(Calendar.DAY_OF_MONTH, days + chiseledDate + 1);
					// otherwise treat days absolutely
					else
						calendar.set(Calendar.DAY_OF_MONTH, chiseledDate);

					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + tzDayShift);
					answer.set(i, calendar.getTime().getTime());
				}
			}
		}

		if (byDayRules != null)
		{
			int size = answer.size();
			/* go through answer and adjust days to match rule */
			for (int i = 0; i < size; i++)
			{
				date.setTime(answer.get(i));
				calendar.setTime(date);

				if (bySetPos != 0)
				{
					applyBySetPos();
				}
				else if (byDayRules[0].weekOffset == 0)
				{
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));

					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					while (calendar.get(Calendar.DAY_OF_WEEK) != byDayRules[0].weekday) {
						calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
					}
				}
				else if (byDayRules[0].weekOffset < 0)
				{
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));

					int days = HttpUtil.daysInMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
					days = days + (byDayRules[0].weekOffset * 7) + 1;
					calendar.set(Calendar.DATE, days);

					while (calendar.get(Calendar.DAY_OF_WEEK) != byDayRules[0].weekday)
						calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
				}
				else
				{
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));

					int days;
					if (byDayRules[0].weekOffset > 1)
						days = ((byDayRules[0].weekOffset - 1) * 7) + 1;
					else
						days = 1;

					calendar.set(Calendar.DATE, days);
					while (calendar.get(Calendar.DAY_OF_WEEK) != byDayRules[0].weekday) {
						calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
					}
				}

				/* push the date back into the answer array */
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + tzDayShift);
				answer.set(i, calendar.getTime().getTime());
			}

			/* handle multiple values in byday */
			if (byDayRules.length > 1 && bySetPos == 0)
			{
				/* apply the second and subsequent entries in byDayRules as offsets to the initial value */
				date.setTime(answer.get(0));
				calendar.setTime(date);
				int initialDay = calendar.get(Calendar.DAY_OF_WEEK);

				for (int i = 1; i < byDayRules.length; i++)
				{
					if (byDayRules[i].weekday > initialDay)
					{
						calendar.set(Calendar.DAY_OF_WEEK, byDayRules[i].weekday);
						calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + tzDayShift);
						answer.append(calendar.getTime().getTime());
					}
				}

				/* apply the second and subsequent entries in byDayRules as offsets to the remaining answer entries */
				for (int i = 1; i < size; i++)
				{
					date.setTime(answer.get(i));
					calendar.setTime(date);

					for (int k = 1; k < byDayRules.length; k++)
					{
						calendar.set(Calendar.DAY_OF_WEEK, byDayRules[k].weekday);
						calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + tzDayShift);
						answer.append(calendar.getTime().getTime());
					}
				}
			}
		}
	}

	/** applies the BYSETPOS rule */
	private void applyBySetPos()
	{
		Calendar cal2 = calendar;
		int pos = 0;
		boolean found = false;

		if (bySetPos < 0)
		{
			int days = HttpUtil.daysInMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
			while (!found)
			{
				cal2.set(Calendar.DATE, days--);

				for (int k = 0; k < byDayRules.length; k++)
				{
					if (byDayRules[k].weekday == cal2.get(Calendar.DAY_OF_WEEK))
					{
						pos--;
						if (pos <= bySetPos)
							found = true;
						break;
					}
				}
			}

		}
		else
		{
			int days = 1;
			while (!found)
			{
				cal2.set(Calendar.DATE, days++);

				for (int k = 0; k < byDayRules.length; k++)
				{
					if (byDayRules[k].weekday == cal2.get(Calendar.DAY_OF_WEEK))
					{
						pos++;
						if (pos >= bySetPos)
							found = true;
						break;
					}
				}
			}
		}
	}

	/** Builds a recurrence collection from the given params. */
	LongList buildDates(String source, String timezoneId, long dateFrom, long rangeFrom, long rangeTo)
	{
		startTime = dateFrom;
		baseTime = dateFrom;
		rangeStart = rangeFrom;
		rangeEnd = rangeTo;

		exceptionDates = new LongList();
		dates = new LongList();

		// initialize the calendar object
		calendar = Calendar.getInstance();
		date = new Date(0);

		tzDayShift = computeTzShift(startTime, timezoneId);
		startTime = toDayStart(startTime, false);
		rangeStart = toDayStart(rangeStart, true);
		rangeEnd = toDayStart(rangeEnd, true);
		stopped = false;

		// tokenize the data into its respective elements
		if (!source.endsWith("\n"))
			source = source + "\n";
		int idx = source.indexOf("\n", 0);
		int start = 0;

		while (idx != -1)
		{
			String token = source.substring(start, idx);

			if (token.startsWith("RRULE:"))
			{
				parseRule(token.substring(6));
				applyRule();
			}
			else if (token.startsWith("EXRULE:"))
			{
				parseRule(token.substring(7));
				applyExceptionRule();
			}
			else if (token.startsWith("RDATE:"))
			{
				long ts = HttpUtil.parseTimestamp(token.substring(6), TimeZone.getDefault().getID());

				// adjust to the given time-zone unless this is Zulu time
				if (!HttpUtil.isZuluTime(token))
					ts = HttpUtil.applyZoneOffset(startTime, ts, timezoneId);

				// add the date to the dates
				dates.append(toDayStart(ts, true));
			}
			else if (token.startsWith("EXDATE:"))
			{
				long ts = HttpUtil.parseTimestamp(token.substring(7), TimeZone.getDefault().getID());
				// adjust to the given time-zone unless this is Zulu time
				if (!HttpUtil.isZuluTime(token))
					ts = HttpUtil.applyZoneOffset(startTime, ts, timezoneId);

				// add the date to the exception dates
				exceptionDates.append(toDayStart(ts, true));
			}

			start = idx + 1;
			idx = source.indexOf("\n", start);
		}

		// apply our end date range to the rule
		finalizeDates();

		calendar = null;
		exceptionDates = null;

		return dates;
	}

	/** parse the recurrence rule */
	private void parseRule(String recurrencePattern)
	{
		if ((recurrencePattern == null) || (recurrencePattern.length() == 0) || (recurrencePattern.trim().length() == 0))
			return;

		// clear out the rules to defaults
		resetRule();

		// the frequency always has to be present
		String sfreq = null;

		String element = recurrencePattern;
		// at most 10 rule parts are read
		int i = 0;
		while (element != null)
		{
			if (i >= 10)
				break;
			i++;

			String token;
			int idx = element.indexOf(";");

			if (idx != -1)
			{
				token = element.substring(0, idx);
				element = element.substring(idx + 1).trim();
			}
			else
			{
				token = element.trim();
				element = null;
			}

			if (token.startsWith("FREQ="))
				sfreq = token.substring(5);
			else if (token.startsWith("INTERVAL="))
			{
				int parsedInterval = HttpUtil.parseIntSafe(token.substring(9));
				if (parsedInterval > 0)
					interval = parsedInterval;
			}
			else if (token.startsWith("UNTIL="))
			{
				untilTime = HttpUtil.parseTimestamp(token.substring(6), TimeZone.getDefault().getID());
				untilTime = toDayStart(untilTime, true);
				calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 23);
				untilTime = calendar.getTime().getTime();
			}
			else if (token.startsWith("BYDAY="))
				byDayRules = parseWeekdays(token.substring(6));
			else if (token.startsWith("BYMONTH="))
				byMonth = parseIntList(token.substring(8));
			else if (token.startsWith("BYMONTHDAY="))
				byMonthDay = parseIntList(token.substring(11));
			else if (token.startsWith("BYSETPOS="))
				bySetPos = HttpUtil.parseIntSafe(token.substring(9));
			else if (token.startsWith("COUNT="))
				maxCount = HttpUtil.parseIntSafe(token.substring(6));
		}

		if (sfreq.equalsIgnoreCase("YEARLY"))
			frequency = 1;
		else if (sfreq.equalsIgnoreCase("MONTHLY"))
			frequency = 2;
		else if (sfreq.equalsIgnoreCase("WEEKLY"))
			frequency = 7;
		else if (sfreq.equalsIgnoreCase("DAILY"))
			frequency = 5;
		else if (sfreq.equalsIgnoreCase("HOURLY"))
			frequency = 11;
	}

	/** Clears the time element of the date. */
	private void clearTime(Calendar c)
	{
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
	}

	/** applies the exception rule to the recurrence collection */
	private void applyExceptionRule()
	{
		expandDates(exceptionDates);
	}

	/**
	 * Parses a comma separated list into an equivalent array of integers.
	 */
	private int[] parseIntList(String value)
	{
		int[] answer = null;

		String[] list = HttpUtil.split(value, ',');
		if (list != null && list.length > 0)
		{
			answer = new int[list.length];
			for (int i = 0; i < list.length; i++)
				answer[i] = Integer.parseInt(list[i]);
		}

		return answer;
	}

	/** reset the rules with some defaults */
	private void resetRule()
	{
		interval = 1;
		frequency = 5; // DAILY
		byDayRules = null;
		byMonth = null;
		byMonthDay = null;
		bySetPos = 0;
		maxCount = 999;
		untilTime = rangeEnd;
	}

	/** Parses a rule into an array of weekdays. */
	private WeekdayNum[] parseWeekdays(String value)
	{
		String[] days = null;
		WeekdayNum[] result = null;

		if (value != null)
			days = HttpUtil.split(value.trim(), ',');

		if (days != null && days.length > 0)
		{
			result = new WeekdayNum[days.length];

			// parse out each date
			for (int i = 0; i < days.length; i++)
			{
				try
				{
					String numpart = null;
					String wdpart = null;
					String token = days[i].trim();
					int idx = token.indexOf('+');

					if (idx == 0)
						token = token.substring(1);

					// parse the number
					int length = token.length();
					wdpart = (length > 2) ? (token.substring(length - 2)) : (token);
					numpart = (length > 2) ? (token.substring(0, length - 2)) : ("");

					result[i] = new WeekdayNum();
					result[i].weekOffset = (length > 2) ? Integer.parseInt(numpart) : 0;
					int wdidx = "xxSUMOTUWETHFRSA".indexOf(wdpart);
					if ((wdidx < 2) || ((wdidx % 2) != 0))
						throw new IllegalArgumentException(wdpart);
					result[i].weekday = wdidx / 2;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					result[i] = null;
				}
			}
		}

		result = withoutEmpty(result);

		return result;
	}

	/** returns the given weekdays without empty entries, or null if none is left */
	private WeekdayNum[] withoutEmpty(WeekdayNum[] list)
	{
		if (list == null)
			return null;
		int count = 0;
		for (int i = 0; i < list.length; i++)
			if (list[i] != null)
				count++;
		if (count == 0)
			return null;
		WeekdayNum[] answer = new WeekdayNum[count];
		count = 0;
		for (int i = 0; i < list.length; i++)
			if (list[i] != null)
				answer[count++] = list[i];
		return answer;
	}

	/** sorts, trims to range and removes the exception dates */
	private void finalizeDates()
	{
		// sort the dates
		dates.sort();

		// adjust the counter to match the max counter if a range start date has
		// been specified
		adjustCountForRange();

		// look for the first date in the range
		int startIdx = findFirstInRange();

		// look for the last date in the range
		int endIdx = findEndIndex();

		long[] srcdates = dates.toArray();

		if (startIdx == endIdx)
		{
			long[] destdates = new long[0];
			dates.replaceWith(destdates);
		}

		// apply the range to the ranged existing dates
		else if ((startIdx > 0) || (endIdx < srcdates.length))
		{
			if (endIdx > startIdx)
			{
				long[] destdates = new long[endIdx - startIdx];
				System.arraycopy(srcdates, startIdx, destdates, 0, endIdx - startIdx);
				dates.replaceWith(destdates);
			}
		}

		// eliminate the exceptions from the main array
		for (int i = 0; i < exceptionDates.size(); i++)
		{
			srcdates = exceptionDates.toArray();
			long custTime = srcdates[i];

			for (int k = 0; k < dates.size(); k++)
			{
				srcdates = dates.toArray();
				long calParsedDate = srcdates[k];

				long difference = (calParsedDate - custTime < 0) ? (custTime - calParsedDate) : (calParsedDate - custTime);

				if (difference < MILLIS_PER_DAY / 2)
				{
					dates.removeAt(k);
					break;
				}
			}
		}

		// apply final constraint for max dates
		if (dates.size() > maxCount)
		{
			srcdates = dates.toArray();
			long[] resizedDates = new long[maxCount];
			System.arraycopy(srcdates, 0, resizedDates, 0, maxCount);
			dates.replaceWith(resizedDates);
		}
	}

	/** adjusts the max count for a range */
	private void adjustCountForRange()
	{
		if (rangeStart > 0)
		{
			long[] alldates = dates.toArray();
			for (int i = 0; (i < alldates.length) && (alldates[i] < rangeStart); i++)
			{
				if ((maxCount == 0))
					break;

				if (alldates[i] >= startTime)
					maxCount--;
			}
		}
	}

	/**
	 * Returns the zero-based index of the first recurrence date
	 * that occurs within this recurrence's range.
	 */
	private int findFirstInRange()
	{
		int answer = 0;
		long[] list = dates.toArray();

		for (int i = 0; i < list.length; i++)
		{
			if ((list[i] >= rangeStart) && (list[i] >= startTime))
			{
				answer = i;
				break;
			}

			answer = i + 1;
		}

		return answer;
	}

	/**
	 * Returns the zero-based index of the first date after the range end,
	 * or the array size if there is none.
	 */
	private int findEndIndex()
	{
		long[] list = dates.toArray();
		int answer = list.length;

		long constraint = (rangeEnd > untilTime) ? (untilTime) : (rangeEnd);

		for (int i = 0; i < list.length; i++)
		{
			if ((list[i] > constraint) && (!stopped))
			{
				answer = i;
				break;
			}
		}

		return answer;
	}
}
