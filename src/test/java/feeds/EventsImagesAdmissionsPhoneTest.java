/*
 * Drives the events, images and admissions modules through an AppDriver, tapping shown text with
 * FeedsDriver.open and reading list rows with FeedsDriver.rows. Each test starts from the home
 * screen that setUp reaches, and tearDown stops whatever driver app holds at the end. The events
 * test walks the month, feed and list views, then an event's detail page and the intents it
 * starts. The time-zone test swaps in a served copy of the sample with an added event. Row checks
 * on the list view go through day, which cuts out one date's group of rows.
 */
package feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsTeamDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImageDetailActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImagesScreen;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import start.AppDriver;

/** Events, images and admissions on a phone, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsImagesAdmissionsPhoneTest {
    /**
     * Gives the time-zone test a fresh directory for its edited copy of the sample data.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Reassigned by the time-zone test after it stops the first driver, so tearDown stops the one
     * last served.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Serves the default sample data; the tests that need other data stop this driver and
        // serve another.
        app = AppDriver.serve();
        // a user past the first-run tutorial and start-up prompts
        AppState.canShowTutorial = false;
        // These flags are static, so they are set before launch for each test and stay set across
        // tests.
        AppState.canShowPrompts = false;
        app.launch();
        // Every test assumes it starts on the home screen.
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails.
        app.stop();
    }

    @Test
    public void eventsShowRecurrencesInEveryViewAndADetailIsMailedAndSaved() {
        FeedsDriver.open(app, "Events");
        assertEquals(EventsScreen.class, app.current().getClass());

        FeedsDriver.open(app, "Month");
        List<String> rows = FeedsDriver.rows(app.window());
        // The month view's group header is the current month and year in the default locale, with
        // the "# " prefix FeedsDriver.rows gives group rows.
        assertTrue(rows.toString(), rows.contains("# " + new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date())));

        FeedsDriver.open(app, "Feed");
        rows = FeedsDriver.rows(app.window());
        assertTrue(rows.toString(), rows.contains("# Campus Events") && rows.contains("# Athletics"));

        FeedsDriver.open(app, "List");
        rows = FeedsDriver.rows(app.window());
        // the weekly market repeats, but not on its EXDATE a week from now; every third day there is practice
        assertTrue(rows.toString(), day(rows, 14).contains("Weekly Farmers Market"));
        // day returns "" when no group has that date, so this also holds if that day has no events
        // at all.
        assertFalse(rows.toString(), day(rows, 7).contains("Weekly Farmers Market"));
        assertTrue(rows.toString(), day(rows, 3).contains("Basketball Practice (open)"));
        assertFalse(rows.toString(), day(rows, 4).contains("Basketball Practice (open)"));
        // rowOf returns -1 when no row starts with the title.
        assertEquals("an event already over", -1, FeedsPhoneTest.rowOf(rows, "Orientation Picnic"));

        FeedsDriver.open(app, "Career Fair");
        assertEquals(EventDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Student Center Ballroom"));

        FeedsDriver.open(app, "Send email");
        // The started intent carries the mail intent in its EXTRA_INTENT extra.
        Intent mail = FeedsPhoneTest.last(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Career Fair"));

        // a calendar app is there to take the event
        Intent edit = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.example.calendar";
        calendar.activityInfo.name = "EditEvent";
        // Without this registration no activity answers the calendar intent in the test
        // environment.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(edit, calendar);
        FeedsDriver.open(app, "Save to calendar");
        Intent save = FeedsPhoneTest.last(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, save.getAction());
        assertEquals("Career Fair", save.getStringExtra("title"));
        assertEquals("Student Center Ballroom", save.getStringExtra("eventLocation"));
        // 6 * 3,600,000 ms is 21,600,000 ms, so the saved event runs exactly six hours.
        assertEquals(6 * 3600000L, save.getLongExtra("endTime", 0) - save.getLongExtra("beginTime", 0));
    }

    @Test
    public void aWeeklyEventInAnotherTimeZoneKeepsItsWeekday() throws Exception {
        // a seminar at 19:00 in Chicago, n days from now, is the next day here (UTC); n is not a month's last day
        Calendar c = Calendar.getInstance();
        // For example, on the 28th of a 30-day month the maximum 30 equals 28 + 2, so n is 3 and
        // the seminar lands on the 1st; on any other day n is 2.
        int n = c.getActualMaximum(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH) + 2 ? 3 : 2;
        c.add(Calendar.DATE, n);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so each day maps to a two-letter slice; Wednesday
        // is 4, which gives substring(6, 8), "WE".
        String weekday = "SUMOTUWETHFRSA".substring(2 * c.get(Calendar.DAY_OF_WEEK) - 2, 2 * c.get(Calendar.DAY_OF_WEEK));
        // The launched app must stop before a driver for the edited data is served.
        app.stop();
        Path data = AppDriver.copyOfSample(folder.getRoot().toPath()), ics = data.resolve("events/campus.ics");
        // The new event goes just before the calendar's closing line so it stays inside the
        // VCALENDAR.
        Files.writeString(ics, Files.readString(ics).replace("END:VCALENDAR", "BEGIN:VEVENT\nSUMMARY:Evening Seminar\n"
                + "DTSTART;TZID=America/Chicago:$DT{" + n + "@1900}\nDTEND;TZID=America/Chicago:$DT{" + n + "@2000}\n"
                + "RRULE:FREQ=WEEKLY;BYDAY=" + weekday + ";COUNT=3\nEND:VEVENT\nEND:VCALENDAR"));
        app = AppDriver.serve(data);
        app.launch();
        FeedsDriver.open(app, "Events");
        List<String> rows = FeedsDriver.rows(app.window());
        // Both the first occurrence and the one a week later must land on the following day.
        assertTrue(rows.toString(), day(rows, n + 1).contains("Evening Seminar") && day(rows, n + 8).contains("Evening Seminar"));
    }

    @Test
    public void imagesGridOpensAnImageFullSizeAndPagesOn() {
        FeedsDriver.open(app, "Images");
        assertEquals(ImagesScreen.class, app.current().getClass());
        GridView grid = FeedsDriver.first(app.window(), GridView.class);
        // The sample's image set fills four cells.
        assertEquals(4, grid.getAdapter().getCount());

        // Clicks position 1, the grid's second cell, as a user tap would.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        app.idle();
        assertEquals(ImageDetailActivity.class, app.current().getClass());
        ViewPager pager = FeedsDriver.first(app.window(), ViewPager.class);
        // The pager opens on the same index that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // each page shows its own image and title (the tapped one and its neighbours)
        assertTrue(app.text(), app.text().contains("Ronald Library") && app.text().contains("The main quad in spring"));
        // Moves to the third image; idle lets its page be laid out before the text is read.
        pager.setCurrentItem(2);
        app.idle();
        assertTrue(app.text(), app.text().contains("Hawks Arena on game day"));
    }

    @Test
    public void admissionsShowsItsSectionsTeamAndChecksTheRequestForm() {
        FeedsDriver.open(app, "Admissions");
        assertEquals(AdmissionsScreen.class, app.current().getClass());
        String shown = app.text();
        for (String s : new String[] {"Apply to Sample University", "Meet the Team", "Request Information", "Apply", "Visit", "Financial Aid"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // Checks that the counselor's view is actually laid out in the page, not only present in
        // the text.
        assertNotNull("the team's last counselor laid out in the page:\n" + shown, app.find("Aisha Khan"));

        // the request form: required fields first
        List<EditText> fields = FeedsDriver.all(app.window(), EditText.class, new ArrayList<>());
        // An unchanged count after a submit means the form started no intent.
        int before = app.started().size();
        FeedsDriver.open(app, "Submit request");
        assertEquals(before, app.started().size());
        // A rejected submit shows a non-empty toast instead.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        fields.get(0).setText("Pat Doe");
        fields.get(1).setText("not-an-address");
        FeedsDriver.open(app, "Submit request");
        // A malformed address is rejected like an empty form.
        assertEquals(before, app.started().size());
        fields.get(1).setText("pat@example.com");
        fields.get(2).setText("Biology");
        FeedsDriver.open(app, "Submit request");
        Intent mail = FeedsPhoneTest.last(app).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail is addressed through the intent's data rather than an extra.
        assertTrue(mail.getData().toString(), mail.getData().toString().contains("admissions@sample.edu"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Pat Doe") && body.contains("pat@example.com") && body.contains("Biology"));

        FeedsDriver.open(app, "Maria Lopez");
        assertEquals(AdmissionsTeamDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Director of Admissions"));
        FeedsDriver.open(app, "mlopez@sample.edu");
        // The cast is needed because getParcelableExtra is generic here.
        assertEquals("mailto:mlopez@sample.edu", ((Intent) FeedsPhoneTest.last(app).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        FeedsDriver.open(app, "555-0170");
        // The phone number starts the call intent directly, not wrapped in another intent.
        assertEquals(Intent.ACTION_CALL, FeedsPhoneTest.last(app).getAction());
        assertEquals("tel:555-0170", FeedsPhoneTest.last(app).getDataString());
    }

    /** The rows of the list view's day group n days from now ("" when there is none). */
    private static String day(List<String> rows, int n) {
        // n * 86400000L is computed in long arithmetic; the "EEE, MMM dd" label with the "# "
        // prefix matches the list view's group header rows.
        String label = "# " + new SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + n * 86400000L));
        int i = rows.indexOf(label);
        if (i < 0) return "";
        StringBuilder group = new StringBuilder();
        // Collects the rows after the header up to the next "# " group header or the end of the
        // list.
        for (i++; i < rows.size() && !rows.get(i).startsWith("# "); i++) group.append(rows.get(i)).append('\n');
        return group.toString();
    }
}
