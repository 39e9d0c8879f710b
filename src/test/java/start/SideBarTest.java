/*
 * Starts the app in the side bar layout against edited copies of the sample data, and checks the
 * side bar's menu and badges, opening items inside it, login for private items, and the chosen
 * default module. Each test writes its config edits into a temporary folder, serves that data
 * through AppDriver and launches. The helpers read the ExpandableListView's adapter to list groups
 * and items, scroll a row into view to read its badge or tap it, and ask the side bar's
 * LocalActivityManager which module it shows inside. tearDown stops the driver and resets static
 * AppState that would otherwise carry over to the next test in the same process.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DefaultHomeModuleManagementScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.LoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * The side bar on a phone and a tablet, and the default home module it opens on, from the app's start
 * against the sample data with the side bar layout and Events moved to a
 * group of its own ("Student Life").
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
    /**
     * A new folder per test holds that test's edited copy of the sample data, so one test's edits
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set once a test serves data; stays null if a test fails before that, hence the null check in
     * tearDown.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
        // as a new process starts: the alerts read are loaded again, the menu is built again from the config
        AppState.notificationMap = new Hashtable();
        AppState.menuGroups.clear();
    }

    @Test
    public void phoneSideBarShowsTheConfiguredMenuWithBadgesAndOpensAnItemInside() throws Exception {
        start();
        // the first rows hold an Athletics event at any hour: today's practice or tomorrow's game
        sideBarShowsTheConfiguredMenuWithBadgesAndOpensAnItemInside("Events", "EventsScreen", "Athletics");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSideBarShowsTheConfiguredMenuWithBadgesAndOpensAnItemInside() throws Exception {
        start();
        // The xlarge-land qualifier alone picks the tablet side bar; the data is the same as on
        // the phone.
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        // a module with a tablet screen opens in that screen, inside
        sideBarShowsTheConfiguredMenuWithBadgesAndOpensAnItemInside("Important Numbers", "TabletImportantNosScreen", "Campus Police");
    }

    @Test
    public void sideBarOpensOnTheChosenDefaultModuleAtTheNextStart() throws Exception {
        start();
        // Checks first that Maps is not already the module shown inside, so the final assertion
        // proves the choice took effect.
        assertNotEquals("MapsScreen", inside().getClass().getSimpleName());
        tap("Settings");
        assertEquals(SettingsScreen.class, app.current().getClass());
        app.click(R.id.settings_default_home_module_custom_button_id);
        assertEquals(DefaultHomeModuleManagementScreen.class, app.current().getClass());
        // Picking Maps in the management screen returns straight to Settings.
        app.click("Maps");
        assertEquals(SettingsScreen.class, app.current().getClass());

        // Launching again on the same driver and server, with the stored preferences kept, acts as
        // the next start: the side bar should open with Maps inside.
        app.launch();
        assertTrue(app.current() instanceof SideBarActivity);
        assertEquals("MapsScreen", inside().getClass().getSimpleName());
    }

    @Test
    public void privateItemAsksForLoginFirstAndOpensInsideAfterIt() throws Exception {
        start();
        // Courses is a private item: without a stored login, tapping it opens LoginScreen first,
        // and a successful login returns to the side bar with Courses inside.
        tap("Courses");
        assertEquals(LoginScreen.class, app.current().getClass());
        ((EditText) app.find(R.id.login_text_user_id)).setText("student");
        ((EditText) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertTrue(app.current() instanceof SideBarActivity);
        assertEquals("CoursesScreen", inside().getClass().getSimpleName());
    }

    @Test
    public void badgesCountOnlyTheAlertsNotYetRead() throws Exception {
        start();
        tap("Notifications");
        // Opening one of the three alerts marks it read; going back lets the side bar count again,
        // so the badge drops from 3 to 2.
        app.click("Library extends hours for finals");
        app.back();
        assertEquals("2", badge("Notifications"));
        // the dashboard's badge adds the unread alerts to the courses' new items (none without a login)
        assertEquals("2", badge("Dashboard"));
    }

    @Test
    public void sideBarOpensWithoutAStylesheetInTheConfig() throws Exception {
        // Besides the side bar layout and the hidden name label, the third edit removes the whole
        // Stylesheet dict, up to its first closing dict tag (the (?s) flag lets .*? cross lines),
        // so the side bar must open with no stylesheet at all.
        Path data = AppDriver.copyOfSample(folder.newFolder().toPath(), config -> config
                .replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>SidebarLayout")
                .replaceFirst("<key>showUniversityNameLabel</key><string>true", "<key>showUniversityNameLabel</key><string>false")
                .replaceFirst("(?s)<key>Stylesheet</key>\\s*<dict>.*?</dict>", ""));
        app = AppDriver.serve(data);
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
        assertTrue(app.current() instanceof SideBarActivity);
        // Campus still holding Maps shows the menu was built from the config even without a
        // stylesheet.
        assertTrue(menu().toString(), menu().get("Campus").contains("Maps"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletChosenSchoolWithoutNewsOrAFlaggedHomeModuleOpensOnMaps() throws Exception {
        chosenSchoolWithoutNewsOrAFlaggedHomeModuleOpensOnMaps(TabletSideBarActivity.class);
    }

    @Test
    public void phoneChosenSchoolWithoutNewsOrAFlaggedHomeModuleOpensOnMaps() throws Exception {
        chosenSchoolWithoutNewsOrAFlaggedHomeModuleOpensOnMaps(SideBarActivity.class);
    }

    private void chosenSchoolWithoutNewsOrAFlaggedHomeModuleOpensOnMaps(Class<?> sideBar) throws Exception {
        // the school's config (home.xml, from the institution list, side bar layout) has a News section but no News item, and flags no home module
        Path data = AppDriver.copyOfSample(folder.newFolder().toPath(), config -> config
                .replaceFirst("(?s)<dict>\\s*<key>moduleKey</key><string>NewsModule</string>.*?</dict>", "")
                .replace("<key>homeScreen</key><string>true", "<key>homeScreen</key><string>false")
                .replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>SidebarLayout"));
        // The edited sample config becomes home.xml, and config.xml becomes the institution list
        // with its config.xml entry pointed at home.xml. The app therefore lists institutions
        // first, and the chosen school loads the edited config.
        Files.move(data.resolve("config.xml"), data.resolve("home.xml"));
        Files.writeString(data.resolve("config.xml"), Files.readString(data.resolve("institutions.xml")).replace("$BASE/config.xml<", "$BASE/home.xml<"));
        app = AppDriver.serve(data);
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        // Choosing Sample University asks for confirmation; the Yes button, found by its string
        // resource, accepts it.
        app.launch().click("Sample University");
        app.click(app.current().getString(R.string.yes));
        assertEquals(sideBar, app.current().getClass());
        // With no News item and no module flagged homeScreen, the app falls back to Maps and
        // stores the Maps tracker key as the user's default home module.
        assertEquals(Tracker.MAPS_LIST, PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser));
    }

    private void sideBarShowsTheConfiguredMenuWithBadgesAndOpensAnItemInside(String item, String screen, String shown) {
        Activity sideBar = app.current();
        Map<String, List<String>> menu = menu();
        // Events must sit alone in Student Life and be gone from News, as the start helper's
        // second edit moved it there.
        assertTrue(menu.toString(), menu.get("Student Life").equals(List.of("Events")) && !menu.get("News").contains("Events"));
        assertTrue(menu.toString(), menu.get("Campus").containsAll(List.of("Directory", "Maps", "Dining")));
        // the unread count of the 3 alerts the server has for anyone
        assertEquals("3", badge("Notifications"));

        tap(item);
        // The same side bar activity stays on top: the module runs embedded in it rather than as a
        // new screen.
        assertSame(sideBar, app.current());
        assertEquals(screen, inside().getClass().getSimpleName());
        // The embedded module's window text, flattened with toString, so a failed check prints
        // everything that was shown.
        String inside = AppDriver.texts(inside().getWindow().getDecorView()).toString();
        assertTrue(inside, inside.contains(shown));
    }

    // the app's start for a user past the notification tutorial and the start-up prompts
    private void start() throws Exception {
        // The second edit captures everything up to Events' category value and writes it back
        // through $1 with Student Life in place of News, so only Events' category changes.
        Path data = AppDriver.copyOfSample(folder.newFolder().toPath(), config -> config
                .replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>SidebarLayout")
                .replaceFirst("(<string>Events</string>\\s*<key>category</key><string>)News", "$1Student Life"));
        app = AppDriver.serve(data);
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
    }

    private ExpandableListView list() {
        // Looked up on the current activity each time, so it follows the new side bar after a
        // relaunch.
        return (ExpandableListView) app.current().findViewById(R.id.sidebar_expandable_list);
    }

    // the side bar's groups with their items' names, as its list holds them
    private Map<String, List<String>> menu() {
        // Groups are keyed by the group object cast to String, and a LinkedHashMap keeps the
        // adapter's order, so failure messages show the menu as displayed; two groups with the
        // same name would keep only the later one's items.
        ExpandableListAdapter menu = list().getExpandableListAdapter();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            List<String> items = new ArrayList<>();
            for (int c = 0; c < menu.getChildrenCount(g); c++) items.add(((SideBarItem) menu.getChild(g, c)).name);
            groups.put((String) menu.getGroup(g), items);
        }
        return groups;
    }

    // the item's row, scrolled into the list's view
    private View row(String name) {
        ExpandableListView list = list();
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        // Every child with the name gets selected, so if a name repeats, the last selection wins;
        // setSelectedChild with true also expands the child's group.
        for (int g = 0; g < menu.getGroupCount(); g++)
            for (int c = 0; c < menu.getChildrenCount(g); c++)
                if (name.equals(((SideBarItem) menu.getChild(g, c)).name)) list.setSelectedChild(g, c, true);
        // Idling lets the list lay out the rows the selection scrolled in, since only laid-out
        // children are scanned below.
        app.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag();
            // Rows are matched by their SideBarItem tag, not by their text.
            if (item instanceof SideBarItem && name.equals(((SideBarItem) item).name)) return list.getChildAt(i);
        }
        throw new AssertionError("no side bar row " + name + " in:\n" + app.text());
    }

    private String badge(String name) {
        TextView badge = row(name).findViewById(R.id.list_item_text2_id);
        // Null when the badge view is hidden, so an expected count fails instead of reading text
        // left in an invisible view.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private void tap(String name) {
        row(name).performClick();
        // Idling after the click lets the side bar's handling and any activity it starts finish
        // before the caller checks.
        app.idle();
    }

    // the module activity the side bar shows inside
    private Activity inside() {
        // The answer comes from LocalActivityManagerShadow: the last embedded activity started or
        // re-shown, or null.
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }
}
