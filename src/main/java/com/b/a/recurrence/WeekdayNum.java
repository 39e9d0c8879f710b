/*
 * Holds one BYDAY entry: Calendar weekday plus signed week offset.
 */
package com.b.a.recurrence;

import java.util.Calendar;

/* package */ class WeekdayNum
{
	int weekday = Calendar.SUNDAY;

	int weekOffset = 0;
}
