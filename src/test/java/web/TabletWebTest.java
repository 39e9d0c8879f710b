/*
 * Runs the tablet's web screens under Robolectric on an extra-large landscape configuration, with
 * PostingWebView standing in for every WebView so each test can read what a page loaded, posted or
 * registered. Each test starts a local content server through AppDriver, launches into
 * TabletSideBarActivity and taps side bar rows, then checks the screen class, the WebView's URL or
 * posted form, and any intents started. Tests that need other data stop the first server and serve
 * an edited copy in the temporary folder before launching. Static AppState fields are set in setUp
 * and reset in tearDown because they outlive each test's activities.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideoScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebLoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebJsInterface;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletNewsWebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSmallWebViewScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import settings.SettingsDriver;
import server.ContentServer;
import start.AppDriver;

/** The tablet web screens, from the tablet's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = PostingWebView.class)
public class TabletWebTest {
    /**
     * Replaced in tests that serve edited data, so tearDown always stops whichever server is
     * current.
     */
    private AppDriver app;
    /**
     * Gives each test an empty directory for its edited copy of the sample data, deleted after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Serves the sample data; a test needing other data must stop this server before serving
        // its own.
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        // With prompts and the tutorial off, nothing else opens first and launch() can expect the
        // side bar as the current screen.
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    private void launch() {
        app.launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    /**
     * The campus picked in Maps and the bookstore campus list are static, so they are cleared here
     * or the next test would start with them.
     */
    @After
    public void tearDown() {
        app.stop();
        AppState.selectedCampus = null;
        AppState.bookstoreCampuses.clear();
    }

    /** The module's screen the side bar shows inside. */
    private Activity inside() {
        // Module screens run inside the side bar's LocalActivityManager, so this returns the
        // hosted activity. It throws ClassCastException if the current screen is not a
        // SideBarActivity.
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void aWebModuleFromTheSideBarOpensItsPageWithTheBridge() {
        launch();
        // its row is below the shown part of the side bar: scrolled to first
        ExpandableListView list = app.current().findViewById(R.id.sidebar_expandable_list);
        // Checks every group and child; each match is selected with its group expanded, and the
        // idle() after it lets the list lay out the row so sideBarItem can tap it.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
                if ("Library".equals(((SideBarItem) list.getExpandableListAdapter().getChild(g, c)).name)) list.setSelectedChild(g, c, true);
        app.idle();
        SettingsDriver.sideBarItem(app, "Library");
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        Activity module = inside();
        assertEquals(WebScreen.class, module.getClass());
        // Shadow.extract returns the PostingWebView shadow because the class-level @Config
        // registers it for WebView.
        PostingWebView web = Shadow.extract(module.findViewById(R.id.web_id));
        assertEquals(WebModulesTest.BASE + "library.html", web.getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name "CG".
        assertTrue(web.getJavascriptInterface("CG") instanceof WebJsInterface);
    }

    /** Starts the app, taps Courses in the side bar and signs in as it asks. */
    private void openCourses(String user) {
        launch();
        SettingsDriver.sideBarItem(app, "Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText(user);
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        // Courses asks for a sign-in first, and only after it does the courses screen open inside
        // the side bar.
        app.click(R.id.login_yes_button_id);
        assertEquals(TabletCoursesScreen.class, inside().getClass());
    }

    /** Opens Courses and buys the books of the first course at Main Campus. */
    private PostingWebView buyBooks() {
        openCourses("student2");
        app.click("Buy Books");
        // The row is found by its text; its parent is the campus list, and the row is picked with
        // an item click at its position so the list's item listener runs.
        View campus = app.find("Main Campus");
        ListView list = (ListView) campus.getParent();
        list.performItemClick(campus, list.getPositionForView(campus), 0);
        app.click("OK");
        // The bookstore page opens as its own activity over the side bar, so it is app.current(),
        // not inside().
        assertEquals(TabletSmallWebViewScreen.class, app.current().getClass());
        return Shadow.extract(app.current().findViewById(R.id.news_web_id));
    }

    @Test
    public void buyBooksPostsTheBookstoreFormInTheSmallWebView() {
        PostingWebView web = buyBooks();
        // postUrl on the shadow only records its arguments, so the form is checked without any
        // network request.
        assertEquals("http://localhost:" + AppDriver.PORT + "/bookstore", web.postedUrl);
        // Main Campus's store (member 1001, its own term id F26), the course's section by CRN
        assertEquals("merfnbr=1001&termDir=F26&courseRefId1=10001", new String(web.postedData));
    }

    /**
     * A campus already chosen in Maps skips the campus list, and a store row with dates but no
     * term id is passed over for the next Main Campus row.
     */
    @Test
    public void buyBooksAtTheCampusChosenInMapsSkipsAStoreRowWithDatesButNoTerm() throws Exception {
        // the first store row has term dates but no term id: it sells for no term
        Path data = AppDriver.copyOfSample(folder.getRoot().toPath(), config -> config.replaceFirst("(<key>bookstoreMemberIds</key>\\s*<array>)",
                "$1<dict><key>campusName</key><string>Main Campus</string><key>bookstoreMemberId</key><string>3003</string><key>termStart</key><string>\\$MDY{-100}</string><key>termEnd</key><string>\\$MDY{30}</string></dict>"));
        // Stops the default server before serving the edited copy.
        app.stop();
        app = AppDriver.serve(data);
        openCourses("student2");
        // Choosing a campus in Maps sets AppState.selectedCampus, which tearDown clears.
        app.click("Maps").click("Main Campus");
        assertEquals("Main Campus", AppState.selectedCampus.getName());
        SettingsDriver.sideBarItem(app, "Courses");
        // With a campus already chosen, Buy Books goes straight to the small web view, with no
        // campus list or OK.
        app.click("Buy Books");
        assertEquals(TabletSmallWebViewScreen.class, app.current().getClass());
        PostingWebView web = Shadow.extract(app.current().findViewById(R.id.news_web_id));
        // The posted form still names 1001 and F26, not the inserted row's member id 3003, so the
        // first row was skipped.
        assertEquals("merfnbr=1001&termDir=F26&courseRefId1=10001", new String(web.postedData));
    }

    @Test
    public void fullScreenVideoInTheSmallWebViewOpensTheVideoScreen() {
        PostingWebView web = buyBooks();
        // Any view can stand for the page's full-screen view; the callback passed is null.
        View video = new FrameLayout(app.current());
        web.getWebChromeClient().onShowCustomView(video, null);
        // Lets the VideoScreen start before it is checked.
        app.idle();
        // the page's full-screen view is shown on its own screen
        assertEquals(VideoScreen.class, app.current().getClass());
        // The video view's root is the VideoScreen window's decor view, so the view was added to
        // that screen.
        assertSame(app.current().getWindow().getDecorView(), video.getRootView());
    }

    /**
     * The announcement's link shows only when announcementsbuttonvisible is true and the link is a
     * web address with a domain, so both the config and courses.json are edited first.
     */
    @Test
    public void courseAnnouncementShowsBesideItsTabAndItsLinkOpensTabletNewsWebScreen() throws Exception {
        // the announcement link shows only where the config turns it on
        Path data = AppDriver.copyOfSample(folder.getRoot().toPath(),
                config -> config.replace("<key>announcementsvisible</key>", "<key>announcementsbuttonvisible</key><string>true</string><key>announcementsvisible</key>"));
        Path courses = data.resolve("api/courses.json");
        // and only for a web address with a domain (Patterns.WEB_URL), as the institution's are
        String link = "https://www.sample.edu/about.html?course=bio101";
        // Swaps the sample's $BASE link for one with a domain; Files.readString and writeString
        // need Java 11.
        Files.writeString(courses, Files.readString(courses).replace("$BASE/web/about.html?course=bio101", link));
        app.stop();
        app = AppDriver.serve(data);
        openCourses("student");
        app.click("Announcements");
        app.click("Lab moved to Thursday");
        assertEquals("Lab moved to Thursday", ((TextView) inside().findViewById(R.id.news_detail_title_id)).getText().toString());
        // a tap on the link shown below it
        assertTrue(app.find(app.current().getString(R.string.take_action)).getWidth() > 0);
        app.click(app.current().getString(R.string.take_action));
        assertEquals(TabletNewsWebScreen.class, app.current().getClass());
        assertEquals(link, ((PostingWebView) Shadow.extract(app.current().findViewById(R.id.news_web_id))).getLastLoadedUrl());
        // The left header button closes the news page and returns to the side bar.
        app.click(R.id.header_button_left_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @Test
    public void anSsoWebModuleFromTheSideBarOpensTheSsoSignIn() throws Exception {
        // the sample data with SSO sign-in, and the Campus Store's WebSpec method "sso"
        Path sample = ContentServer.defaultDataDir(), data = folder.getRoot().toPath();
        // Copies every regular file of the sample tree, creating each parent directory under the
        // temporary folder first; the folder starts empty, so Files.copy without REPLACE_EXISTING
        // finds no file to clash with.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path f : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(f)) Files.copy(f, Files.createDirectories(data.resolve(sample.relativize(f).toString()).getParent()).resolve(f.getFileName()));
        }
        Path config = data.resolve("config.xml");
        // Gives ssoUrl the value "campus", then changes the first "GET" method after store.html to
        // "sso"; the lazy [\s\S]*? spans line breaks but stops at the nearest method key.
        Files.writeString(config, Files.readString(config).replace("<key>ssoUrl</key><string></string>", "<key>ssoUrl</key><string>campus</string>")
                .replaceFirst("(store.html</string>[\\s\\S]*?<key>method</key><string>)GET", "$1sso"));
        app.stop();
        app = AppDriver.serve(data);
        // The menu groups are static and would otherwise keep the menu built from the earlier
        // config.
        AppState.menuGroups.clear();  // as a new process starts: the menu is built from this config
        launch();
        SettingsDriver.sideBarItem(app, "Campus Store");
        // the sign-in, hosted in the side bar or over it
        Activity signIn = app.current() instanceof SideBarActivity ? inside() : app.current();
        assertEquals(WebLoginScreen.class, signIn.getClass());
        String page = ((PostingWebView) Shadow.extract(signIn.findViewById(R.id.web_id))).getLastLoadedUrl();
        // The URL is passed as the failure message so a wrong page shows in the report.
        assertTrue(page, page.contains("/sso/login?session="));
    }

    @Test
    public void aPdfLinkInTheSmallWebViewGoesToAPdfViewerAsAPdf() {
        launch();
        // Opens the small web view directly with an intent, so no bookstore flow is needed.
        app.start(new Intent(app.current(), TabletSmallWebViewScreen.class).putExtra(IntentExtras.webUrl, WebModulesTest.BASE + "library.html"));
        WebView view = app.current().findViewById(R.id.news_web_id);
        String pdf = WebModulesTest.BASE + "handbook.pdf";
        ((PostingWebView) Shadow.extract(view)).getWebViewClient().shouldOverrideUrlLoading(view, pdf);
        // idle() lets the viewer intent be sent; the last started intent is the one from the PDF
        // link.
        Intent viewer = app.idle().started().get(app.started().size() - 1);
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf, viewer.getDataString());
    }
}
