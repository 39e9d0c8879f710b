package com.b.a.recurrence;

import com.net.http.util.HttpUtil;
import java.util.TimeZone;

/* package */ class TimeZoneParser
{
	private static String VTIMEZONE_BEGIN = "BEGIN:VTIMEZONE";

	private static String VTIMEZONE_END = "END:VTIMEZONE";

	private static String TZID_PREFIX = "TZID:";

	/** returns all text after the last occurance of 'ch' in string until the end of the string */
	private static String textAfterLastChar(char ch, String src)
	{
		int idx = src.lastIndexOf(ch);
		String after = null;

		if (idx > 0)
			after = src.substring(idx + 1, src.length());

		if (after != null)
			after = after.trim();

		return after;
	}
	
	/** look up a timezone id from a name */
	static synchronized String parseTimeZoneId(String tzidName)
	{
		TimeZone tz = null;

		if (tzidName != null)
		{
			tzidName = tzidName.replace('"', ' ').trim();

			if(tzidName.startsWith("GMT"))
				tz = TimeZone.getTimeZone(tzidName);

			else
			{
				tz = TimeZone.getTimeZone(tzidName);

				// try mapping to a pre-defined timezone
				if (tz.getID().startsWith("GMT"))
				{
					String mappedTz = mapZoneAlias(tzidName);

					if (mappedTz != null)
					{
						tz = TimeZone.getTimeZone(mappedTz);

						// do not accept this timezone if it resolves to GMT (unsupported zone)						
						if (tz.getID().startsWith("GMT"))
							tz = null;						
					}
					else
						tz = null;
				}
			}
		}

		return (tz != null) ? (tz.getID()) : (null);
	}
	
	/** extracts the TZID from an iCalendar date string like [DTSTART;TZID=a/dfs:]ede */
	static String extractTzid(String ts)
	{
		int idx = ts.indexOf("TZID=");

		String tzId = null;

		if (idx > 0)
		{
			int idx2 = ts.indexOf(':', idx + 5);
			if (idx2 > 0)
				tzId = parseTimeZoneId(ts.substring(idx + 5, idx2));
		}

		// if the tz was not present and this is zulu time, default to gmt
		else if (HttpUtil.isZuluTime(ts))
			tzId = "GMT";

		return tzId;
	}
	
	/** maps US time-zone names (eastern, central, mountain, pacific) to zone ids that handle DST-changes */
	private static String mapZoneAlias(String tzName)
	{
		String alias = null;

		if (tzName != null)
		{
			// remove TZID from string
			if (tzName.indexOf("TZID=") >= 0)
				tzName = textAfterLastChar('=', tzName);

			tzName = tzName.toLowerCase();

			if (tzName.startsWith("eastern"))
				alias = "America/New_York";

			else if (tzName.startsWith("central"))
				alias = "America/Chicago";

			else if (tzName.startsWith("mountain"))
				alias = "America/Denver";

			else if (tzName.startsWith("pacific"))
				alias = "America/Los_Angeles";
		}

		return alias;
	}
}
