/*
 * Robolectric tests, on an extra-large landscape tablet configuration, drive the app through
 * AppDriver against the local content server. setUp serves, launches through SettingsDriver and
 * requires the side bar activity on top; tearDown stops the server so the next test can serve. One
 * test opens About, Support and Share from side bar items and checks the screen text and the
 * intents they start. The other hides News in module management and checks that the side bar no
 * longer lists it, which sideBar reads from the list's adapter.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InfoScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ModuleManagementDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ModuleManagementScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** On a tablet, info, support and share come from the side bar (About as a modal screen, support as a dialog), and Settings opens over it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletInfoSettingsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // serve waits for the machine-wide lock, starts the server on port 8765 and clears the
        // stores, so stored values have to be set between here and the launch.
        app = AppDriver.serve();
        SettingsDriver.launch(app);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        // Without stop the lock stays held and the next test's serve waits for it.
        app.stop();
    }

    @Test
    public void aboutSupportAndShareFromTheSideBar() {
        SettingsDriver.sideBarItem(app, "About");
        assertEquals(InfoScreen.class, app.current().getClass());
        String shown = app.text();
        // Passing shown as the message puts the whole screen text into a failure report.
        assertTrue(shown, shown.contains("The Sample University campus app.") && !shown.contains("Share this app") && !shown.contains("Call the Help Desk"));
        app.click(R.id.action_header_navigation_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());

        SettingsDriver.sideBarItem(app, "Support");
        app.click("Help Desk");
        // A tel: intent resolves outside the app, so AppDriver only records it and nothing is
        // opened.
        assertEquals("tel:555-0100", SettingsDriver.last(app).getDataString());
        // Support is chosen again so that the Website option can be clicked as well.
        SettingsDriver.sideBarItem(app, "Support");
        app.click("Website");
        assertEquals("http://localhost:8765/web/support.html", SettingsDriver.last(app).getDataString());

        SettingsDriver.sideBarItem(app, "Share");
        Intent mail = SettingsDriver.chosen(SettingsDriver.last(app));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get the Sample University app"));
    }

    @Test
    public void moduleHiddenInSettingsLeavesTheSideBar() {
        assertTrue(sideBar().contains("News"));
        SettingsDriver.sideBarItem(app, "Settings");
        assertEquals(SettingsScreen.class, app.current().getClass());
        app.click(R.id.settings_ModuleMgm_custom_button_id);
        assertEquals(ModuleManagementScreen.class, app.current().getClass());
        ListView list = app.current().findViewById(R.id.dragglist);
        // The row is matched by its ModuleEntry title; if News is not listed, no click happens and
        // the screen assertion below fails.
        for (int i = 0; i < list.getCount(); i++)
            if ("News".equals(((ModuleEntry) list.getItemAtPosition(i)).getTitle())) list.performItemClick(null, i, i);
        // performItemClick here bypasses AppDriver.click, which would idle, so idle is called to
        // let the detail screen open.
        app.idle();
        assertEquals(ModuleManagementDetailScreen.class, app.current().getClass());
        app.click(R.id.hideShowModuleTogglebtn);
        // Two confirmations are clicked; after the second, SettingsScreen is on top again.
        app.click(R.id.module_mgm_yes_button_id);
        app.click(R.id.module_mgm_yes_button_id);
        assertEquals(SettingsScreen.class, app.current().getClass());
        app.click(R.id.action_header_navigation_id);
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertFalse(sideBar().toString(), sideBar().contains("News"));
    }

    /** The names of the side bar's items (all groups, shown or scrolled away). */
    private List<String> sideBar() {
        // getChildView with no view to reuse builds every row, so rows scrolled out of sight count
        // too.
        ExpandableListView list = app.current().findViewById(R.id.sidebar_expandable_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                for (String t : AppDriver.texts(adapter.getChildView(g, c, false, null, list)))
                    if (t.startsWith("TextView: ")) names.add(t.substring("TextView: ".length()));
        return names;
    }
}
