package notifications;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import start.AppDriver;

/** temporary explorer (j12) */
@RunWith(RobolectricTestRunner.class)
public class J12ExploreTest {
    AppDriver app;
    @Before public void setUp() throws Exception { app = AppDriver.serve(); app.failFast = false; }
    @After public void tearDown() { app.stop(); }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception {
        app.onScreen = a -> System.out.println("SCREEN " + a.getClass().getSimpleName() + " " + System.currentTimeMillis() % 1000000);
        app.launch();
        for (Activity a : app.activities()) System.out.println("STACK " + a.getClass().getName());
        System.out.println(app.text());
    }

    @org.junit.Ignore @Test
    public void explore() throws Exception {
        app.onScreen = a -> System.out.println("SCREEN " + a.getClass().getSimpleName() + " " + System.currentTimeMillis() % 1000000);
        app.launch();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        app.idle();
        for (Activity a : app.activities()) System.out.println("STACK " + a.getClass().getName());
        System.out.println(app.text());
        app.click(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.home_trans_notification_icon_id);
        for (Activity a : app.activities()) System.out.println("STACK " + a.getClass().getName());
        System.out.println(app.text());
        String id = com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.getValue(app.current(), com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras.pushRegistrationId);
        System.out.println("REGID " + id + " " + System.currentTimeMillis() % 1000000);
        System.out.println("REG " + new String(new java.net.URL("http://localhost:8765/api/registrations/manage?device=" + id).openStream().readAllBytes()));
        android.view.View row = app.find("Library extends hours");
        while (!row.isClickable()) row = (android.view.View) row.getParent();
        row.performClick(); app.idle();
        for (Activity a : app.activities()) System.out.println("STACK " + a.getClass().getName());
        System.out.println(app.text());
    }
}
