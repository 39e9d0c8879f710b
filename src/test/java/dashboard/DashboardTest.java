/*
 * Drives the phone build of the app under Robolectric from launch to the dashboard and checks what
 * its tiles and lists show and where each tap leads. Every test gets a new AppDriver in setUp,
 * with the tutorial version and prompt flags set so no start-up overlay covers the home screen,
 * and stops it in tearDown. The badge helper reads a tile's count by climbing from the label's
 * view up to the grid item container. The main test signs in through the Courses tile first, then
 * opens each dashboard section in turn and returns with back() before the next.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.NoScrollListView;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesGradesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

/** The dashboard on a phone, from the app's start: the home screen's dashboard button, signed in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Replaced before each test, so nothing a driver records carries over from an earlier test.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // These statics are set after serve() and before any launch(), so the first screen a test
        // sees is the home screen rather than a one-time tutorial or prompt.
        DateFormatter.setNotificationTutorialVersion("1.0");
        // The chained assignment sets both flags to false in one statement.
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so each driver is stopped before
        // the next is made.
        app.stop();
    }


    /** The badge on the tile labelled label, or "" when it shows none. */
    private String badge(String label) {
        // If the label is not inside a grid item container, the climb ends in an exception once it
        // runs out of View parents, and that fails the test rather than returning a wrong badge.
        View tile = app.find(label);
        while (tile.getId() != R.id.grid_item_container_id) tile = (View) tile.getParent();
        TextView count = tile.findViewById(R.id.grid_item_count);
        // isShown() is true only when the count view and all its ancestors are visible, so a
        // hidden count, as on a tile with nothing unseen, reads as "".
        return count.isShown() ? count.getText().toString() : "";
    }

    @Test
    public void aCourseListWithNoRowsYetIsMeasuredWithoutCrashing() {
        // Built straight on the application context, outside any screen, with an empty adapter, so
        // measuring is the only thing exercised.
        NoScrollListView list = new NoScrollListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new java.util.ArrayList<String>()));
        // A width of exactly 480 with an unspecified height makes the list size itself from its
        // rows, which with zero rows is the edge case under test.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Reaching this line means measure() did not throw; the count only confirms the empty
        // adapter is attached.
        assertEquals(0, list.getCount());
    }

    @Test
    public void widgetsShowUnseenCourseCountsNotificationsAndCampusLifeTabsThatOpenTheirItems() {
        app.launch();
        // signed in through the Courses tile, then back home to the dashboard button
        app.click("Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        // Landing on CoursesScreen shows that the Courses tile led through the login form and on
        // to the courses after sign-in.
        app.click(R.id.login_yes_button_id);
        assertEquals(CoursesScreen.class, app.current().getClass());
        // Back to the home screen, whose dashboard button opens the dashboard for the signed-in
        // user.
        app.back();
        app.click(R.id.home_dashboard_button_id);
        assertEquals(DashboardScreen.class, app.current().getClass());

        // the running term (Fall 2026: BIO 101 and HIS 210), nothing seen yet
        assertEquals("3", badge("Assignments"));
        assertEquals("4", badge("Grades"));
        assertEquals("2", badge("Discussions"));
        assertEquals("3", badge("Announcements"));
        // The regex checks order as well as presence; (?s) lets . match newlines, so titles on
        // separate lines of the screen text still match.
        String shown = app.text();
        assertTrue(shown, shown.matches("(?s).*Academics.*Notifications.*Campus closes at 3 p.m. for snow.*Registration opens Monday"
                + ".*News.*Events.*Videos.*Athletics.*Soccer vs. State College.*Campus tour.*Hawks win home opener.*"));

        app.click("Grades");
        assertEquals(CoursesGradesScreen.class, app.current().getClass());
        assertEquals("2272", app.current().getIntent().getStringExtra(IntentExtras.courseSectionTerm));
        assertTrue(app.text(), app.text().contains("Midterm") && app.text().contains("Essay 1"));
        app.back();
        // Once the grades screen has been opened the Grades count is hidden, so the badge reads ""
        // instead of "4".
        assertEquals("", badge("Grades"));

        app.click("Registration opens Monday");
        assertEquals(NotificationDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Spring registration opens for all students."));
        app.back();

        app.click("Soccer vs. State College");  // the next events (today's may come first, by the hour)
        assertEquals(EventDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Hawks Field"));
        app.back();
        // Campus items open the in-app web screen, and the URL passed in IntentExtras.webUrl ends
        // in a query naming the item.
        app.click("Campus tour");
        assertEquals(WebScreenNew.class, app.current().getClass());
        assertTrue(app.current().getIntent().getStringExtra(IntentExtras.webUrl).endsWith("/web/about.html?item=campus-tour"));
        app.back();
        app.click("Hawks win home opener");
        // The expected item value is the headline lowercased with hyphens for spaces.
        assertTrue(app.current().getIntent().getStringExtra(IntentExtras.webUrl).endsWith("?item=hawks-win-home-opener"));
    }

    @Test
    public void aNewsSectionWithoutItsModuleEntryStillOpens() {
        app.launch();
        // Removed after launch() but before the dashboard opens, so the dashboard is built without
        // the news module entry; the test passes if the News section still appears.
        AppState.moduleEntries.remove(Tracker.NEWS_LIST);
        app.click(R.id.home_dashboard_button_id);
        assertEquals(DashboardScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("News"));
    }
}
