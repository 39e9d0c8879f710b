/*
 * Drives the news, sports, videos and RSS feed modules through an AppDriver, reading list rows
 * with FeedsDriver and checking their order and content. setUp picks the served data by test name,
 * so a test ending in OldestFirst gets a copy whose feeds list oldest first. Rows come back as "#
 * "-prefixed day headers, each followed by its items, and the rowOf helpers find a row by its
 * leading text. The last helper returns the newest started intent, which the events and admissions
 * tests also use.
 */
package feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideosNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** News, sports, videos and the RSS feed modules on a phone, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedsPhoneTest {
    /**
     * Reassigned by the test that serves edited data, so tearDown stops the one last served.
     */
    private AppDriver app;
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * setUp reads the running test's method name to choose its data.
     */
    @Rule public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        // the ...OldestFirst tests run on sample data whose feed modules are set to list oldest first
        app = test.getMethodName().endsWith("OldestFirst") ? AppDriver.serve(FeedsDriver.oldestFirst(folder.getRoot().toPath())) : AppDriver.serve();
        // a user past the first-run tutorial and start-up prompts
        AppState.canShowTutorial = false;
        AppState.canShowPrompts = false;
        app.launch();
        // Every test assumes it starts on the home screen.
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newsShowsATabPerFeedGroupedByDateAndOpensAnItem() {
        FeedsDriver.open(app, "News");
        assertEquals(NewsScreen.class, app.current().getClass());
        String shown = app.text();
        // Each of the three feed tabs must be shown.
        for (String tab : new String[] {"Campus News", "Research", "Twitter"}) assertTrue(shown, shown.contains(tab));

        List<String> rows = FeedsDriver.rows(app.window());
        // newest first, grouped by day; the 400-day-old item is outside the 30-day window
        assertTrue(rows.toString(), rows.get(0).startsWith("# "));
        assertTrue(rows.toString(), rows.get(1).startsWith("Library extends hours for finals"));
        // The second header, searched from index 2, falls after the first item and before the art
        // show, so the art show sits in a later day group.
        assertTrue(rows.toString(), rowOf(rows, "# ", 2) > 1 && rowOf(rows, "# ", 2) < rowOf(rows, "Student art show"));
        assertTrue(rows.toString(), rowOf(rows, "Student art show") < rowOf(rows, "Campus shuttle route changes"));
        assertEquals(-1, rowOf(rows, "Last year's commencement"));

        FeedsDriver.open(app, "Library extends hours for finals");
        assertEquals(WebScreenNew.class, app.current().getClass());
        // The tapped item is identified by the item key in the web screen's intent extras.
        assertTrue(app.current().getIntent().getExtras().toString().contains("item=library-extends-hours-for-finals"));
    }

    @Test
    public void newsTwitterTabShowsTheTimeline() {
        FeedsDriver.open(app, "News");
        FeedsDriver.open(app, "Twitter");
        List<String> tweets = new ArrayList<>();
        // When several lists are found, the tweets come from the last one whose rows hold the
        // library tweet.
        for (ExpandableListView list : FeedsDriver.all(app.window(), ExpandableListView.class, new ArrayList<>()))
            if (rowOf(FeedsDriver.rows((View) list), "Library hours extended for finals week!") >= 0) tweets = FeedsDriver.rows((View) list);
        // the account's statuses, newest first, grouped by the day they were posted
        assertTrue(tweets.toString(), tweets.get(0).startsWith("# "));
        assertTrue(tweets.toString(), rowOf(tweets, "Library hours extended for finals week!") < rowOf(tweets, "Snow day"));
        int older = rowOf(tweets, "Welcome back, students!");
        // rowOf from the Snow day row finds the first header after it, so the welcome tweet must
        // be in a later day group.
        assertTrue(tweets.toString(), older > rowOf(tweets, "# ", rowOf(tweets, "Snow day")));
        assertEquals("another account's tweet", -1, rowOf(tweets, "Hawks win the home opener 2-1!"));
    }

    @Test
    public void sportsAndVideosListTheirFeedsAndAVideoPlaysFullScreen() {
        FeedsDriver.open(app, "Athletics");
        assertEquals(SportsNewsScreen.class, app.current().getClass());
        List<String> rows = FeedsDriver.rows(app.window());
        // Row 1 is the first item under the first header.
        assertTrue(rows.toString(), rows.get(1).startsWith("Hawks win home opener"));
        assertTrue(rows.toString(), rowOf(rows, "Swim team breaks record") > 0);
        // Returns to the home screen so the videos module can be opened from it.
        app.back();

        FeedsDriver.open(app, "Videos");
        assertEquals(VideosNewsScreen.class, app.current().getClass());
        assertTrue(FeedsDriver.rows(app.window()).toString(), rowOf(FeedsDriver.rows(app.window()), "Welcome from the president") > 0);
        FeedsDriver.open(app, "Campus tour");
        assertEquals(WebScreenNew.class, app.current().getClass());

        // the page's player asks for full screen: the video plays over the page
        WebView web = FeedsDriver.first(app.window(), WebView.class);
        // A frame with a video view stands for what a page's player hands over when it asks for
        // full screen.
        FrameLayout player = new FrameLayout(app.current());
        player.addView(new VideoView(app.current()));
        // Calls the WebChromeClient the app set on the page directly, with a callback that does
        // nothing.
        shadowOf(web).getWebChromeClient().onShowCustomView(player, () -> { });
        app.idle();
        assertEquals(View.VISIBLE, ((View) player.getParent()).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void sportsShowsOneListAfterARotation() {
        FeedsDriver.open(app, "Athletics");
        Intent sports = app.current().getIntent();
        Bundle state = new Bundle();
        // Building, saving and rebuilding from the saved bundle is what a rotation does to the
        // activity.
        Robolectric.buildActivity(SportsNewsScreen.class, sports).setup().saveInstanceState(state);
        SportsNewsScreen rotated = Robolectric.buildActivity(SportsNewsScreen.class, sports).setup(state).get();
        app.idle();
        // Exactly one fragment with this tag means the restored one was not duplicated by a second
        // add.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> "SportsScreenFragment".equals(f.getTag())).count());
    }

    @Test
    public void rssFeedModuleOpensItsFeeds() {
        FeedsDriver.open(app, "Campus Blog");
        assertEquals(RssFeedScreen.class, app.current().getClass());
        List<String> rows = FeedsDriver.rows(app.window());
        // both of yesterday, newest first
        assertTrue(rows.toString(), rowOf(rows, "Five study spots you missed") > 0);
        // The entry is exactly one row after the study spots entry, so the two are adjacent with
        // the study spots entry first.
        assertEquals(rows.toString(), rowOf(rows, "Five study spots you missed") + 1, rowOf(rows, "How to pick your classes"));
        FeedsDriver.open(app, "Five study spots you missed");
        assertEquals(WebScreenNew.class, app.current().getClass());
    }

    @Test
    public void rssFeedListsOldestFirst() {
        AppState.feedCache.clear();  // a new user's app holds no feed of an earlier test
        FeedsDriver.open(app, "Campus Blog");
        List<String> rows = FeedsDriver.rows(app.window());
        // The order is the reverse of the newest-first test.
        assertEquals(rows.toString(), rowOf(rows, "How to pick your classes") + 1, rowOf(rows, "Five study spots you missed"));
    }

    @Test
    public void rssFeedListsAnEntryDatedLaterToday() throws Exception {
        app.stop();  // serve a copy of the sample whose blog has an entry dated a few hours ahead
        Path data = AppDriver.copyOfSample(folder.getRoot().toPath()), blog = data.resolve("feeds/blog.rss");
        // Swaps the placeholder in the blog copy before it is served, so the launched app reads
        // the edited feed.
        Files.writeString(blog, Files.readString(blog).replace("$RFC{-1}", "$RFC{0.2}"));
        app = AppDriver.serve(data);
        app.launch();
        FeedsDriver.open(app, "Campus Blog");
        List<String> rows = FeedsDriver.rows(app.window());
        // An entry dated ahead of now must still be listed.
        assertTrue(rows.toString(), rowOf(rows, "Five study spots you missed") > 0);
    }

    static int rowOf(List<String> rows, String start) {
        // Searches from the first row.
        return rowOf(rows, start, 0);
    }

    static int rowOf(List<String> rows, String start, int from) {
        // A negative from is treated as 0; the result is -1 when no row starts with start.
        for (int i = Math.max(from, 0); i < rows.size(); i++) if (rows.get(i).startsWith(start)) return i;
        return -1;
    }

    static Intent last(AppDriver app) {
        // Expects at least one intent to have been started; with none, the index is -1 and get
        // throws.
        return app.started().get(app.started().size() - 1);
    }
}
