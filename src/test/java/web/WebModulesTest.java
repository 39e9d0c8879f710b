/*
 * Runs Robolectric tests of the phone's web modules with PostingWebView as the WebView shadow.
 * setUp serves the sample data and launches to HomeScreen; tile() pages through the home grid and
 * taps a title, and web() reads the WebView shadow of the current screen. Each test then checks
 * the opened screen class, the loaded URL, whether the "CG" bridge is registered, or the
 * ACTION_VIEW intent sent to an outside browser. BASE is package-private so TabletWebTest uses the
 * same page addresses.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BursalScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.D2LWebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.LoginScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebAppBridge;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebJsInterface;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import start.AppDriver;

/** The web modules on a phone: each home tile opens its page as its config says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class WebModulesTest {
    static final String BASE = "http://localhost:" + AppDriver.PORT + "/web/";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        // Prompts and the tutorial are off so the launch lands on HomeScreen, as the next line
        // asserts.
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the home tile with this title, paging through the home grid to it. */
    static void tile(AppDriver app, String title) {
        ViewPager pager = (ViewPager) app.find(R.id.home_pager_id);
        // Stops as soon as the title is found or every page has been tried. For a title on page 2
        // of 3, pages 0, 1 and 2 are shown in turn, and the check before the fourth pass finds it.
        for (int page = 0; app.find(title) == null && page < pager.getAdapter().getCount(); page++) {
            // Jumps without smooth scrolling, and idle() lets the new page's tiles be built before
            // the next search.
            pager.setCurrentItem(page, false);
            app.idle();
        }
        app.click(title);
    }

    /**
     * Only screens whose WebView has the id web_id work here; the small web views use news_web_id.
     */
    static PostingWebView web(AppDriver app) {
        return Shadow.extract(app.current().findViewById(R.id.web_id));
    }

    @Test
    public void webModulesOpenTheirPagesWithTheBridgeOrInTheBrowser() {
        // mobile ready: the page gets the app's JavaScript bridge "CG"
        tile(app, "Library");
        assertEquals(WebScreen.class, app.current().getClass());
        assertEquals(BASE + "library.html", web(app).getLastLoadedUrl());
        assertTrue(web(app).getJavascriptInterface("CG") instanceof WebJsInterface);
        // Returns to HomeScreen so the next tile can be found.
        app.back();

        tile(app, "Orientation");
        assertEquals(WebScreen.class, app.current().getClass());
        assertEquals(BASE + "orientation.html", web(app).getLastLoadedUrl());
        assertTrue(web(app).getJavascriptInterface("CG") instanceof WebJsInterface);
        app.back();

        // not mobile ready: no bridge, and the header offers the outside browser
        tile(app, "Campus Store");
        assertEquals(BASE + "store.html", web(app).getLastLoadedUrl());
        // A page that is not mobile ready gets no "CG" bridge.
        assertNull(web(app).getJavascriptInterface("CG"));
        app.click(R.id.header_button_right_id);
        // The intent started last is the one from the header's browser button.
        Intent browser = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BASE + "store.html", browser.getDataString());
        app.back();

        // openInNativeBrowser: straight to the outside browser
        tile(app, "Tickets");
        // Tickets opens no screen of its own, so home stays current and only the browser intent is
        // sent.
        assertEquals(HomeScreen.class, app.current().getClass());
        browser = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BASE + "tickets.html", browser.getDataString());
    }

    @Test
    public void aNewsItemLinkOpensInWebScreenNew() {
        tile(app, "News");
        app.click("Library extends hours for finals");
        assertEquals(WebScreenNew.class, app.current().getClass());
        String link = BASE + "about.html?item=library-extends-hours-for-finals";
        assertEquals(link, web(app).getLastLoadedUrl());
        app.click(R.id.header_browser_view_id);
        Intent browser = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void aPdfOpensInTheViewerPage() {
        tile(app, "Student Handbook");
        assertEquals(WebScreen.class, app.current().getClass());
        assertEquals(BASE + "handbook.pdf", web(app).getLastLoadedUrl());
        // the WebView tells its client the PDF has loaded
        web(app).getWebViewClient().onPageFinished((WebView) app.current().findViewById(R.id.web_id), BASE + "handbook.pdf");
        // The PDF URL is percent-encoded as the viewer's url parameter (":" as %3A, "/" as %2F)
        // with embedded=true added.
        assertEquals("http://docs.google.com/viewer?url=" + "http%3A%2F%2Flocalhost%3A" + AppDriver.PORT + "%2Fweb%2Fhandbook.pdf&embedded=true",
                web(app).getLastLoadedUrl());
    }

    @Test
    public void webModule110OpensTheD2LScreen() {
        tile(app, "Brightspace");
        assertEquals(D2LWebScreen.class, app.current().getClass());
        assertEquals(BASE + "d2l.html", web(app).getLastLoadedUrl());
        // the site's log-out page ends the session and closes the screen
        D2LWebScreen d2l = (D2LWebScreen) app.current();
        // A finished load of the logout URL ends the session and finishes the screen.
        web(app).getWebViewClient().onPageFinished((WebView) d2l.findViewById(R.id.web_id), BASE + "d2l.html?logout=1");
        app.idle();
        assertTrue(d2l.isFinishing());
        // and home asks for a sign-in before it reopens the module
        assertEquals(LoginScreen.class, app.current().getClass());
    }

    @Test
    public void bursarOpensItsPageWithItsParametersAfterSignIn() {
        tile(app, "Bursar");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertEquals(BursalScreen.class, app.current().getClass());
        // Each parameter value is percent-encoded: the pay URL's ":" and "/", "@" as %40 and a
        // space as %20.
        assertEquals(BASE + "bursar.html?pay=http%3A%2F%2Flocalhost%3A" + AppDriver.PORT + "%2Fweb%2Fpay.html"
                + "&email=bursar%40sample.edu&subject=Account%20question", web(app).getLastLoadedUrl());
        // Only loadUrl was used; no loadData call put a title over the page.
        assertNull("the title is not loaded over the page", web(app).getLastLoadData());
        // the page reads its module's config, with the payment option, through the bridge
        String config = ((WebAppBridge) web(app).getJavascriptInterface("CG")).getModuleConfig("BursarModule");
        assertTrue(config, config.contains("\"displayPaymentOption\":\"true\""));
    }
}
