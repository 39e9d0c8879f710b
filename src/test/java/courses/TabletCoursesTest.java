/*
 * Runs the courses module in a tablet configuration (xlarge-land), where the app starts in
 * TabletSideBarActivity. Choosing Courses in the side bar first shows LoginScreen; after sign-in
 * the side bar hosts TabletCoursesScreen inside it. inside reaches that hosted screen, tap clicks
 * its views and runs pending work, and shown reads its text views. The tests cover the course
 * picker, the map dialog, calendar inserts, and the assignment, thread and classmate shown beside
 * the tabs.
 */
package courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.LoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCourseMapDialog;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import settings.SettingsDriver;
import start.AppDriver;

/** The courses module on a tablet, opened from the side bar: the term's course beside its tabs, its map and the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletCoursesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // These statics are set before openCourses launches the app.
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps Courses in the side bar, signs in as it asks, then it hosts the tablet screen inside. */
    private void openCourses() {
        app.launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        SettingsDriver.sideBarItem(app, "Courses");
        assertEquals(LoginScreen.class, app.current().getClass());
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertEquals(TabletCoursesScreen.class, inside().getClass());
    }

    /** The module's screen the side bar shows inside. */
    private Activity inside() {
        // The module's views belong to the activity run by the side bar's LocalActivityManager,
        // not to the side bar itself.
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }

    /** Taps a view of the hosted screen. */
    private void tap(int id) {
        inside().findViewById(id).performClick();
        // Runs pending main-looper work so the tap's effects are visible to the next check.
        app.idle();
    }

    @Test
    public void termCoursesWithTheirTabsMapAndCalendar() {
        openCourses();
        // the running term's first course, its tabs side by side
        String shown = app.text();
        assertTrue(shown, shown.contains("Fall 2026") && shown.contains("bio101 - Introduction to Biology"));
        assertTrue(shown, shown.contains("Your grade: 92") && shown.contains("Lab moved to Thursday") && shown.contains("Lab report 3") && shown.contains("Lab safety questions"));

        // the course picker lists the term's courses; HIS 210 is chosen
        tap(R.id.header_title_id);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = picker.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        // texts prefixes each entry with the view type, hence "TextView: " in the expected values.
        List<String> courses = AppDriver.texts(content);
        assertTrue(courses.toString(), courses.contains("TextView: Course: BIO - 101") && courses.contains("TextView: Course: HIS - 210"));
        View his = find(content, "Course: HIS - 210");
        while (his.getId() != R.id.list_item_fragment_id) his = (View) his.getParent();
        his.performClick();
        app.idle();
        shown = app.text();
        // After the pick the pane shows HIS 210's items, and BIO 101's Lab report 3 is gone.
        assertTrue(shown, shown.contains("his210 - Modern World History") && shown.contains("Essay 2") && !shown.contains("Lab report 3"));

        // its map marks the building it meets in
        assertEquals(View.VISIBLE, inside().findViewById(R.id.header_optional_view_id).getVisibility());
        tap(R.id.header_optional_view_id);
        // The map opens as its own activity, which becomes the current one.
        assertEquals(TabletCourseMapDialog.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Map: Ronald Library") && app.text().contains("Library") && !app.text().contains("SCI"));
        app.back();

        // the term's meetings go to the calendar on their days and at their times
        tap(R.id.header_second_optional_view_id);
        app.click("Yes");
        assertTrue(app.text(), app.text().contains("The courses were added to your calendar"));
        List<ContentValues> events = new ArrayList<>();
        // The inserts are read from the hosted screen's resolver.
        for (ShadowContentResolver.InsertStatement s : shadowOf(inside().getContentResolver()).getInsertStatements())
            if (s.getUri().equals(CalendarContract.Events.CONTENT_URI)) events.add(s.getContentValues());
        assertEquals(2, events.size());
        // The second event is HIS 210, titled here with the upper-case subject, unlike the phone's
        // "bio101" style.
        assertEquals("HIS 210 - Modern World History", events.get(1).getAsString(CalendarContract.Events.TITLE));
        assertTrue(events.get(1).getAsString(CalendarContract.Events.RRULE).endsWith("T121500Z;BYDAY=TU,TH"));
        assertEquals("P4500S", events.get(1).getAsString(CalendarContract.Events.DURATION));
    }

    /** The text of a view of the hosted screen. */
    private String shown(int id) {
        return ((TextView) inside().findViewById(id)).getText().toString();
    }

    @Test
    public void tappedAssignmentThreadAndClassmateShowBesideTheTabs() throws Exception {
        openCourses();
        app.click("Assignments");
        app.click("Lab report 3");
        assertEquals("Lab report 3", shown(R.id.news_detail_title_id));
        assertTrue(shown(R.id.news_detail_date_id), shown(R.id.news_detail_date_id).startsWith("Due: "));
        // saved to the calendar on its due date; the announcements show no such link
        View save = inside().findViewById(R.id.assignment_link_container_id);
        // The link must be both shown and laid out with a width above zero.
        assertTrue(save.isShown() && save.getWidth() > 0);
        assertTrue("the footer readable", AppDriver.contrast(inside().findViewById(R.id.assignment_action_text_id)) >= 4.5);
        // The same label is tapped twice: first the link, then the choice of the same name that it
        // offers.
        app.click("Save to calendar").click("Save to calendar");
        assertTrue(app.text(), app.text().contains("The assignment was added to your calendar"));
        app.click("OK");
        // Takes the first recorded insert, so this relies on the event being the first write.
        ContentValues event = shadowOf(inside().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Lab report 3", event.getAsString(CalendarContract.Events.DESCRIPTION));
        app.click("Announcements");
        // Switching to Announcements hides the assignment's save link.
        assertTrue(!save.isShown());

        // the thread with its posts
        app.click("Discussions");
        app.click("Lab safety questions");
        assertTrue(app.text(), app.text().contains("Goggles"));
        // a reply to its post: the server keeps it
        app.click("Goggles");
        ((TextView) inside().findViewById(R.id.reply_discussion_text_id)).setText("Bring a whistle too.");
        // The reply button is in the hosted screen, so it is tapped there by id.
        tap(R.id.reply_to_discussion);
        assertTrue(app.text(), app.text().contains("Your post was sent."));
        app.click("OK");
        // Uses the phone test's call to check that the backend kept the reply under the thread.
        assertTrue(CoursesTest.call("GET", "/api/courses/bio101/discussions2?termcode=2272", "student", null).contains("Bring a whistle too."));

        // the classmate's profile
        app.click("Roster");
        app.click("Dana Morgan");
        assertTrue(app.text(), app.text().contains("dmorgan@sample.edu"));
    }

    /**
     * Depth-first search from root that returns the first TextView whose whole text equals the
     * given text, or null if none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
