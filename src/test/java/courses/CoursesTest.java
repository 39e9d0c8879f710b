/*
 * Drives the phone courses module against the sample backend that AppDriver serves. It signs in on
 * the Courses tile as student or student2, then checks the term list, the bookstore form, a
 * course's tabs, the roster, the calendar, discussions and maps. call talks to that backend
 * directly over HTTP, to check what the app sent; TabletCoursesTest uses it too. Calendar writes
 * are read back from Robolectric's shadow content resolver as insert statements.
 */
package courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CourseAnnouncementDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesMapScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.PostThreadDiscussionDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.PostThreadDiscussionScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ThreadDiscussionScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Base64;
import java.util.List;

import start.AppDriver;

/** The courses module on a phone, from the app's start, signed in through the courses tile. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Home, the Courses tile, the sign-in it asks for, then the courses screen. */
    private void openCourses(String user) {
        app.launch();
        // Launch may land on another screen first, so up to three back presses are tried until
        // HomeScreen is current; if it still isn't, the Courses tap below fails.
        for (int i = 0; i < 3 && !app.current().getClass().getSimpleName().equals("HomeScreen"); i++) app.back();
        app.click("Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText(user);
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertEquals(CoursesScreen.class, app.current().getClass());
    }


    /**
     * Sends a request to the sample backend on AppDriver.PORT and returns the body as UTF-8. A
     * null user sends no Authorization header, and a null body sends no request body.
     * HttpURLConnection's getInputStream throws for an error status, so a refused call fails the
     * test.
     */
    static String call(String method, String path, String user, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.PORT + path).openConnection();
        c.setRequestMethod(method);
        // Basic credentials are the Base64 of "user:campus123"; for "student" that is the text
        // "student:campus123" encoded.
        if (user != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":campus123").getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            // Output has to be enabled before getOutputStream is called, or that call throws.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void coursesByTermGroupedAndBuyBooksPostsTheBookstoreForm() throws Exception {
        openCourses("student2");
        String shown = app.text();
        // student2 takes BIO 101 and assists in HIS 210, both in Fall 2026
        assertTrue(shown, shown.contains("Fall 2026") && shown.contains("Teaching") && shown.contains("Enrolled"));
        // Each group heading must come before its course in the text, so HIS 210 is listed under
        // Teaching and BIO 101 under Enrolled.
        assertTrue(shown, shown.indexOf("Teaching") < shown.indexOf("HIS - 210") && shown.indexOf("Enrolled") < shown.indexOf("BIO - 101"));
        assertTrue(shown, shown.contains("Days: Mon,Wed,Fri") && shown.contains("Time: 09:00AM-09:50AM"));

        // A ratio of 4.5 is the usual minimum contrast for normal-size text.
        assertTrue("Buy Books readable", AppDriver.contrast((TextView) app.find(R.id.buybooks_action_text_id)) >= 4.5);
        app.click(R.id.bookstore_container_id);
        assertTrue(app.text(), app.text().contains("Choose your campus") && app.text().contains("North Campus"));
        View campus = app.find("North Campus");
        android.widget.ListView list = (android.widget.ListView) campus.getParent();
        // The campus chooser is a ListView, so the row is selected by an item click at its
        // position rather than a plain click on its text.
        list.performItemClick(campus, list.getPositionForView(campus), 0);
        app.click("OK");
        assertEquals(WebScreenNew.class, app.current().getClass());
        Intent books = app.current().getIntent();
        // The web screen gets the bookstore form as post data in its intent.
        String form = books.getStringExtra(IntentExtras.webPostData);
        // the North Campus store (member 2002) for the Fall term; the first group's sections by CRN
        assertTrue(form, form.startsWith("merfnbr=2002&termDir=2272&courseRefId1=10021"));
        // Posts the same form, without credentials, to the backend's bookstore page, which must
        // list a book for those sections.
        String page = call("POST", "/bookstore", null, form);
        assertTrue(page, page.contains("A World Connected"));
    }

    @Test
    public void courseDetailTabsRosterAnnouncementAndAssignmentToCalendar() throws Exception {
        // the config shows the assignment's link
        Path data = AppDriver.copyOfSample(Files.createTempDirectory("courses"),
                config -> config.replace("<key>assignmentsvisible</key>", "<key>assignmentsbuttonvisible</key><string>true</string><key>assignmentsvisible</key>"));
        // The default driver from setUp is stopped before one is served from the changed data;
        // tearDown then stops the new one.
        app.stop();
        app = AppDriver.serve(data);
        openCourses("student");
        app.click("Course: BIO - 101");
        assertEquals(CoursesDetailScreen.class, app.current().getClass());
        assertTrue("the tabs readable", AppDriver.contrast((TextView) app.find(R.id.announcements_action_text_id)) >= 4.5);
        String shown = app.text();
        assertTrue(shown, shown.contains("Your grade: 92") && shown.contains("Average grade: 88"));
        assertTrue(shown, shown.contains("Sam Chen") && shown.contains("Faculty") && shown.contains("Lab safety questions"));

        // a second add/remove tap on a roster row closes the first tap's confirmation
        View row = app.find("Dana Morgan");
        while (row.findViewById(R.id.list_action_item_id) == null) row = (View) row.getParent();
        row.findViewById(R.id.list_action_item_id).performClick();
        Dialog first = app.dialog();
        row.findViewById(R.id.list_action_item_id).performClick();
        assertFalse("the first confirmation closed", first.isShowing());
        // The second confirmation is dismissed so it doesn't cover the taps that follow.
        app.dialog().dismiss();

        app.click("Dana Morgan");
        assertEquals(DirectoryDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("dmorgan@sample.edu"));
        app.back();

        app.click("Lab moved to Thursday");
        assertEquals(CourseAnnouncementDetailScreen.class, app.current().getClass());
        assertEquals("Lab moved to Thursday", ((TextView) app.find(R.id.news_detail_title_id)).getText().toString());
        app.back();

        app.click("Lab report 3");
        assertEquals(CoursesAssignmentsDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Due: "));
        // The label is found by its string resource's text, so the check follows the app's
        // wording.
        assertTrue("View assignment readable", AppDriver.contrast((TextView) app.find(app.current().getString(R.string.view_assignment))) >= 4.5);
        app.click(R.id.header_optional_view_id);
        app.click("Save to calendar");
        assertTrue(app.text(), app.text().contains("The assignment was added to your calendar"));
        // Robolectric records every insert made through this resolver.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.current().getContentResolver()).getInsertStatements();
        ContentValues event = null;
        for (ShadowContentResolver.InsertStatement s : inserts)
            if (s.getUri().equals(CalendarContract.Events.CONTENT_URI)) event = s.getContentValues();
        assertNotNull(event);
        assertEquals("Lab report 3", event.getAsString(CalendarContract.Events.DESCRIPTION));
        // The due date lies in the future, so the event starts after the current time.
        assertTrue(event.getAsLong(CalendarContract.Events.DTSTART) > System.currentTimeMillis());

        // back on the course, the opened assignment's badge is hidden
        app.click("OK");
        // Back returns to the course, whose assignment list is rebuilt with the seen state.
        app.back();
        View badged = app.find("Lab report 3");
        while (badged.findViewById(R.id.list_read_image_id) == null) badged = (View) badged.getParent();
        assertEquals(View.GONE, badged.findViewById(R.id.list_read_image_id).getVisibility());
    }

    @Test
    public void discussionReplyIsPostedAndShownAfter() throws Exception {
        openCourses("student");
        app.click("Course: BIO - 101");
        app.click("Lab safety questions");
        assertEquals(ThreadDiscussionScreen.class, app.current().getClass());
        app.click("Goggles");
        assertEquals(PostThreadDiscussionScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Do we bring our own goggles?"));

        ((TextView) app.find(R.id.reply_discussion_text_id)).setText("Yes, bring your own.");
        app.click(R.id.reply_to_discussion);
        assertTrue(app.text(), app.text().contains("Your post was sent."));
        app.click("OK");
        // the server keeps the reply under the post
        assertTrue(call("GET", "/api/courses/bio101/discussions2?termcode=2272", "student", null).contains("Yes, bring your own."));
        app.back();
        app.click("Goggles");
        // Reopening the post loads it again, now with the reply.
        assertTrue(app.text(), app.text().contains("Yes, bring your own."));
    }

    @Test
    public void instructorsNewThreadIsPostedAndShownAfter() throws Exception {
        // student2 assists in HIS 210, whose discussions are empty
        openCourses("student2");
        app.click("Course: HIS - 210");
        app.click(R.id.discussions_action_text_id);
        // The new-thread button shows for student2, who assists in this course, and is checked
        // before it is tapped.
        assertEquals(View.VISIBLE, app.find(R.id.header_optional_view_id).getVisibility());
        app.click(R.id.header_optional_view_id);
        assertEquals(PostThreadDiscussionDetailScreen.class, app.current().getClass());
        ((TextView) app.find(R.id.new_discussion_title_id)).setText("Sources for essay 2");
        ((TextView) app.find(R.id.new_discussion_body_id)).setText("Which archives may we cite?");
        // On the new-thread screen the same header view sends the post.
        app.click(R.id.header_optional_view_id);
        assertTrue(app.text(), app.text().contains("Your post was sent."));
        app.click("OK");
        assertEquals(CoursesDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Sources for essay 2") && !app.text().contains("No discussions"));
        assertTrue(call("GET", "/api/courses/his210/discussions2?termcode=2272", "student2", null).contains("Which archives may we cite?"));
    }

    /** Picks an item of the header's overflow menu (a popup window). */
    private void menu(String item) {
        // The menu opens as a PopupWindow, which is not part of the activity's views, so it is
        // taken from the application's shadow.
        app.click(R.id.header_overflow_view_id);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = menu.getContentView();
        // The content gets an explicit measure and layout, 600 px wide and at most 800 tall,
        // before its items are looked up.
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        // Each item carries its label as its tag.
        content.findViewWithTag(item).performClick();
        // Runs the main looper's pending work so the item's action has finished before the caller
        // checks the screen.
        app.idle();
    }

    @Test
    public void courseMapMarksTheBuildingsAndTheMeetingsGoToTheCalendar() throws Exception {
        openCourses("student");
        // the Fall 2026 term: BIO 101 meets in Science Hall (SCI), HIS 210 in Ronald Library
        menu("Map");
        assertEquals(CoursesMapScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("SCI") && app.text().contains("Library"));
        app.back();

        menu("Add to calendar");
        app.click("Yes");
        assertTrue(app.text(), app.text().contains("The courses were added to your calendar"));
        List<ContentValues> events = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.current().getContentResolver()).getInsertStatements())
            if (s.getUri().equals(CalendarContract.Events.CONTENT_URI)) events.add(s.getContentValues());
        // One event per course of the term, in the order BIO 101 then HIS 210.
        assertEquals(2, events.size());
        ContentValues bio = events.get(0);
        assertEquals("bio101 - Introduction to Biology", bio.getAsString(CalendarContract.Events.TITLE));
        assertTrue(bio.getAsString(CalendarContract.Events.DESCRIPTION), bio.getAsString(CalendarContract.Events.DESCRIPTION).contains("Science Hall 101"));
        // weekly on its days from the section's first date, 9:00 for 50 minutes
        assertTrue(bio.getAsString(CalendarContract.Events.RRULE), bio.getAsString(CalendarContract.Events.RRULE).matches("FREQ=WEEKLY;UNTIL=\\d{8}T095000Z;BYDAY=MO,WE,FR"));
        // P3000S is 3000 seconds, which is 50 minutes; HIS 210's P4500S below is 75 minutes.
        assertEquals("P3000S", bio.getAsString(CalendarContract.Events.DURATION));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(bio.getAsLong(CalendarContract.Events.DTSTART));
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, -100);
        // The sample section starts 100 days before today. Only the day of the year is compared,
        // so the year is not checked.
        assertEquals(first.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // Hour 9 is read in the default time zone of the test's Calendar.
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        ContentValues his = events.get(1);
        // HIS 210 meets on Tuesday and Thursday, with its meetings ending at 12:15.
        assertTrue(his.getAsString(CalendarContract.Events.RRULE).endsWith("T121500Z;BYDAY=TU,TH"));
        assertEquals("P4500S", his.getAsString(CalendarContract.Events.DURATION));
        app.click("OK");

        // a course's own map marks its building only
        app.click("Course: BIO - 101");
        // The map button on the course's own header opens the same map screen, limited to this
        // course.
        app.click(R.id.header_maps_gps_button_id);
        assertEquals(CoursesMapScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("SCI") && !app.text().contains("Library"));
    }
}
