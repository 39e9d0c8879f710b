package feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsTeamDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImagesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletAdmissionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletRssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletVideosNewsScreen;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import settings.SettingsDriver;
import start.AppDriver;

/** The feed, events, images and admissions modules on a tablet, opened from the side bar the app starts with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FeedsTabletTest {
    private AppDriver app;
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    @Rule public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        // the ...OldestFirst tests run on sample data whose feed modules are set to list oldest first, the others on
        // a copy whose blog lists a second feed, Chess Club, with nothing posted yet, so that the blog's picker shows
        String blog = "$BASE/feeds/blog.rss</string>";
        app = AppDriver.serve(test.getMethodName().endsWith("OldestFirst") ? FeedsDriver.oldestFirst(folder.getRoot().toPath())
                : AppDriver.copyOfSample(folder.getRoot().toPath(), config -> config.replace(blog, blog
                        + "<key>visible</key><string>true</string></dict><dict><key>title</key><string>Chess Club</string><key>url</key><string>$BASE/feeds/chess.rss</string>")));
        // a user past the first-run tutorial and start-up prompts, whose side bar opens no module of an earlier test
        AppState.canShowTutorial = false;
        AppState.canShowPrompts = false;
        SideBarActivity.currentTrack = null;
        AppState.menuGroups.clear();  // as a new process starts: the menu and its default module are built from the config
        app.launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newsSportsAndVideosShowTheirTabletScreens() {
        menu("News");
        assertEquals(TabletNewsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Library extends hours for finals"));
        assertTrue(app.text(), app.text().contains("Grant for water research"));

        // the feed picker narrows the grid to one feed
        assertTrue("the picker readable", AppDriver.contrast(module().findViewById(R.id.header_spinner_view_id)) >= 4.5);
        app.click("All");
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView feeds = FeedsDriver.first(picker.getContentView(), ListView.class);
        assertEquals("[All, Campus News, Research, Twitter]", FeedsDriver.rows(feeds).toString());
        feeds.getAdapter().getView(1, null, feeds).performClick();
        app.idle();
        assertTrue(app.text(), app.text().contains("Library extends hours for finals"));
        assertFalse(app.text(), app.text().contains("Grant for water research"));

        FeedsDriver.open(app, "Library extends hours for finals");
        assertEquals(WebScreenNew.class, app.current().getClass());
        app.back();

        menu("Athletics");
        assertEquals(TabletSportsNewsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Hawks win home opener"));

        menu("Videos");
        assertEquals(TabletVideosNewsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Campus tour"));

        menu("Campus Blog");
        assertEquals(TabletRssFeedScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Five study spots you missed"));
        assertEquals("newest first", List.of("Five study spots you missed", "How to pick your classes"), blog());
        assertTrue("the blog's picker readable", AppDriver.contrast(module().findViewById(R.id.header_spinner_view_id)) >= 4.5);
    }

    @Test
    public void rssFeedListsOldestFirst() {
        // the side bar starts on its default home module, the blog
        assertEquals(TabletRssFeedScreen.class, module().getClass());
        assertEquals(List.of("How to pick your classes", "Five study spots you missed"), blog());
    }

    /** The titles of the blog's grid, in its order. */
    private List<String> blog() {
        List<String> titles = new ArrayList<>();
        for (String row : FeedsDriver.rows(FeedsDriver.first(module().getWindow().getDecorView(), GridView.class))) titles.add(row.split(" \\| ")[0]);
        return titles;
    }

    @Test
    public void eventsImagesAndAdmissionsShowOnATablet() {
        menu("Events");
        assertEquals(EventsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Career Fair"));

        menu("Images");
        assertEquals(ImagesScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Hawks Arena on game day"));

        menu("Admissions");
        assertEquals(TabletAdmissionsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Maria Lopez"));
        assertTrue(app.text(), app.text().contains("Financial Aid"));
        FeedsDriver.open(app, "James Park");
        assertEquals(AdmissionsTeamDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Admissions Counselor"));
    }

    /** Taps the module's side bar item, which hosts its screen inside the side bar. */
    private void menu(String item) {
        SettingsDriver.sideBarItem(app, item);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    /** The module's screen the side bar shows inside. */
    private Activity module() {
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }
}
