/*
 * Tests switching institution for an app whose start screen is the institution list. setUp
 * rebuilds a temporary copy of the sample data. The old config.xml becomes home.xml, one school's
 * home. tech.xml is home.xml with one module renamed. config.xml becomes the institution list,
 * pointed at those two files. Tests pick a school from the list, switch to another from Settings
 * on phone and tablet, and confirm that a school whose config is missing is refused with Settings
 * left in place.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InstitutionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SearchSelectorScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.ContentServer;
import start.AppDriver;

/** Settings switches institution: for an app whose start is the institution list, from one school's home into another's. */
@RunWith(RobolectricTestRunner.class)
public class SwitchInstitutionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // config.xml is the institution list; each school's config is home.xml (with its layout)
        Path data = tmp.getRoot().toPath();
        Path from = ContentServer.defaultDataDir();
        // Only files are copied; parent folders are created first because Files.copy will not
        // create them.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(f)) {
                    Files.createDirectories(data.resolve(from.relativize(f)).getParent());
                    Files.copy(f, data.resolve(from.relativize(f)));
                }
        }
        // The move must come first, because the next two writes read home.xml and replace
        // config.xml.
        Files.move(data.resolve("config.xml"), data.resolve("home.xml"));
        // the institute's config names one module otherwise; Closed Campus's config is missing
        Files.writeString(data.resolve("tech.xml"), Files.readString(data.resolve("home.xml")).replace("<string>Directory</string>", "<string>People Finder</string>"));
        // The list's links go to home.xml, and the ListLayout school goes to tech.xml. The two
        // schools therefore differ in both layout and modules.
        Files.writeString(data.resolve("config.xml"), Files.readString(data.resolve("institutions.xml")).replace("$BASE/config.xml", "$BASE/home.xml")
                .replace("home.xml?layout=ListLayout", "tech.xml?layout=ListLayout"));
        app = AppDriver.serve(data);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void switchesToAnotherInstitutionsHome() throws Exception {
        SettingsDriver.launch(app);
        // With the list as config.xml, the app starts on the institution list.
        assertEquals(InstitutionsScreen.class, app.current().getClass());
        SettingsDriver.listItem(app, "Sample University");
        // Choosing a school asks for confirmation before its home opens.
        app.click("Yes");
        assertEquals(HomeScreen.class, app.current().getClass());
        // The chosen school's config sets a grid home.
        assertEquals("GridLayout", ContentLookup.homeModule.getConfig().getString("designLayout"));

        SettingsDriver.overflow(app, "Settings");
        assertEquals(SettingsScreen.class, app.current().getClass());
        assertEquals("Sample University", ((TextView) app.find(R.id.settings_default_institution_name_text_id)).getText().toString());
        // The failed switch is tried first, so the later success starts from Sample University.
        refusesTheClosedCampus();
        app.click(R.id.settings_institution_container_id);
        assertEquals(SearchSelectorScreen.class, app.current().getClass());
        ((EditText) app.find(R.id.importantnos_search_id)).setText("Sample I");
        app.idle();
        SettingsDriver.listItem(app, "Sample Institute of Technology");
        assertEquals(SettingsScreen.class, app.current().getClass());
        assertEquals("Sample Institute of Technology", ((TextView) app.find(R.id.settings_default_institution_name_text_id)).getText().toString());

        app.back();
        assertEquals(HomeScreen.class, app.current().getClass());
        // Leaving Settings loads the new school's config with its list layout, and stores its
        // name.
        assertEquals("ListLayout", ContentLookup.homeModule.getConfig().getString("designLayout"));
        assertEquals("Sample Institute of Technology", PreferenceStore.getInstance().get(IntentExtras.INSTITUTION_NAME));
        assertTrue(app.text(), app.text().contains("Sample University"));
        assertTrue(app.text(), app.text().contains("People Finder"));  // the new institution's tiles
        // Only the new home remains on the stack, so one back leaves the app and nothing is
        // current.
        app.back();  // the old home went with the switch: back leaves the app
        assertEquals(null, app.current());
    }

    @Test
    public void changeCampusFromHomeOpensTheInstitutionList() {
        SettingsDriver.launch(app);
        SettingsDriver.listItem(app, "Sample University");
        app.click("Yes");
        // On home, this button opens the institution list again.
        app.click(R.id.home_custom_button_id);
        assertEquals(InstitutionsScreen.class, app.current().getClass());
    }

    // Settings is showing: a school whose config can't be fetched is refused and Settings stays
    private void refusesTheClosedCampus() {
        // Opens the school list from Settings.
        app.click(R.id.settings_institution_container_id);
        SettingsDriver.listItem(app, "Closed Campus");
        // After back, Settings must be on top.
        app.back();
        assertEquals(SettingsScreen.class, app.current().getClass());
        // The refusal shows a toast and no dialog, and the grid home of the current school stays
        // loaded.
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.dialog());
        assertEquals("GridLayout", ContentLookup.homeModule.getConfig().getString("designLayout"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void switchesOnATabletIntoTheOtherSideBar() throws Exception {
        SettingsDriver.launch(app);
        SettingsDriver.listItem(app, "Sample University");
        app.click("Yes");
        // On a tablet the chosen school opens in the tablet side bar.
        assertEquals(TabletSideBarActivity.class, app.current().getClass());

        SettingsDriver.sideBarItem(app, "Settings");
        refusesTheClosedCampus();
        app.click(R.id.settings_institution_container_id);
        ((EditText) app.find(R.id.importantnos_search_id)).setText("Sample I");
        app.idle();
        SettingsDriver.listItem(app, "Sample Institute of Technology");
        // The header's navigation button leaves Settings for the side bar, which now holds the new
        // school's list layout and modules.
        app.click(R.id.action_header_navigation_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertEquals("ListLayout", ContentLookup.homeModule.getConfig().getString("designLayout"));
        assertEquals("Sample Institute of Technology", PreferenceStore.getInstance().get(IntentExtras.INSTITUTION_NAME));
        assertTrue(app.text(), app.text().contains("People Finder"));  // the new institution's modules
        // As on the phone, the old side bar is gone, so back leaves the app.
        app.back();  // the old side bar went with the switch: back leaves the app
        assertEquals(null, app.current());
    }
}
