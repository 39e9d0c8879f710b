package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InstitutionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.LoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import com.school.model.AuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import server.ContentServer;

/**
 * The app's start (issue 10's jobs) through its own classes, against the stand-in server with a copy
 * of the sample data whose config each test changes: splash routing, institutions, home, login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobs {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppDriver app;

    @Before
    public void noPrompts() {
        // the start-up prompts and the notification tutorial have their own test
        AppState.canShowPrompts = AppState.canShowTutorial = AppState.showStartupAlerts = AppState.showTutorial = false;
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    // a copy of the sample data with config.xml changed by edit
    private Path data(UnaryOperator<String> edit) throws IOException {
        Path sample = ContentServer.defaultDataDir(), copy = folder.newFolder().toPath();
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(sample.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        Path config = copy.resolve("config.xml");
        Files.writeString(config, edit.apply(Files.readString(config)));
        return copy;
    }

    private String layout(String config, String layout) {
        return config.replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>" + layout);
    }

    @Test
    public void gridConfigOpensHomeWithItsModules() throws Exception {
        app = AppDriver.serve(data(c -> c)).launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Registration") && shown.contains("News") && shown.contains("Dining"));
    }

    @Test
    public void sidebarLayoutOpensTheSideBar() throws Exception {
        app = AppDriver.serve(data(c -> layout(c, "SidebarLayout"))).launch();
        assertTrue(app.current().getClass().getName(), app.current() instanceof SideBarActivity);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOpensTheTabletSideBar() throws Exception {
        app = AppDriver.serve(data(c -> c)).launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @Test
    public void unreachableConfigShowsTheError() throws Exception {
        Path data = data(c -> c);
        Files.delete(data.resolve("config.xml"));
        app = AppDriver.serve(data).launch();
        assertNotNull(app.dialog());
        assertTrue(app.text(), app.text().contains(RuntimeEnvironment.getApplication().getString(R.string.unable_university_msg)));
        app.click(RuntimeEnvironment.getApplication().getString(R.string.close));
        assertNull(app.current());
    }

    @Test
    public void institutionListIsFilteredAndOpensTheChosenHome() throws Exception {
        // config.xml is the institution list; the first one's config is home.xml
        Path data = data(c -> c);
        Files.move(data.resolve("config.xml"), data.resolve("home.xml"));
        Files.writeString(data.resolve("config.xml"), Files.readString(data.resolve("institutions.xml"))
                .replaceFirst("\\$BASE/config.xml", "\\$BASE/home.xml"));
        app = AppDriver.serve(data).launch();
        assertEquals(InstitutionsScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Sample College") && app.text().contains("Closed Campus"));

        ((EditText) app.find(R.id.institutions_search_id)).setText("college");
        app.idle();
        assertTrue(app.text(), app.text().contains("Sample College") && !app.text().contains("Closed Campus"));

        ((EditText) app.find(R.id.institutions_search_id)).setText("");
        app.idle().click("Sample University");
        assertNotNull(app.dialog());
        app.click(RuntimeEnvironment.getApplication().getString(R.string.yes));
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @Test
    public void privateModuleAsksForLoginAndOpensAfterIt() throws Exception {
        app = AppDriver.serve(data(c -> c)).launch().click("Courses");
        assertEquals(LoginScreen.class, app.current().getClass());

        ((EditText) app.find(R.id.login_text_user_id)).setText("student");
        ((EditText) app.find(R.id.login_text_password_id)).setText("wrong");
        app.click(R.id.login_yes_button_id);
        assertNotNull(app.text(), app.dialog());
        assertEquals(LoginScreen.class, app.current().getClass());
        app.dialog().dismiss();

        ((EditText) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertEquals("CoursesScreen", app.current().getClass().getSimpleName());
        // stored encrypted
        assertNotEquals("campus123", PreferenceStore.getInstance().getString(IntentExtras.authPassword));
        assertEquals("campus123", LoginTask.decryptCredential(IntentExtras.authPassword));
        assertEquals("student", AuthProvider.getInstance().getUsername());
    }

    @Test
    public void ratingPromptShowsOnTheLaunchItsCountersName() throws Exception {
        app = AppDriver.serve(data(c -> c));
        // launched before today: every third launch of the day asks for a rating, this is the third
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = System.currentTimeMillis();
        PreferenceStore.getInstance().put("show_rate", "true");
        PreferenceStore.getInstance().put("launch_dur", "3");
        PreferenceStore.getInstance().put("launch_count", "2");
        AppState.canShowPrompts = true;
        AppState.canShowTutorial = false;
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        assertNotNull(app.dialog());
        assertTrue(app.text(), app.text().contains(context.getString(R.string.ask_for_love_the_app).replace("{0}", context.getString(R.string.app_name))));
    }

    @Test
    public void sideBarListsTheModulesAndOpensOneInside() throws Exception {
        app = AppDriver.serve(data(c -> layout(c, "SidebarLayout"))).launch();
        assertTrue(app.text(), app.text().contains("Dining") && app.text().contains("Events"));
        app.click("News");
        assertTrue(app.current() instanceof SideBarActivity);
        assertTrue(app.text(), app.text().contains("Library extends hours for finals"));
    }
}
