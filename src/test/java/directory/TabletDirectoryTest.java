/*
 * Runs the directory and important numbers under an xlarge landscape configuration, where the side
 * bar hosts each module's tablet screen with list and detail side by side. Each test opens its
 * module through SettingsDriver.sideBarItem after DirectoryTest.launch and reaches the hosted
 * screen through inside(), since its views are looked up there rather than in the side bar. setUp
 * reuses DirectoryTest.reset and makes the package manager report telephony. The helpers mirror
 * the phone's but search the hosted activity, and chooseScope opens the filter menu itself. The
 * rotation test rebuilds the tablet directory screen from saved state and counts its list
 * fragments.
 */
package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCourseMapDialog;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import settings.SettingsDriver;
import start.AppDriver;

/**
 * The directory and important numbers on a tablet, from the app's start: the side bar's item hosts the
 * tablet screen inside the side bar, list and detail side by side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDirectoryTest {
    /**
     * A new driver per test, stopped in tearDown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // Clears the same statics as the phone tests, so contacts or a scope left by them do not
        // leak in.
        DirectoryTest.reset();
        // The device reports telephony, so the call and text buttons below run on a device that
        // can place calls.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void searchWithTheProfileBesideTheList() throws Exception {
        open("Directory");
        assertEquals(TabletDirectoryScreen.class, inside().getClass());
        // the first person found is shown beside the list
        assertTrue(app.text(), app.text().contains("Alex works in Biology."));
        // Each label must reach a contrast ratio of at least 4.5; the resource entry name in the
        // message shows which one failed.
        for (int label : new int[] {R.id.allcontacts_action_text_id, R.id.mycontacts_action_text_id, R.id.text_contact_id})
            assertTrue(inside().getResources().getResourceEntryName(label) + " readable", AppDriver.contrast(inside().findViewById(label)) >= 4.5);

        search("morgan");
        assertTrue(app.text(), app.text().contains("Dana Morgan") && app.text().contains("Jordan Morgan"));
        // Choosing Students narrows the shown list to one of the two matches.
        chooseScope("Students");
        assertTrue(app.text(), app.text().contains("Jordan Morgan") && !app.text().contains("Dana Morgan"));
        // Back to Everyone so the next search is not limited to students.
        chooseScope("Everyone");

        search("grant");
        String shown = app.text();
        for (String s : new String[] {"Lee Grant", "Associate Professor", "History", "555-0302", "lgrant@sample.edu", "Ronald Library 402"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // The earlier result is gone, so the list and the profile beside it were replaced by the
        // new search.
        assertTrue(shown, !shown.contains("Dana Morgan"));
        // the address row is labelled with the address's type
        assertEquals("work", ((android.widget.TextView) inside().findViewById(R.id.directory_detail_address_container_id).findViewById(R.id.list_item_text1_id)).getText().toString());

        // Actions are clicked inside the hosted screen's detail pane, and each returns the first
        // intent that click started.
        Intent call = clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button2_id);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0302", call.getDataString());
        assertEquals("smsto:555-0302", chosen(clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button1_id)).getDataString());
        assertEquals("mailto:lgrant@sample.edu", chosen(clickIn(R.id.directory_detail_email_container_id, R.id.list_image_button2_id)).getDataString());
        assertTrue(clickIn(R.id.directory_detail_address_container_id, R.id.list_image_button2_id).getDataString().startsWith("geo:"));
        // On the tablet the share button sits inside the detail container instead of the header.
        Intent share = chosen(clickIn(R.id.directory_detail_container_id, R.id.share_contact_view_id));
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Lee Grant") && card.contains("555-0302") && card.contains("ADR;TYPE=work:"));

        // add to My Contacts from the profile, then the My Contacts page lists it
        clickOnScreen(R.id.directory_detail_footer_id);
        // The detail footer adds the shown profile to My Contacts, keyed as the test checks.
        assertTrue(AppState.myContacts.containsKey("lgrant"));
        clickOnScreen(R.id.mycontacts_container_id);
        // Tapping My Contacts switches the hosted screen's pager to its second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) inside().findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Lee Grant", ((com.school.model.DirectoryEntry) AppState.myContacts.get("lgrant")).getFormattedName());
        clickOnScreen(R.id.directory_detail_footer_id);
        // The footer toggles: a second tap removes the only saved contact.
        assertTrue(AppState.myContacts.isEmpty());
    }

    @Test
    public void importantNumbersWithTheDetailBesideTheList() throws Exception {
        open("Important Numbers");
        assertEquals(TabletImportantNosScreen.class, inside().getClass());
        // the first contact is shown at once
        assertEquals("Campus Police", AppState.selectedImportantNumber.getFormattedName());

        // the header's search button shows the search field; typing filters the list and shows the first found
        clickOnScreen(R.id.header_search_view_id);
        // The search field belongs to the hosted screen and becomes visible after the header's
        // search button is tapped.
        EditText field = (EditText) inside().findViewById(R.id.importantnos_search_id);
        assertTrue(field.isShown());
        // Unlike the directory, no search action is sent; setting the text and idling is enough to
        // filter the list.
        field.setText("health");
        app.idle();
        // find() returning null shows the filtered-out row is no longer on screen, and the
        // selection moves to the first remaining match.
        assertTrue(app.text(), app.find("Campus Police") == null);
        assertEquals("Health Center", AppState.selectedImportantNumber.getFormattedName());

        // Climbs from the row's text to its list_item_id view; a text outside any row ends in an
        // exception.
        View row = app.find("Health Center");
        while (row.getId() != R.id.list_item_id) row = (View) row.getParent();
        row.performClick();
        app.idle();
        String shown = app.text();
        // The phone row shows its type before the number, so the screen text holds the two
        // together.
        assertTrue(shown, shown.contains("health@sample.edu") && shown.contains("work 555-0120"));

        Intent call = clickIn(R.id.importantno_detail_phone_container_id, R.id.list_image_button2_id);
        assertEquals("tel:555-0120", call.getDataString());
        // The share button here is inside importantno_detail; the card is checked for name and
        // number only.
        Intent share = chosen(clickIn(R.id.importantno_detail, R.id.importantno_detail_share_image_id));
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Health Center") && card.contains("555-0120"));

        Intent map = clickIn(R.id.importantno_detail_address_container_id, R.id.list_image_button2_id);
        // On the tablet the address opens TabletCourseMapDialog instead of the phone's MapsScreen.
        assertEquals(TabletCourseMapDialog.class.getName(), map.getComponent().getClassName());
        assertEquals(TabletCourseMapDialog.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Health Center"));
    }

    @Test
    public void theDirectoryShowsOneListAfterARotation() throws Exception {
        open("Directory");
        // The hosted screen's own intent is reused so both built instances start as the side bar
        // started it.
        Intent directory = inside().getIntent();
        Bundle state = new Bundle();
        // The first instance is set up and its state saved, standing in for the screen before
        // rotation.
        Robolectric.buildActivity(TabletDirectoryScreen.class, directory).setup().saveInstanceState(state);
        // A second instance is set up from that saved state, as the system does after a rotation.
        TabletDirectoryScreen rotated = Robolectric.buildActivity(TabletDirectoryScreen.class, directory).setup(state).get();
        app.idle();
        // A restored fragment and a newly added one with the same tag would count 2, so exactly 1
        // shows the screen reuses the restored fragment.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> "TabletDirectoryFragmentScreen".equals(f.getTag())).count());
    }

    /** Taps the side bar's item, which hosts the module's tablet screen inside the side bar. */
    private void open(String item) {
        // After launch the top activity must already be the tablet side bar, and it stays on top
        // after the item is tapped, since the module opens inside it.
        DirectoryTest.launch(app);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        SettingsDriver.sideBarItem(app, item);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    /** The module's screen the side bar shows inside (its views are not found through the side bar's, as on a device). */
    private Activity inside() {
        return ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
    }

    private void search(String text) {
        // The search field is taken from the hosted screen, then the IME search action runs the
        // search as on the phone.
        EditText field = (EditText) inside().findViewById(R.id.directory_search_id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    /** Picks the scope in the header's filter menu. */
    private void chooseScope(String scope) {
        // Opens the header's filter menu first, unlike the phone helper; with no popup,
        // getLatestPopupWindow returns nothing and the next line throws.
        clickOnScreen(R.id.header_optional_view_id);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measured to exactly 600 wide and at most 800 high, then laid out, so the tagged item has
        // bounds before it is clicked.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 600, menu.getMeasuredHeight());
        menu.findViewWithTag(scope).performClick();
        app.idle();
    }

    /** Clicks a view of the screen (under the confirmation dialog it may show). */
    private void clickOnScreen(int id) {
        // The view is taken from the hosted screen, so ids that exist only there are found.
        inside().findViewById(id).performClick();
        app.idle();
    }

    private Intent clickIn(int container, int button) {
        // Counts started intents before the click; the one returned is the first this click
        // started.
        int before = app.started().size();
        View v = inside().findViewById(container).findViewById(button);
        // Fails with an assertion instead of an exception when the button is missing from the
        // container.
        assertNotNull(v);
        v.performClick();
        app.idle();
        assertTrue("an activity was started", app.started().size() > before);
        return app.started().get(before);
    }

    private static Intent chosen(Intent chooser) {
        // Only chooser intents are accepted; the wrapped intent is taken from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
