package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the dining screens rest on: which meal option covers a day, and whether a hall is open, restricted or closed. */
@RunWith(RobolectricTestRunner.class)
public class DiningHoursTest {
    /** Midnight of the next given weekday (Calendar.MONDAY...) in the device's zone. */
    static long day(int weekday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    static DiningHall hall(String... props) {
        DiningHall h = new DiningHall();
        for (int i = 0; i < props.length; i += 2) h.setProperty(props[i], props[i + 1]);
        return h;
    }

    @Test
    public void theOptionCoveringTheWeekdayIsChosenAndAClosedOneIsSkipped() {
        DiningHall h = hall("X-DH-DINNER;OPTION=1", "MOTUWETHFR;220000Z;240000Z;R",
                "X-DH-DINNER;OPTION=2", "SASU;000000Z;000000Z;R",
                "X-DH-LUNCH;OPTION=1", "SA;160000Z;200000Z");
        assertEquals("X-DH-DINNER;OPTION=1", DiningHoursTask.findOpenOption("X-DH-DINNER", h, day(Calendar.WEDNESDAY)));
        // the weekend option is closed ("000000Z"), so no dinner on Sunday
        assertNull(DiningHoursTask.findOpenOption("X-DH-DINNER", h, day(Calendar.SUNDAY)));
        // the first meal with an open option that day
        assertEquals("X-DH-LUNCH;OPTION=1", DiningHoursTask.findMealValue(h, day(Calendar.SATURDAY)));
        assertNull(DiningHoursTask.findMealValue(h, day(Calendar.SUNDAY)));
    }

    @Test
    public void aHallIsOpenRestrictedOrClosedByItsHoursAndAllDayHoursAreAlwaysOpen() {
        long gmtMidnight = 0;  // the hours are GMT times of day added to the day's base
        long noon = 12 * 3600000L, evening = 21 * 3600000L;
        assertEquals(R.drawable.icon_open, DiningHoursTask.getIconForRange("120000Z", "150000Z", null, noon, gmtMidnight, R.drawable.icon_closed));
        assertEquals(R.drawable.icon_restricted, DiningHoursTask.getIconForRange("120000Z", "150000Z", "R", noon, gmtMidnight, R.drawable.icon_closed));
        assertEquals(R.drawable.icon_closed, DiningHoursTask.getIconForRange("120000Z", "150000Z", null, evening, gmtMidnight, R.drawable.icon_closed));
        assertEquals(R.drawable.icon_open, DiningHoursTask.getIconForRange("240000Z", "240000Z", null, evening, gmtMidnight, R.drawable.icon_closed));
        assertEquals(R.drawable.icon_closed, DiningHoursTask.getIconForRange("000000Z", "000000Z", null, noon, gmtMidnight, R.drawable.icon_open));
        // "240000Z" is the midnight that ends the day
        assertEquals(86400000L, DiningHoursTask.parseTimeInZone("240000Z", TimeZone.getTimeZone("GMT")));
    }

    @Test
    public void aHallWithNoMealThatDayIsClosed() {
        DiningHall h = hall("X-DH-BREAKFAST;OPTION=1", "MO;120000Z;150000Z");
        long tuesday = day(Calendar.TUESDAY);
        assertEquals(R.drawable.icon_closed, DiningHoursTask.getIconForDay(h, tuesday, tuesday + 13 * 3600000L));
    }
}
