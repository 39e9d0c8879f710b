/*
 * Exercises the hidden theme colour chooser reached from the Settings title. The test taps the
 * title twice and checks that Settings stays, then taps three more times and expects the chooser.
 * It picks the banner text entry, sets the red, green and blue seek bars, confirms, and applies
 * through the overflow menu. Finally it opens Settings again and expects the new colour both from
 * ThemeColors and on the header title itself.
 */
package settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ColorChooser;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import start.AppDriver;

/** The hidden colour chooser: three quick taps on the Settings title; the chosen theme colour is used after the next start. */
@RunWith(RobolectricTestRunner.class)
public class ColorChooserTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Called twice: once to reach the chooser, and again after Apply as the next start whose
     * colours are checked.
     */
    private void openSettings() throws Exception {
        SettingsDriver.launch(app);
        SettingsDriver.overflow(app, "Settings");
        assertEquals(SettingsScreen.class, app.current().getClass());
    }

    @Test
    public void chosenBannerColourIsUsedAfterTheNextStart() throws Exception {
        openSettings();
        View title = app.find(R.id.header_title_id);
        title.performClick();
        title.performClick();
        // Two taps followed by idle must not open the chooser, which the next line confirms.
        app.idle();
        assertEquals(SettingsScreen.class, app.current().getClass());
        title.performClick();
        title.performClick();
        title.performClick();
        app.idle();
        assertEquals(ColorChooser.class, app.current().getClass());

        ListView list = app.current().findViewById(android.R.id.list);
        // The row index is the position of "text_banner" in IntentExtras.drawableNames, so the
        // test relies on the list rows following that array's order.
        int row = Arrays.asList(IntentExtras.drawableNames).indexOf("text_banner");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        app.idle();
        ((SeekBar) app.find(R.id.r)).setProgress(200);
        ((SeekBar) app.find(R.id.g)).setProgress(10);
        ((SeekBar) app.find(R.id.b)).setProgress(20);
        // Confirms the chosen colour. Apply from the overflow menu then puts it into effect.
        app.click(R.id.digbtnok);
        SettingsDriver.overflow(app, "Apply");

        // Seek bars at 200, 10 and 20 with full alpha give argb(255, 200, 10, 20), the expected
        // colour.
        int chosen = Color.argb(255, 200, 10, 20);
        openSettings();
        assertEquals(chosen, ThemeColors.getTextBannerColor(app.current()));
        assertEquals(chosen, ((TextView) app.find(R.id.header_title_id)).getCurrentTextColor());
    }
}
