package feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideoScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideosNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** News, sports, videos and the RSS feed modules on a phone, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedsPhoneTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newsShowsATabPerFeedGroupedByDateAndOpensAnItem() {
        Jobs16.open(app, "News");
        assertEquals(NewsScreen.class, app.current().getClass());
        String shown = app.text();
        for (String tab : new String[] {"Campus News", "Research", "Twitter"}) assertTrue(shown, shown.contains(tab));

        List<String> rows = Jobs16.rows(app.window());
        // newest first, grouped by day; the 400-day-old item is outside the 30-day window
        assertEquals("# Today", rows.get(0));
        assertTrue(rows.toString(), rows.get(1).startsWith("Library extends hours for finals"));
        assertTrue(rows.toString(), rows.indexOf("# Yesterday") < rowOf(rows, "Student art show"));
        assertTrue(rows.toString(), rowOf(rows, "Student art show") < rowOf(rows, "Campus shuttle route changes"));
        assertEquals(-1, rowOf(rows, "Last year's commencement"));

        Jobs16.open(app, "Library extends hours for finals");
        assertEquals(WebScreenNew.class, app.current().getClass());
        assertTrue(app.current().getIntent().getExtras().toString().contains("item=library-extends-hours-for-finals"));
    }

    @Test
    public void newsTwitterTabShowsTheTimeline() {
        Jobs16.open(app, "News");
        Jobs16.open(app, "Twitter");
        List<String> all = new ArrayList<>();
        for (ExpandableListView list : Jobs16.all(app.window(), ExpandableListView.class, new ArrayList<>())) all.addAll(Jobs16.rows(list));
        assertTrue(all.toString(), rowOf(all, "Library hours extended for finals week!") >= 0);
        assertTrue(all.toString(), rowOf(all, "Welcome back, students!") >= 0);
        assertEquals("another account's tweet", -1, rowOf(all, "Hawks win the home opener 2-1!"));
    }

    @Test
    public void sportsAndVideosListTheirFeedsAndAVideoPlaysFullScreen() {
        Jobs16.open(app, "Athletics");
        assertEquals(SportsNewsScreen.class, app.current().getClass());
        List<String> rows = Jobs16.rows(app.window());
        assertTrue(rows.toString(), rows.get(1).startsWith("Hawks win home opener"));
        assertTrue(rows.toString(), rowOf(rows, "Swim team breaks record") > 0);
        app.back();

        Jobs16.open(app, "Videos");
        assertEquals(VideosNewsScreen.class, app.current().getClass());
        assertTrue(Jobs16.rows(app.window()).toString(), rowOf(Jobs16.rows(app.window()), "Welcome from the president") > 0);
        Jobs16.open(app, "Campus tour");
        assertEquals(WebScreenNew.class, app.current().getClass());

        // the page's player asks for full screen: the video plays in VideoScreen
        WebView web = Jobs16.first(app.window(), WebView.class);
        FrameLayout player = new FrameLayout(app.current());
        VideoView video = new VideoView(app.current());
        player.addView(video);
        boolean[] hidden = {false};
        shadowOf(web).getWebChromeClient().onShowCustomView(player, () -> hidden[0] = true);
        app.idle();
        assertEquals(VideoScreen.class, app.current().getClass());
        assertNotNull(app.current().findViewById(video.getId()));
        app.back();
        assertTrue("the page is told the video closed", hidden[0]);
    }

    @Test
    public void rssFeedModuleOpensItsFeeds() {
        Jobs16.open(app, "Campus Blog");
        assertEquals(RssFeedScreen.class, app.current().getClass());
        List<String> rows = Jobs16.rows(app.window());
        assertTrue(rows.toString(), rowOf(rows, "Five study spots you missed") > 0);
        assertTrue(rows.toString(), rowOf(rows, "How to pick your classes") > rowOf(rows, "Five study spots you missed"));
        Jobs16.open(app, "Five study spots you missed");
        assertEquals(WebScreenNew.class, app.current().getClass());
    }

    static int rowOf(List<String> rows, String start) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(start)) return i;
        return -1;
    }

    static Intent last(AppDriver app) {
        return app.started().get(app.started().size() - 1);
    }
}
