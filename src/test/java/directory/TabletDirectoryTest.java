package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCourseMapDialog;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletImportantNosScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import start.AppDriver;

/** The directory and important numbers on a tablet: list and detail side by side, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDirectoryTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DirectoryTest.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void searchWithTheProfileBesideTheList() throws Exception {
        open(DirectoryScreen.class);
        assertEquals(TabletDirectoryScreen.class, app.current().getClass());
        // the first person found is shown beside the list
        assertTrue(app.text(), app.text().contains("Alex works in Biology."));

        EditText field = (EditText) app.find(R.id.directory_search_id);
        field.setText("grant");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
        String shown = app.text();
        for (String s : new String[] {"Lee Grant", "Associate Professor", "History", "555-0302", "lgrant@sample.edu", "Ronald Library 402"})
            assertTrue(s + " in " + shown, shown.contains(s));
        assertTrue(shown, !shown.contains("Dana Morgan"));

        Intent call = clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button2_id);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0302", call.getDataString());
        assertEquals("smsto:555-0302", chosen(clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button1_id)).getDataString());
        assertEquals("mailto:lgrant@sample.edu", chosen(clickIn(R.id.directory_detail_email_container_id, R.id.list_image_button2_id)).getDataString());
        assertTrue(clickIn(R.id.directory_detail_address_container_id, R.id.list_image_button2_id).getDataString().startsWith("geo:"));
        Intent share = chosen(clickIn(R.id.directory_detail_container_id, R.id.share_contact_view_id));
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Lee Grant") && card.contains("555-0302"));

        // add to My Contacts from the profile, then the My Contacts page lists it
        clickOnScreen(R.id.directory_detail_footer_id);
        assertTrue(AppState.myContacts.containsKey("lgrant"));
        clickOnScreen(R.id.mycontacts_container_id);
        assertEquals(1, ((android.support.v4.view.ViewPager) app.find(R.id.pager)).getCurrentItem());
        assertEquals("Lee Grant", ((com.school.model.DirectoryEntry) AppState.myContacts.get("lgrant")).getFormattedName());
        clickOnScreen(R.id.directory_detail_footer_id);
        assertTrue(AppState.myContacts.isEmpty());
    }

    @Test
    public void importantNumbersWithTheDetailBesideTheList() throws Exception {
        open(ImportantNosScreen.class);
        assertEquals(TabletImportantNosScreen.class, app.current().getClass());
        // the first contact is shown at once
        assertEquals("Campus Police", AppState.selectedImportantNumber.getFormattedName());

        View row = app.find("Health Center");
        while (row.getId() != R.id.list_item_id) row = (View) row.getParent();
        row.performClick();
        app.idle();
        String shown = app.text();
        assertTrue(shown, shown.contains("health@sample.edu") && shown.contains("work 555-0120"));

        Intent call = clickIn(R.id.importantno_detail_phone_container_id, R.id.list_image_button2_id);
        assertEquals("tel:555-0120", call.getDataString());
        Intent share = chosen(clickIn(R.id.importantno_detail, R.id.importantno_detail_share_image_id));
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Health Center") && card.contains("555-0120"));

        Intent map = clickIn(R.id.importantno_detail_address_container_id, R.id.list_image_button2_id);
        assertEquals(TabletCourseMapDialog.class.getName(), map.getComponent().getClassName());
        assertEquals(TabletCourseMapDialog.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Health Center"));
    }

    /**
     * Opens a module as the side bar does on a tablet: its intent routed to the tablet screen. (The
     * side bar hosts it in a LocalActivityManager, which Robolectric cannot run; here it opens as an
     * activity of its own.)
     */
    private void open(Class<?> screen) {
        DirectoryTest.launch(app);
        assertTrue(app.current() instanceof SideBarActivity);
        Context context = RuntimeEnvironment.getApplication();
        app.start(DeviceUtils.routeToTabletScreen(context, new Intent(context, screen).putExtra("routeViaSideBar", true)));
    }

    /** Clicks a view of the screen (under the confirmation dialog it may show). */
    private void clickOnScreen(int id) {
        app.current().findViewById(id).performClick();
        app.idle();
    }

    private Intent clickIn(int container, int button) {
        int before = app.started().size();
        View v = app.current().findViewById(container).findViewById(button);
        assertNotNull(v);
        v.performClick();
        app.idle();
        assertTrue("an activity was started", app.started().size() > before);
        return app.started().get(before);
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
