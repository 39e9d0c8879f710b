/*
 * Runs the dashboard under an xlarge landscape configuration, where module screens are hosted
 * inside a SideBarActivity and reached through its LocalActivityManager. The menu helper brings a
 * side bar row into view by name and clicks it, and badge reads a tile's count as on the phone.
 * The test signs in through the Courses row, opens the Dashboard row, checks that every sliding
 * tab has enough contrast and that badges and lists show the expected items, then opens items from
 * each pane. Opening one assignment lowers the Assignments badge, which is checked after two
 * back() steps.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDashboardScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppDriver;

/** The dashboard on a tablet, from the app's start: the side bar's Dashboard row, signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDashboardTest {
    /**
     * A new driver per test, stopped in tearDown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // Set before launch() so no tutorial or prompt covers the side bar when the test starts.
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the side bar's row for the module name. */
    private void menu(String name) {
        // Only rows in view have child views to click, so the helper first selects the matching
        // child through the adapter, then clicks the row view that carries the same SideBarItem
        // tag.
        ExpandableListView list = (ExpandableListView) app.current().findViewById(R.id.sidebar_expandable_list);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        // Every group and child is scanned; setSelectedChild with true expands the group. If
        // several children share the name, the last one is selected.
        for (int g = 0; g < menu.getGroupCount(); g++)
            for (int c = 0; c < menu.getChildrenCount(g); c++)
                if (name.equals(((SideBarItem) menu.getChild(g, c)).name)) list.setSelectedChild(g, c, true);
        // Runs between selecting and scanning, so the scan sees the rows the selection brought
        // into view.
        app.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag();
            // A row matches by the SideBarItem in its tag, not by its text, and the first matching
            // row in view is clicked.
            if (item instanceof SideBarItem && name.equals(((SideBarItem) item).name)) {
                list.getChildAt(i).performClick();
                app.idle();
                return;
            }
        }
        // The message carries the whole screen text so a failing lookup shows which rows were
        // present.
        throw new AssertionError("no side bar row " + name + " in:\n" + app.text());
    }


    /**
     * The same climb as on the phone: an exception if the label is not inside a grid item
     * container, "" if the count is hidden.
     */
    private String badge(String label) {
        View tile = app.find(label);
        while (tile.getId() != R.id.grid_item_container_id) tile = (View) tile.getParent();
        TextView count = tile.findViewById(R.id.grid_item_count);
        return count.isShown() ? count.getText().toString() : "";
    }

    @Test
    public void theThreePanesBesideTheSideBarOpenTheirItems() {
        app.launch();
        // On the tablet the Courses row leads to the login form shown inside the side bar.
        menu("Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        menu("Dashboard");
        assertTrue(app.current() instanceof SideBarActivity);
        // app.current() is the side bar itself, so the dashboard activity is taken from its
        // LocalActivityManager.
        Activity dashboard = ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
        assertEquals(TabletDashboardScreen.class, dashboard.getClass());
        // The first child of the sliding tabs view holds one view per tab; each is cast to
        // TextView, so a tab that is not a TextView fails with a ClassCastException.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.dashboard_sliding_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++)
            assertTrue(((TextView) tabs.getChildAt(i)).getText() + " readable", AppDriver.contrast((TextView) tabs.getChildAt(i)) >= 4.5);

        assertEquals("3", badge("Assignments"));
        assertEquals("4", badge("Grades"));
        assertEquals("2", badge("Discussions"));
        assertEquals("2", badge("Announcements"));  // of three unseen, Courses showed the first beside its list
        String shown = app.text();
        assertTrue(shown, shown.matches("(?s).*Notifications.*Campus closes at 3 p.m. for snow.*Registration opens Monday"
                + ".*News.*Events.*Videos.*Athletics.*Soccer vs. State College.*Campus tour.*Hawks win home opener.*"));

        // (the side bar reloads the shared alerts list whenever it resumes, so this row is tapped first)
        app.click("Registration opens Monday");
        // The alert row opens the notification detail screen with the alert's full text.
        assertEquals(NotificationDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Spring registration opens for all students."));
        app.back();
        // The Assignments tile opens the assignments list for the running term, passed in
        // IntentExtras.courseSectionTerm.
        app.click("Assignments");
        assertEquals(CoursesAssignmentsScreen.class, app.current().getClass());
        assertEquals("2272", app.current().getIntent().getStringExtra(IntentExtras.courseSectionTerm));
        assertTrue(app.text(), app.text().contains("Lab report 3") && app.text().contains("Essay 2"));
        // an assignment is seen once opened
        app.click("Essay 2");
        assertEquals(CoursesAssignmentsDetailScreen.class, app.current().getClass());
        // Two steps back: from the assignment detail to the list, then from the list to the
        // dashboard.
        app.back();
        app.back();
        // One of the three unseen assignments has been opened, so the badge drops from 3 to 2.
        assertEquals("2", badge("Assignments"));

        app.click("Hawks win home opener");
        // News items open the in-app web screen with the item named in the URL's query.
        assertEquals(WebScreenNew.class, app.current().getClass());
        assertTrue(app.current().getIntent().getStringExtra(IntentExtras.webUrl).endsWith("?item=hawks-win-home-opener"));
    }
}
