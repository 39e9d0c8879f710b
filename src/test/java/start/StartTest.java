/*
 * Tests the app's start through its own screens. Each test edits a copy of config.xml, or the
 * files beside it, in a temporary folder, serves it with AppDriver and launches. It then drives
 * the app by text, view ids and taps, and checks the top activity, the shown text or the stored
 * preferences. noPrompts resets static AppState and prompt flags before every test, because they
 * outlive a test in the same JVM. Tests about prompts turn canShowPrompts back on after serving
 * and before launching. Helpers find home tiles by their DashboardItem tag and overflow items by
 * their row tag.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.TellToFriend;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InstitutionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.LoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationTutorialEntryActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ReleaseNoteActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebLoginScreen;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.function.UnaryOperator;

import server.ContentServer;

/**
 * The app's start through its own classes, against the stand-in server with a copy
 * of the sample data whose config each test changes: splash routing, institutions, home, login and
 * logout (also SSO), and the start-up prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test gets a fresh folder, so a test can create more than one data copy and none leaks
     * into the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Assigned by serve, so tearDown can stop it even when the launch that follows fails.
     */
    private AppDriver app;

    @Before
    public void noPrompts() {
        // the start-up prompts and the notification tutorial have their own tests
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        // Bookstore campuses and the flags for an open rating or share dialog are static; left
        // over from an earlier test, they could show or block a prompt.
        AppState.bookstoreCampuses.clear();
        AppRater.rateDialogShowing = TellToFriend.dialogOpen = false;
    }

    @After
    public void tearDown() {
        // Null when a test failed before serving.
        if (app != null) app.stop();
    }

    // a copy of the sample data with config.xml changed by edit
    private Path data(UnaryOperator<String> edit) throws IOException {
        // Each call makes a new folder under the rule's root and copies the sample into it, with
        // config.xml passed through edit.
        return AppDriver.copyOfSample(folder.newFolder().toPath(), edit);
    }

    private String layout(String config, String layout) {
        // Only the first designLayout value changes: [^<]* stops at the closing tag, so
        // "<key>designLayout</key><string>X" becomes the same text with the new layout in place of
        // X, and the tag is kept.
        return config.replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>" + layout);
    }

    @Test
    public void gridConfigOpensHomeWithItsModules() throws Exception {
        // c -> c serves the sample config unchanged.
        app = serve(c -> c).launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Registration") && shown.contains("News") && shown.contains("Dining"));
        tile("News");
        // The module screen receives the tile's title as its htmlText extra, which tells which
        // module opened.
        assertEquals("News", app.current().getIntent().getStringExtra(IntentExtras.htmlText));
        assertNotEquals(HomeScreen.class, app.current().getClass());
    }

    @Test
    public void numberedModulesWithoutTheirOwnArtShowOnHome() throws Exception {
        // the last RSS feed module the config is read for and a web module past the sample's four
        app = serve(c -> c.replace("RSSFeedModule1<", "RSSFeedModule15<").replace("WebModule2<", "WebModule12<"));
        AppState.dashboardItems.clear();  // as a new process starts: the home tiles are built from this config
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        tile("Campus Blog");
        assertEquals("Campus Blog", app.current().getIntent().getStringExtra(IntentExtras.htmlText));
        app.back();
        // Campus Store is the renumbered web module, so it must open a WebScreen.
        tile("Campus Store");
        assertEquals("WebScreen", app.current().getClass().getSimpleName());
    }

    @Test
    public void listLayoutShowsTheModulesAsRows() throws Exception {
        app = serve(c -> layout(c, "ListLayout")).launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        ListView rows = (ListView) app.find(R.id.home_list_id);
        // The null check sits inside the assertion, so a missing list fails with the shown text
        // instead of a NullPointerException.
        assertTrue(app.text(), rows != null && rows.getAdapter().getCount() > 5 && app.text().contains("Directory"));
        app.click("Directory");
        assertEquals("Directory", app.current().getIntent().getStringExtra(IntentExtras.htmlText));
    }

    @Test
    public void sidebarLayoutOpensTheSideBar() throws Exception {
        app = serve(c -> layout(c, "SidebarLayout")).launch();
        assertTrue(app.current().getClass().getName(), app.current() instanceof SideBarActivity);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOpensTheTabletSideBar() throws Exception {
        // No layout edit: the xlarge-land qualifier alone selects the tablet side bar.
        app = serve(c -> c).launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @Test
    public void unreachableConfigShowsTheError() throws Exception {
        Path data = data(c -> c);
        // With config.xml deleted the config cannot be loaded; the app shows the error dialog, and
        // closing it leaves no activity.
        Files.delete(data.resolve("config.xml"));
        app = serve(data).launch();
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
        // The $ is escaped in both the pattern and the replacement, since replaceFirst treats it
        // as special in each.
        Files.writeString(data.resolve("config.xml"), Files.readString(data.resolve("institutions.xml"))
                .replaceFirst("\\$BASE/config.xml", "\\$BASE/home.xml"));
        app = serve(data).launch();
        assertEquals(InstitutionsScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Sample College") && app.text().contains("Closed Campus"));

        ((EditText) app.find(R.id.institutions_search_id)).setText("college");
        // Idling lets the search filter run before the list is read again; "college" keeps Sample
        // College and drops Closed Campus.
        app.idle();
        assertTrue(app.text(), app.text().contains("Sample College") && !app.text().contains("Closed Campus"));

        ((EditText) app.find(R.id.institutions_search_id)).setText("");
        // Clearing the search brings back the full list, and choosing an institution asks for
        // confirmation before loading its config.
        app.idle().click("Sample University");
        assertNotNull(app.dialog());
        app.click(RuntimeEnvironment.getApplication().getString(R.string.yes));
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @Test
    public void privateModuleAsksForLoginAndOpensAfterIt() throws Exception {
        app = serve(c -> c).launch();
        tile("Courses");
        assertEquals(LoginScreen.class, app.current().getClass());

        login("student", "wrong");
        // a refused login (401) shows the login config's help
        assertTrue(app.text(), app.text().contains("Use your campus user name and password"));
        // Dismissing the help leaves LoginScreen on top for another try.
        app.click(context().getString(R.string.ok));
        assertEquals(LoginScreen.class, app.current().getClass());

        login("student", "campus123");
        assertEquals("CoursesScreen", app.current().getClass().getSimpleName());
        // stored encrypted
        assertNotEquals("campus123", PreferenceStore.getInstance().getString(IntentExtras.authPassword));
        // decryptCredential reads the stored preference back through the app's own decryption.
        assertEquals("campus123", LoginTask.decryptCredential(IntentExtras.authPassword));
        assertEquals("student", AuthProvider.getInstance().getUsername());
    }

    @Test
    public void logoutEndsTheSessionSoPrivateModulesAskAgain() throws Exception {
        // an institution without a header logo: home's overflow menu offers Logout once signed in
        app = serve(c -> c.replace("<key>uselogo</key><string>true</string>", "<key>uselogo</key><string></string>")).launch();
        // Signs in through a private tile, then goes back so the overflow menu belongs to
        // HomeScreen.
        tile("Courses");
        login("student", "campus123");
        app.back();
        assertEquals(HomeScreen.class, app.current().getClass());

        overflow("Logout");
        assertTrue(app.text(), app.text().contains(context().getString(R.string.logout_warning_msg)));
        app.click(context().getString(R.string.yes));
        // isBlank accepts a null or empty token, since a cleared session may leave either.
        assertTrue(HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken)));
        tile("Courses");
        assertEquals(LoginScreen.class, app.current().getClass());
    }

    @Test
    public void ssoSignInFollowsTheServersRedirect() throws Exception {
        // A non-empty ssoUrl makes private modules sign in through WebLoginScreen instead of the
        // native login.
        app = serve(c -> c.replace("<key>ssoUrl</key><string></string>", "<key>ssoUrl</key><string>campus</string>")).launch();
        tile("Courses");
        assertEquals(WebLoginScreen.class, app.current().getClass());
        // the login page the server redirected to; the web view (a stand-in under Robolectric) is
        // played here: the form is sent, and the page the server redirects to is loaded
        WebView web = (WebView) app.find(R.id.web_id);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/sso/login?session="));
        // The session is everything after "session=" (8 characters): for
        // ".../sso/login?session=abc" it gives "abc", assuming session is the last parameter.
        String session = page.substring(page.indexOf("session=") + 8);
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("session=" + session + "&username=student&password=campus123").getBytes());
        assertEquals(302, post.getResponseCode());
        // Finishes the login page's load for the web view's client before the redirect target is
        // loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(post.getHeaderField("Location"));
        // Idling lets the app handle the loaded redirect target; the session should then be
        // stored, encrypted, as the auth name, and ssoComplete set.
        app.idle();

        assertEquals(HomeScreen.class, app.current().getClass());
        assertEquals(session, LoginTask.decryptCredential(IntentExtras.authName));
        assertTrue(Constants.ssoComplete);
    }

    @Test
    public void ratingPromptShowsOnTheThirdLaunchOfADayAndCountsAgainTheNextDay() throws Exception {
        // Served without launching, so canShowPrompts, which noPrompts turned off, can be set
        // before the first launch.
        app = serve(c -> c);
        // installed long ago: the first launch of the day counts one, the third asks for a rating
        AppState.canShowPrompts = true;
        app.launch().back();
        app.launch().back();
        // Two launches, each closed with back, on the same day give a count of 2; the third launch
        // shows the rating prompt over HomeScreen.
        assertEquals(2, AppRater.getLaunchCount());
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        // The prompt text is the string resource with the app name substituted for {0}.
        assertTrue(app.text(), app.text().contains(context().getString(R.string.ask_for_love_the_app).replace("{0}", context().getString(R.string.app_name))));
        app.back();
        // A stored launch date in the past makes the next launch the first of a new day, so the
        // count starts again at 1.
        PreferenceStore.getInstance().put("launch_date", "20000101");
        app.launch();
        assertEquals(1, AppRater.getLaunchCount());
    }

    @Test
    public void sharePromptOffersEmailOnItsTenthLaunchOfTheDay() throws Exception {
        app = serve(c -> c);
        PreferenceStore.getInstance().put("launch_date", DateFormatter.getToday());
        PreferenceStore.getInstance().put("show_tell_to_friend", "true");
        PreferenceStore.getInstance().put("tell_to_friend_launch_dur", "10");
        // With today's date stored, a duration of 10 and a count of 9, this launch is the tenth of
        // the day, the one that shows the share prompt.
        PreferenceStore.getInstance().put("tell_to_friend_launch_count", "9");
        AppState.canShowPrompts = true;
        app.launch();
        assertTrue(app.text(), app.text().contains("tell your friends about the Sample University app"));
        app.click(context().getString(R.string.yes)).click(context().getString(R.string.email));
        // The last intent the app started must be a chooser wrapping an ACTION_SEND.
        Intent chooser = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void buyBooksAlertShowsInTheFirstDaysOfTheTerm() throws Exception {
        // the term began 3 days ago at the one campus that has it; the alert range is 14 days
        app = serve(c -> c.replaceFirst("\\$MDY\\{-100\\}", "\\$MDY{-3}").replaceFirst("(North Campus</string>\\s*<key>bookstoreMemberId</key><string>2002</string>\\s*<key>termId</key><string>)2272", "$19999"));
        // Credentials stored before the launch make the app start already signed in.
        LoginTask.storeCredential(context(), IntentExtras.authName, "student");
        LoginTask.storeCredential(context(), IntentExtras.authPassword, "campus123");
        PreferenceStore.getInstance().put("current_bookstore_term", "2272");
        PreferenceStore.getInstance().put("current_bookstore_term_desc", "Fall");
        AppState.canShowPrompts = true;
        // the first start learns the modules (courses among them); the alert shows on the next
        app.launch().back();
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains(context().getString(R.string.buybooks_alert_msg)));
    }

    @Test
    public void releaseNoteShowsOnceAfterAnUpgrade() throws Exception {
        app = serve(c -> c);
        // A stored version older than the installed one makes the start show the release note
        // once; cancelling goes home and stores the current version name.
        DateFormatter.setAppVersion("0.9");
        app.launch();
        assertEquals(ReleaseNoteActivity.class, app.current().getClass());
        app.click(R.id.btnCancel);
        assertEquals(HomeScreen.class, app.current().getClass());
        assertEquals(DateFormatter.getVersionName(context()), DateFormatter.getAppVersion());
    }

    @Test
    public void firstStartShowsTheNotificationTutorialWhichOpensTheSettings() throws Exception {
        // Uses the unedited data directly rather than serve, so the tutorial version is not preset
        // to 1.0 and the tutorial shows.
        app = AppDriver.serve(ContentServer.defaultDataDir());
        AppState.canShowTutorial = true;
        app.launch();
        assertEquals(NotificationTutorialEntryActivity.class, app.current().getClass());
        app.click(R.id.notification_action_container_id);
        assertEquals("NotificationManagementScreen", app.current().getClass().getSimpleName());
        // Opening the settings from the tutorial records version 1.0, so later starts skip it.
        assertEquals("1.0", DateFormatter.getNotificationTutorialVersion());
    }

    // the server with data, for a user past the notification tutorial
    private AppDriver serve(Path data) throws Exception {
        app = AppDriver.serve(data);
        DateFormatter.setNotificationTutorialVersion("1.0");
        return app;
    }

    private AppDriver serve(UnaryOperator<String> edit) throws Exception {
        return serve(data(edit));
    }

    private static Application context() {
        // Robolectric's application, used for string resources and to find the latest popup
        // window.
        return RuntimeEnvironment.getApplication();
    }

    private void login(String user, String password) {
        ((EditText) app.find(R.id.login_text_user_id)).setText(user);
        ((EditText) app.find(R.id.login_text_password_id)).setText(password);
        // Only clicks; the caller checks whether the login went through.
        app.click(R.id.login_yes_button_id);
    }

    // the app counts launches per day from the day it was installed or updated
    // taps the home tile of that module (found by the item it holds: a tile the pager has just
    // made may not be laid out, so not drawn, yet)
    private void tile(String title) {
        // Depth-first search with a stack: children are pushed in index order, so each group's
        // last child is visited first.
        Deque<View> views = new ArrayDeque<>(Collections.singleton(app.current().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            // isShown needs every ancestor visible, so a matching tile on a page that is not
            // showing is skipped.
            if (v.getTag() instanceof DashboardItem && title.equals(((DashboardItem) v.getTag()).title) && v.isShown()) {
                v.performClick();
                app.idle();
                return;
            }
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no tile " + title + " in:\n" + app.text());
    }

    // taps the item of the top screen's overflow menu (a popup window) that has that label
    private void overflow(String label) {
        app.click(R.id.header_overflow_view_id);
        // The popup opened by the overflow click is the latest one; its rows are built through the
        // adapter's getView rather than read from the screen, and each is matched by its tag, the
        // label, not by its text.
        ListView items = shadowOf(context()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (label.equals(row.getTag())) {
                row.performClick();
                app.idle();
                return;
            }
        }
        // Reached only when no row's tag equals the label.
        throw new AssertionError("no " + label + " in the overflow menu");
    }
}
