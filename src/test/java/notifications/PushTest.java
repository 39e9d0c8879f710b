/*
 * Checks three push paths through Robolectric's shadows of the shared application context. The
 * registration test lets the app register at start and reads the device's record from the server.
 * It then sends a push broadcast, runs the service the receiver started, and follows the posted
 * notification's tap into the detail screen. The boot tests send BOOT_COMPLETED and inspect the
 * scheduled alarms. With playservices.missing set, a ten-minute PushService alarm appears and
 * running it posts a course summary; without it, no such alarm exists.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.campuslife.services.GcmIntentService;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushService;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URL;
import java.util.Hashtable;

import server.ContentServer;
import start.AppDriver;

/**
 * Push from the app's start: registration through the Play-services stand-in reaches the server's
 * registration URL; a push message received by GcmBroadcastReceiver is posted by GcmIntentService as a
 * system notification whose tap opens that alert; without Play services the SetupAlarm receiver (on
 * boot) sets PushService's alarm, which polls and notifies of new course announcements.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppDriver app;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears AppState statics that earlier tests in this JVM may have left behind.
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so leaving this one set would make later tests run as if
        // Play services were missing.
        System.clearProperty("playservices.missing");
        if (app != null) app.stop();
    }

    private static String get(String path) throws Exception {
        // A plain GET to a server path, with the whole body read as UTF-8.
        return new String(new URL("http://localhost:" + AppDriver.PORT + path).openStream().readAllBytes(), "UTF-8");
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification was posted, so the caller's checks apply to that
        // one.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void registrationReachesTheServerAndAPushMessageOpensItsAlert() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        // Registration ran during startRegistered's idle period and stored the id read here.
        String device = AppState.getValue(context, IntentExtras.pushRegistrationId);
        String registration = get("/api/registrations/manage?device=" + device);
        assertTrue(registration, registration.contains("\"deviceid\":\"" + device + "\"") && registration.contains("\"platform\":\"android\""));

        // The package category lets the app's receiver match the RECEIVE action; alert, action and
        // uniqueId make up the message.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("alert", "Library extends hours for finals").putExtra("action", "n").putExtra("uniqueId", "a2"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric records service starts without running them, so the started intent is
        // fetched and handled by hand.
        Intent handed = shadowOf(context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so the notification exists when it
        // returns.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();

        Notification posted = onlyNotification();
        assertEquals("Notification : Library extends hours for finals", shadowOf(posted).getContentText());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap targets the list screen; starting it below lands on the detail for uniqueId a2.
        assertEquals(NotificationsScreen.class.getName(), tap.getComponent().getClassName());

        app.start(tap);
        assertEquals(NotificationDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Open until 2 a.m. this week."));
        assertTrue("the tapped notification is gone",
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushMessageWithoutTextPostsNothing() throws Exception {
        app = AppDriver.serve();
        // The message carries an action and an id but no alert text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", "n").putExtra("uniqueId", "a2");
        Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutPlayServicesTheBootAlarmPollsAndNotifiesOfNewAnnouncements() throws Exception {
        app = AppDriver.serve();
        // a student who signed in on an earlier run; the Application's start restores the sign-in
        LoginTask.storeCredential(context, IntentExtras.authName, "student");
        LoginTask.storeCredential(context, IntentExtras.authPassword, "campus123");
        context.onCreate();
        app.launch();

        // Set after launch and before the boot broadcast, so start-up sees Play services and only
        // the boot handling sees them missing.
        System.setProperty("playservices.missing", "true");
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent poll = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(PushService.class.getName())) {
                // 10 * 60 * 1000 ms is a ten-minute repeat.
                assertEquals(10 * 60 * 1000L, alarm.interval);
                poll = i;
            }
        }
        assertNotNull("PushService's alarm is set", poll);

        // Runs the poll with the alarm's intent; the idle lets its request and the notification
        // finish.
        Robolectric.buildService(PushService.class, poll).create().startCommand(0, 1);
        app.idle();
        Notification posted = onlyNotification();
        assertEquals("Course Announcements", shadowOf(posted).getContentTitle());
        // The summary sits in the sub-text extra; printing all extras shows what was set if this
        // fails.
        assertTrue(String.valueOf(posted.extras), String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)).startsWith("3 new course announcements"));
        // The poll also stores the count it found as a string preference.
        assertEquals("3", AppState.getPreference(context, IntentExtras.pullCountAnnouncements));
    }

    @Test
    public void withPlayServicesTheBootAlarmDoesNotPoll() throws Exception {
        app = AppDriver.serve();
        // No property is set here, so Play services count as present.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            assertTrue(!shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(PushService.class.getName()));
        // No poll ran, so the count preference was never written.
        assertNull(AppState.getPreference(context, IntentExtras.pullCountAnnouncements));
    }
}
