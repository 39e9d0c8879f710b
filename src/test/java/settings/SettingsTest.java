/*
 * Tests Settings, which each test reaches from the home screen's overflow menu. One test rates the
 * app and sends feedback, checking the intents the app starts. One stores a credential and a home
 * module, declines the reset prompt, then confirms it and checks both are cleared. One picks a
 * layout and checks it survives a new launch.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

/** Settings, opened from the home screen's overflow menu: rate the app, feedback, reset, layout choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        SettingsDriver.launch(app);
        SettingsDriver.overflow(app, "Settings");
        assertEquals(SettingsScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ratesTheAppOnceAndSendsFeedback() {
        app.click(R.id.settings_RateApp_custom_button_id);
        Intent rate = SettingsDriver.last(app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page for this app's own package id.
        assertEquals("market://details?id=com.renrilor.northeastern.illinois.university.m.campuslife.directory", rate.getDataString());
        // After rating, AppRater must not offer the rating prompt again.
        assertFalse(AppRater.shouldShowRate());

        app.click(R.id.settings_feedback_custom_button_id);
        // Feedback is a SENDTO mail wrapped in a chooser. The subject ends in " Feedback" and the
        // body carries the app version.
        Intent mail = SettingsDriver.chosen(SettingsDriver.last(app));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Feedback"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version : "));
    }

    @Test
    public void resetsStoredDataOnlyAfterConfirming() {
        LoginTask.storeCredential(RuntimeEnvironment.getApplication(), IntentExtras.authName, "student");
        // Two different stored entries are set up, so the test can show that reset clears more
        // than the login.
        PreferenceStore.getInstance().put(IntentExtras.HOME_MODULE, "Maps List");

        app.click(R.id.settings_reset_id);
        assertTrue(app.text(), app.text().contains("This clears your settings"));
        app.click("No");
        // Declining keeps the user on Settings with the data untouched.
        assertEquals(SettingsScreen.class, app.current().getClass());
        assertNotNull(PreferenceStore.getInstance().get(IntentExtras.authName));

        app.click(R.id.settings_reset_id);
        app.click("Yes");
        // Confirming the reset lands on the home screen.
        assertEquals(HomeScreen.class, app.current().getClass());
        assertNull(PreferenceStore.getInstance().get(IntentExtras.authName));
        assertNull(PreferenceStore.getInstance().get(IntentExtras.HOME_MODULE));
    }

    @Test
    public void keepsTheChosenLayoutForTheNextStart() throws Exception {
        SettingsDriver.overflow(app, "Configure layout");
        // The third item of the layout dialog gives the side bar layout. The switch happens at
        // once, with no relaunch.
        SettingsDriver.dialogItem(app, 2);
        assertEquals(SideBarActivity.class, app.current().getClass());

        // Launching again must restore the stored layout.
        SettingsDriver.launch(app);
        assertEquals(SideBarActivity.class, app.current().getClass());
    }
}
