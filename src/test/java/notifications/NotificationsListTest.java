package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Locale;

import server.ContentServer;
import start.AppDriver;

/**
 * The notifications list and its detail on a phone, from the app's start against the stand-in server:
 * the home screen's notifications button, alerts grouped by date with unread ones marked, the detail
 * with its action button and link, and the next page loaded when the list is scrolled to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest {
    private AppDriver app;

    @Before
    public void setUp() {
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** Forgets what an earlier test in this JVM read, switched off or left pending (a new process would). */
    static void freshState() {
        AppState.notificationMap = new Hashtable();
        AppState.pushSettings.clear();
        AppState.refreshPending = false;
    }

    /**
     * Starts the app for a user past the tutorial and the start-up prompts, and lets the delayed push
     * registration run, so alerts are asked for by source.
     */
    static AppDriver startRegistered(Path data) throws Exception {
        AppDriver app = AppDriver.serve(data);
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        return app.idle();
    }

    /** The clickable row that shows text. */
    static View row(AppDriver app, String text) {
        View v = app.find(text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no row with " + text + " in:\n" + app.text());
        return v;
    }

    static boolean unread(AppDriver app, String text) {
        return row(app, text).findViewById(R.id.notifications_read_image_id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listIsGroupedByDateMarksUnreadAndOpensTheDetail() throws Exception {
        app = startRegistered(ContentServer.defaultDataDir());
        app.click(R.id.home_trans_notification_icon_id);
        assertEquals(NotificationsScreen.class, app.current().getClass());
        String shown = app.text();
        // the enrollment notice is three days old: in last week from Monday to Wednesday, in this week after
        assertTrue(shown, shown.matches("(?s).*Today.*Campus closes at 3 p.m. for snow.*Library extends hours for finals.*(Last|This) week.*Registration opens Monday.*"));
        assertFalse("not due yet", shown.contains("campus network maintenance"));
        assertTrue(unread(app, "Library extends hours for finals"));

        row(app, "Library extends hours for finals").performClick();
        app.idle();
        assertEquals(NotificationDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Open until 2 a.m. this week."));

        app.back();
        assertEquals(NotificationsScreen.class, app.current().getClass());
        assertFalse(unread(app, "Library extends hours for finals"));
        assertTrue(unread(app, "Registration opens Monday"));
    }

    @Test
    public void detailActionOpensWhatItsCodeNamesAndTheLinkOpensTheBrowser() throws Exception {
        app = startRegistered(ContentServer.defaultDataDir());
        app.click(R.id.home_trans_notification_icon_id);
        row(app, "Registration opens Monday").performClick();
        app.idle();
        row(app, "Open Registration").performClick();
        app.idle();
        assertEquals(EnrollmentScreen.class, app.current().getClass());

        app.back();
        app.back();
        row(app, "Campus closes at 3 p.m. for snow").performClick();
        app.idle();
        row(app, "Open link").performClick();
        app.idle();
        Intent browser = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://alerts.example.org/snow", browser.getDataString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        app = startRegistered(dataWithAlerts(45));
        app.click(R.id.home_trans_notification_icon_id);
        ExpandableListView list = (ExpandableListView) app.find(android.R.id.list);
        assertEquals(30, rows(list));

        list.setSelection(list.getCount() - 1);
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), h = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 480, 800);  // the list scrolled to its end reports it
        app.idle();
        assertEquals(45, rows(list));
    }

    private static int rows(ExpandableListView list) {
        int n = 0;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) n += list.getExpandableListAdapter().getChildrenCount(g);
        return n;
    }

    /** A copy of the sample data whose alert list holds n campus notices of yesterday evening, one a minute apart. */
    static Path dataWithAlerts(int n) throws IOException {
        Path to = AppDriver.copyOfSample(Files.createTempDirectory("alerts"));
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= n; i++)
            items.append(i > 1 ? ",\n" : "").append("{\"action\":\"n\",\"title\":\"Notice ").append(i)
                    .append("\",\"unique\":\"p").append(i).append("\",\"updated\":$MS{-1@").append(String.format(Locale.ROOT, "%04d", 2359 - i)).append("}}");
        Path config = to.resolve("config.xml");  // paging shows up to 100 results, not one page of 30
        Files.writeString(config, Files.readString(config).replace("<key>maxResultsWhenPaging</key><string>30</string>",
                "<key>maxResultsWhenPaging</key><string>100</string>"));
        Files.writeString(to.resolve("api/alerts.json"), "{\"sources\":[{\"id\":\"n\"}],\n\"items\":[\n" + items + "\n]}\n");
        to.toFile().deleteOnExit();
        return to;
    }
}
