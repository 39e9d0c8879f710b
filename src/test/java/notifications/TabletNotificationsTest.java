package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletActionNotificationScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

import server.ContentServer;
import start.AppDriver;

/**
 * Notifications on a tablet, from the app's start: the side bar opens its notifications track, which
 * the tablet routes to TabletActionNotificationScreen, the list beside the detail of the selected alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletNotificationsTest {
    private AppDriver app;

    @Before
    public void setUp() {
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void listAndDetailShowSideBySide() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        Activity sideBar = app.current();  // the side bar, or a start-up prompt over it
        // The side bar's Notifications item (MenuBuilderTask) opens this track; the tablet routes it to
        // TabletActionNotificationScreen, started here on its own (Robolectric cannot embed activities
        // through LocalActivityManager on API 35: ActivityThread.startActivityNow has no system context).
        Intent track = new Intent(sideBar, NotificationsScreen.class).putExtra("track", Tracker.NOTIFICATIONS);
        app.start(DeviceUtils.routeToTabletScreen(sideBar, track));
        assertEquals(TabletActionNotificationScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.matches("(?s).*Today.*Campus closes at 3 p.m. for snow.*Library extends hours for finals.*"));
        assertTrue("the first alert's detail beside the list:\n" + shown, shown.contains("All evening classes are cancelled."));

        NotificationsListTest.row(app, "Library extends hours for finals").performClick();
        app.idle();
        assertTrue(app.text(), app.text().contains("Open until 2 a.m. this week."));
        assertTrue(app.text(), app.text().contains("Campus closes at 3 p.m. for snow"));
    }
}
