/*
 * Drives the Notifications module on a large landscape screen, where it opens inside the tablet
 * side bar instead of as a screen of its own. Two tests start a registered app against the sample
 * data and reach Notifications or Settings through side bar items. The third starts a bare served
 * app and opens the detail screen directly. The NotificationsListTest helper freshState runs
 * before and after every test, so a test that changes shared state does not carry it into the next
 * one. Assertions check both the outer activity and the module screen that inside() reads from the
 * side bar's local activity manager.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationManagementScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletActionNotificationScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import settings.SettingsDriver;
import server.ContentServer;
import start.AppDriver;

/**
 * Notifications on a tablet, from the app's start: the side bar's Notifications item opens, inside the
 * side bar, TabletActionNotificationScreen, the list beside the detail of the selected alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletNotificationsTest {
    /**
     * Stays null until a test starts the app, which is why tearDown checks it before stopping.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        NotificationsListTest.freshState();  // the switched-off source stays with its test
        if (app != null) app.stop();
    }

    @Test
    public void listAndDetailShowSideBySide() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        SettingsDriver.sideBarItem(app, "Notifications");
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertEquals(TabletActionNotificationScreen.class, inside().getClass());
        String shown = app.text();
        // The (?s) flag lets .* cross line breaks, so this checks only that the "Today" heading
        // and the two titles appear in this order somewhere in the shown text.
        assertTrue(shown, shown.matches("(?s).*Today.*Campus closes at 3 p.m. for snow.*Library extends hours for finals.*"));
        // Nothing has been tapped yet, so this detail must come from the alert the screen selects
        // on its own when it opens.
        assertTrue("the first alert's detail beside the list:\n" + shown, shown.contains("All evening classes are cancelled."));

        // Tapping another row replaces the detail beside the list. The next two checks need both
        // the new detail text and another row's title, which shows that the list stayed on screen.
        NotificationsListTest.row(app, "Library extends hours for finals").performClick();
        app.idle();
        assertTrue(app.text(), app.text().contains("Open until 2 a.m. this week."));
        assertTrue(app.text(), app.text().contains("Campus closes at 3 p.m. for snow"));

        // Selecting this alert shows its detail. The detail carries an action row labelled "Open
        // Registration", which the same row helper then finds and taps.
        NotificationsListTest.row(app, "Registration opens Monday").performClick();
        app.idle();
        NotificationsListTest.row(app, "Open Registration").performClick();
        app.idle();
        // the alert's action opens its module inside the side bar
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertEquals(TabletEnrollmentScreen.class, inside().getClass());
    }

    @Test
    public void managementFromTheSideBarsSettingsLeavesTheSourceOutOfTheList() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        SettingsDriver.sideBarItem(app, "Settings");
        // Management is checked as the top activity itself, not as a screen inside the side bar.
        app.click(R.id.settings_NotificationsMgm_custom_button_id);
        assertEquals(NotificationManagementScreen.class, app.current().getClass());
        // Both the alert toggle and the push toggle of the same source are switched, one per pass.
        for (int id : new int[] {R.id.notification_item_toggle_button_id, R.id.notification_push_item_toggle_button_id}) {
            // The row is looked up again on each pass, starting from the source's title text.
            View row = app.find("Campus News");
            while (row.findViewById(id) == null) row = (View) row.getParent();
            row.findViewById(id).performClick();
        }
        app.back();  // leaving the screen sends the changes and brings back the side bar
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        SettingsDriver.sideBarItem(app, "Notifications");
        assertEquals(TabletActionNotificationScreen.class, inside().getClass());
        // The alert this test expects from the switched-off source is gone, while another source's
        // alert is still listed.
        assertTrue(app.text(), app.text().contains("Campus closes at 3 p.m. for snow"));
        assertFalse(app.text(), app.text().contains("Library extends hours for finals"));
    }

    @Test
    public void aDetailClosedForWantOfItsListLeavesTheActiveCountAlone() throws Exception {
        // No registration is needed because the detail screen is started directly, not reached
        // through the app.
        app = AppDriver.serve();
        DeviceUtils.getInstance().increaseActiveCount();  // a modal screen is open
        // With no notification list, the detail screen has nothing to show.
        AppState.notifications = null;
        app.start(new Intent(RuntimeEnvironment.getApplication(), NotificationDetailScreen.class));
        // The value is read first. The count and the list are then restored before the assertion,
        // so a failure cannot leave the extra count or the null list behind.
        boolean active = DeviceUtils.getInstance().isActive();
        DeviceUtils.getInstance().decreaseActiveCount();
        AppState.notifications = new ArrayList<>();
        // Still active means that opening and then closing the detail screen did not undo the
        // increment made for the modal screen.
        assertTrue(active);
    }

    /** The module's screen the side bar shows inside. */
    private Activity inside() {
        // The cast needs a side bar on top, so call this only after asserting that the current
        // activity is one.
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }
}
