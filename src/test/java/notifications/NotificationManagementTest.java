/*
 * Walks from the home screen's menu to Settings and then to notification management, turns the
 * Campus News switches off, and checks three results. These are the server's registration record
 * for this device, the notification list, and the switches' state when the screen is reopened.
 * Switches are found by climbing from the source's label to the enclosing row.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationManagementScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URL;
import java.util.Hashtable;

import server.ContentServer;
import start.AppDriver;

/**
 * Notification management from the app's start: Settings → Notifications turns a source's local and
 * push switches off, the choice is synced to the server's registrations, and the list then shows only
 * the enabled sources.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagementTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // AppState's statics hold the switch choices and persist across tests in one JVM.
        NotificationsListTest.freshState();
    }

    @After
    public void tearDown() {
        NotificationsListTest.freshState();  // the switched-off source stays with this test
        if (app != null) app.stop();
    }

    private static ToggleButton toggle(AppDriver app, String source, int id) {
        // Climbs parent by parent from the label until an ancestor contains the requested switch;
        // the label and such an ancestor must both exist.
        View row = app.find(source);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return (ToggleButton) row.findViewById(id);
    }

    private void openManagement() {
        app.current().onMenuItemSelected(0, new RoboMenuItem(100));  // the menu's Settings
        app.idle();
        // Menu handling is posted to the main looper, so the idle must run before the class check.
        assertEquals(SettingsScreen.class, app.current().getClass());
        app.click(R.id.settings_NotificationsMgm_custom_button_id);
        assertEquals(NotificationManagementScreen.class, app.current().getClass());
    }

    private String registration() throws Exception {
        // The push registration id stored at start-up names this device in the server's record.
        String device = AppState.getValue(app.current(), IntentExtras.pushRegistrationId);
        return new String(new URL("http://localhost:" + AppDriver.PORT + "/api/registrations/manage?device=" + device).openStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void switchingASourceOffSyncsItAndTheListLeavesItOut() throws Exception {
        app = NotificationsListTest.startRegistered(ContentServer.defaultDataDir());
        openManagement();
        ToggleButton local = toggle(app, "Campus News", R.id.notification_item_toggle_button_id);
        ToggleButton push = toggle(app, "Campus News", R.id.notification_push_item_toggle_button_id);
        assertTrue(local.isChecked() && push.isChecked());
        local.performClick();
        push.performClick();
        // Emergency's local switch is disabled, so that source cannot be turned off.
        assertFalse("emergencies stay on", toggle(app, "Emergency", R.id.notification_item_toggle_button_id).isEnabled());

        app.back();  // leaving the screen sends the changes
        String synced = registration();
        // With (?s) the pattern spans lines, and [^]]* stays inside the array, so the match
        // succeeds only when "n" is listed before the closing bracket.
        assertTrue(synced, synced.contains("\"localActions\":[") && !synced.matches("(?s).*\"localActions\":\\[[^]]*\"n\".*"));
        assertTrue(synced, synced.contains("\"pushActions\":[") && !synced.matches("(?s).*\"pushActions\":\\[[^]]*\"n\".*"));

        app.back();  // to the home screen
        app.click(R.id.home_trans_notification_icon_id);
        assertEquals(NotificationsScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Campus closes at 3 p.m. for snow"));
        // The snow alert stays, while the finals alert drops out of the list after the switch
        // change.
        assertFalse(app.text(), app.text().contains("Library extends hours for finals"));

        openManagementAgainKeepsTheChoice();
    }

    private void openManagementAgainKeepsTheChoice() {
        // From the list back to home, where the menu offers Settings again.
        app.back();
        openManagement();
        assertFalse(toggle(app, "Campus News", R.id.notification_item_toggle_button_id).isChecked());
        assertFalse(toggle(app, "Campus News", R.id.notification_push_item_toggle_button_id).isChecked());
        // Grades was never touched, showing that only the chosen source changed.
        assertTrue(toggle(app, "Grades", R.id.notification_item_toggle_button_id).isChecked());
    }
}
