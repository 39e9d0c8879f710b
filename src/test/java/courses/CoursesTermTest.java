/*
 * Walks the dashboard that the courses sign-in unlocks and checks its term-wide tiles. Each test
 * gets a fresh AppDriver, and tearDown stops it. openDashboard signs in through the Courses tile,
 * goes back to Home and opens the dashboard. badge reads a tile's unseen count, and open taps a
 * tile and returns the text of the new screen. The test checks that viewing one item lowers its
 * tile's count by one.
 */
package courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CourseAnnouncementDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAnnouncementsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesThreadedDiscussionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** The courses module's screens that start from the dashboard: the term-wide lists its course tiles open. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTermTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // These are static settings, so they are set before openDashboard launches the app and
        // hold for the whole test.
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Home, the Courses tile and its sign-in, back to Home, then the dashboard. */
    private void openDashboard() {
        app.launch();
        app.click("Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        // Back leaves the courses screen for Home, where the dashboard button is.
        app.back();
        app.click(R.id.home_dashboard_button_id);
        assertEquals(DashboardScreen.class, app.current().getClass());
    }

    /** The unseen count on a dashboard tile, or "" when it shows none. */
    private String badge(String tile) {
        View v = app.find(tile);
        while (v.findViewById(R.id.grid_item_count) == null) v = (View) v.getParent();
        TextView count = v.findViewById(R.id.grid_item_count);
        // A hidden count reads as "", so a tile with nothing unseen compares equal to "".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Taps the tile, checks that the expected screen class opened, and returns all of its text for
     * the contains checks.
     */
    private String open(String tile, Class<?> screen) {
        app.click(tile);
        assertEquals(screen, app.current().getClass());
        return app.text();
    }

    @Test
    public void termWideListsFromTheDashboardTilesWithUnseenItemsCounted() {
        openDashboard();
        // the Fall 2026 term (running now): BIO 101 and HIS 210, none of their items seen yet
        assertEquals("3", badge("Assignments"));
        assertEquals("3", badge("Announcements"));

        String shown = open("Assignments", CoursesAssignmentsScreen.class);
        // The screen text is the assertion message, so a failure shows what was listed; the
        // Calculus check shows that the list holds only this term's courses.
        assertTrue(shown, shown.contains("BIO 101 - Introduction to Biology") && shown.contains("Lab report 3") && shown.contains("Chapter 5 quiz"));
        assertTrue(shown, shown.contains("HIS 210 - Modern World History") && shown.contains("Essay 2") && !shown.contains("Calculus"));
        app.click("Lab report 3");
        assertEquals(CoursesAssignmentsDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Lab report 3") && app.text().contains("Due: "));
        // Two backs, from the detail to the list and then to the dashboard, where the count is
        // read again.
        app.back();
        app.back();
        // Opening Lab report 3 marked it seen, so the count goes from 3 to 2.
        assertEquals("2", badge("Assignments"));

        // (the grades list and its seen count: dashboard.DashboardTest)
        shown = open("Discussions", CoursesThreadedDiscussionsScreen.class);
        // The list includes closed threads as well as open ones.
        assertTrue(shown, shown.contains("Lab safety questions") && shown.contains("Midterm review (closed)"));
        app.back();

        shown = open("Announcements", CoursesAnnouncementsScreen.class);
        assertTrue(shown, shown.contains("Lab moved to Thursday") && shown.contains("Welcome to BIO 101") && shown.contains("Essay due Friday"));
        app.click("Essay due Friday");
        assertEquals(CourseAnnouncementDetailScreen.class, app.current().getClass());
        app.back();
        app.back();
        // Viewing Essay due Friday lowers the announcements count from 3 to 2, the same way as for
        // assignments.
        assertEquals("2", badge("Announcements"));
    }
}
