/*
 * Covers the info screen and app sharing, starting each test from the info button on the home
 * screen. Actions that leave the app are checked through the intents the app starts:
 * SettingsDriver.last reads the latest intent, and chosen unwraps a chooser. One test checks the
 * about text, the contrast of the section bars, and the call, web and e-mail support intents. The
 * others share the app by e-mail and refuse an address that is not valid.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InfoScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ShareAppScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;

/** Info (about, support by phone/web/e-mail) and sharing the app, from the home screen's info button. */
@RunWith(RobolectricTestRunner.class)
public class InfoShareTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        SettingsDriver.launch(app);
        // Every test therefore begins on the info screen.
        app.click(R.id.home_trans_info_icon_id);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void infoShowsAboutAndSupport() {
        assertEquals(InfoScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("The Sample University campus app."));
        for (String bar : new String[] {"About", "Share", "Support"})
            assertTrue(bar + " readable", AppDriver.contrast((TextView) app.find(bar)) >= 4.5);

        app.click("Call the Help Desk");
        Intent call = SettingsDriver.last(app);
        // Calling is checked as the intent alone: ACTION_CALL with a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());

        app.click("Help Desk Website");
        assertEquals("http://localhost:8765/web/support.html", SettingsDriver.last(app).getDataString());

        app.click("Email the Help Desk");
        // E-mail goes out wrapped in a chooser, and chosen fails unless the last intent is one.
        Intent mail = SettingsDriver.chosen(SettingsDriver.last(app));
        assertEquals("mailto:help@sample.edu", mail.getDataString());
        // The support mail body must carry the app version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version:"));
    }

    @Test
    public void sharesTheAppByEmail() {
        app.click("Share this app");
        // The first item of the share dialog leads to ShareAppScreen, as the next check requires.
        SettingsDriver.dialogItem(app, 0);
        assertEquals(ShareAppScreen.class, app.current().getClass());

        ((EditText) app.find(R.id.share_app_text_id)).setText("friend@example.com");
        app.click(R.id.share_app_share_email_button_id);
        Intent mail = SettingsDriver.chosen(SettingsDriver.last(app));
        // The entered address becomes the mailto: data of the mail.
        assertEquals("mailto:friend@example.com", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Get the Sample University app"));
        assertTrue(body, body.contains("Android http://localhost:8765/web/app.html?android"));
    }

    @Test
    public void shareRefusesABadAddressOrNumber() {
        app.click("Share this app");
        SettingsDriver.dialogItem(app, 0);
        // The intent count is taken first, so an equal count afterwards shows that the bad address
        // started nothing.
        int before = app.started().size();
        ((EditText) app.find(R.id.share_app_text_id)).setText("friend at example");
        app.click(R.id.share_app_share_email_button_id);
        // The refusal is reported as a toast, not a dialog.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertEquals(before, app.started().size());
    }
}
