package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebJsInterface;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletNewsWebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSmallWebViewScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletVideosWebScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import j11.J11;
import start.AppDriver;

/** The tablet web screens (issue 17), from the tablet's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = PostingWebView.class)
public class TabletWebTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The module's screen the side bar shows inside. */
    private Activity inside() {
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void aWebModuleFromTheSideBarOpensItsPageWithTheBridge() {
        // its row is below the shown part of the side bar: scrolled to first
        ExpandableListView list = app.current().findViewById(R.id.sidebar_expandable_list);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
                if ("Library".equals(((SideBarItem) list.getExpandableListAdapter().getChild(g, c)).name)) list.setSelectedChild(g, c, true);
        app.idle();
        J11.sideBarItem(app, "Library");
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        Activity module = inside();
        assertEquals(WebScreen.class, module.getClass());
        PostingWebView web = Shadow.extract(module.findViewById(R.id.web_id));
        assertEquals(WebModulesTest.BASE + "library.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("CG") instanceof WebJsInterface);
    }

    /** Taps Courses in the side bar, signs in as it asks and buys the books of the first course at Main Campus. */
    private PostingWebView buyBooks() {
        J11.sideBarItem(app, "Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student2");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        assertEquals(TabletCoursesScreen.class, inside().getClass());
        app.click("Buy Books");
        View campus = app.find("Main Campus");
        ListView list = (ListView) campus.getParent();
        list.performItemClick(campus, list.getPositionForView(campus), 0);
        app.click("OK");
        assertEquals(TabletSmallWebViewScreen.class, app.current().getClass());
        return Shadow.extract(app.current().findViewById(R.id.news_web_id));
    }

    @Test
    public void buyBooksPostsTheBookstoreFormInTheSmallWebView() {
        PostingWebView web = buyBooks();
        assertEquals("http://localhost:" + AppDriver.PORT + "/bookstore", web.postedUrl);
        // Main Campus's store (member 1001, its own term id F26), the course's section by CRN
        assertEquals("merfnbr=1001&termDir=F26&courseRefId1=10001", new String(web.postedData));
    }

    @Test
    public void fullScreenVideoInTheSmallWebViewOpensTabletVideosWebScreen() {
        // the video last chosen in the Videos module
        J11.sideBarItem(app, "Videos");
        app.click("Campus tour");
        app.back();
        PostingWebView web = buyBooks();
        web.getWebChromeClient().onShowCustomView(new View(app.current()), null);
        app.idle();
        assertEquals(TabletVideosWebScreen.class, app.current().getClass());
        // it shows the chosen video's description
        PostingWebView video = Shadow.extract(app.current().findViewById(R.id.news_web_id));
        assertEquals("<font color=\"#616161\">A five-minute walk around campus.</font>", video.getLastLoadDataWithBaseURL().data);
    }

    /**
     * A course announcement's link, opened as the course details open it (the intent
     * TabletCoursesDetailsFragment builds; under Robolectric its list rows do not reach the details pane).
     */
    @Test
    public void courseAnnouncementLinkOpensTabletNewsWebScreen() {
        String link = "http://localhost:" + AppDriver.PORT + "/web/about.html?course=bio101";
        app.start(new Intent(app.current(), TabletNewsWebScreen.class).putExtra(IntentExtras.bannerTitle, "Detail")
                .putExtra(IntentExtras.webUrl, link).putExtra(IntentExtras.classDisplayDetails, 0)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals(TabletNewsWebScreen.class, app.current().getClass());
        assertEquals(link, ((PostingWebView) Shadow.extract(app.current().findViewById(R.id.news_web_id))).getLastLoadedUrl());
        app.click(R.id.header_button_left_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }
}
