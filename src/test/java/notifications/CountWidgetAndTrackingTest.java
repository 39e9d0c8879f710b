/*
 * Drives the app through AppDriver against a server on localhost and checks two features: the
 * home-screen unread-count widget and buffered usage tracking. The widget test registers a widget
 * instance before the app starts, so the home screen's update has a target. The tracking tests
 * read the event buffer kept in PreferenceStore under TRACKER_DATA. They compare it with the
 * page-view total the server reports, so every send is judged by a difference from a count taken
 * beforehand.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.campuslife.services.TrackService;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CountProvider;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import server.ContentServer;
import start.AppDriver;

/**
 * The unread-count home-screen widget (CountProvider) and usage tracking (the screens' tracking calls
 * buffered, sent by TrackService on its daily alarm to the tracking URL on this machine), from the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class CountWidgetAndTrackingTest {
    /**
     * Set by each test; tearDown stops it only when a test got far enough to create it.
     */
    private AppDriver app;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppState holds static fields that outlive one test within the same JVM, so they are
        // reset first.
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void widgetShowsTheUnreadCountAndOpensTheApp() throws Exception {
        // createWidget instantiates CountProvider with this layout and returns the id that is used
        // below to read the rendered views.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(CountProvider.class, R.layout.widget_notifications);
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        app.click(R.id.home_trans_notification_icon_id);  // the home screen stops and updates the widget

        View shown = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget);
        assertEquals("3", ((TextView) shown.findViewById(R.id.notification_count_text_id)).getText().toString());
        shown.findViewById(R.id.notification_count).performClick();
        // The click fires the widget's pending intent; Robolectric records the activity start
        // instead of running it, so the intent is read back here.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
    }

    /** What the stand-in server has captured so far, read by sending it nothing. */
    private static String captured() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.PORT + "/activity/capture/mobile").openConnection();
        // setDoOutput makes the request a POST; the empty body is what leaves the server's count
        // unchanged.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static int views(String answer) {
        // Keeps only the digits of the "Captured N page views" phrase, e.g. "Captured 12 page
        // views." gives 12; without that phrase the string is left as it is and parseInt throws.
        return Integer.parseInt(answer.replaceAll(".*Captured (\\d+) page views.*", "$1"));
    }

    @Test
    public void trackServiceSendsTheBufferedCallsAndClearsTheBuffer() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        app.click(R.id.home_trans_notification_icon_id);
        // After the click the buffer holds a JSON array with one "Name" entry per tracked screen.
        String buffered = PreferenceStore.getInstance().getString("TRACKER_DATA");
        assertTrue(buffered, buffered.contains("\"Name\":\"Notifications\""));
        // The server's total is cumulative, so the checks below compare against this starting
        // value.
        int before = views(captured());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent daily = null;
        // Keeps the last scheduled alarm whose saved intent targets TrackService; that intent is
        // what the alarm would deliver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(TrackService.class.getName()))
                daily = shadowOf(alarm.operation).getSavedIntent();
        assertNotNull("the splash screen's SetupAlarm broadcast set TrackService's alarm", daily);

        // Runs the service with the alarm's own intent; the idle then lets the send and its answer
        // complete.
        Robolectric.buildService(TrackService.class, daily).create().startCommand(0, 1);
        app.idle();
        assertEquals("", PreferenceStore.getInstance().getString("TRACKER_DATA"));
        // Counts one view per "Name" key: splitting [{"Name":"Home"},{"Name":"Notifications"}] on
        // it gives three pieces, so 2 events; the server's answer is the failure message.
        assertEquals(captured(), before + buffered.split("\"Name\"").length - 1, views(captured()));
    }

    private static String buffered() {
        return PreferenceStore.getInstance().getString("TRACKER_DATA");
    }

    @Test
    public void eventsTrackedWhileASendIsUnderwayAreKeptAndSentOnce() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        Tracker tracker = Tracker.getInstance();
        long start = System.currentTimeMillis();
        tracker.trackEvent(null, null, true);  // sends what the start buffered, as TrackService does
        tracker.track(Tracker.HELP);           // before its answer
        app.idle();
        assertTrue("the send ends with its answer, not its timeout", System.currentTimeMillis() - start < Constants.REQUEST_TIMEOUT);
        // Once the answer clears what was sent, the Help event tracked during the send is the
        // first entry left.
        assertTrue(buffered(), buffered().startsWith("[{\"Name\":\"Help\""));
        // sent starts at 1 for the Help event that is already buffered.
        int before = views(captured()), sent = 1;
        // Tracks Settings until the buffer passes 2048 characters; sent ends as 1 plus the number
        // of Settings calls, e.g. forty calls give 41.
        for (; buffered().length() <= 2048; sent++) tracker.track(Tracker.SETTINGS);  // the last one starts a send
        tracker.track(Tracker.INFO);           // before its answer
        app.idle();
        // The count grows by exactly sent, so every event arrived and none twice.
        assertEquals(captured(), before + sent, views(captured()));
        assertTrue(buffered(), buffered().startsWith("[{\"Name\":\"Info\"") && !buffered().contains("Settings"));
    }
}
