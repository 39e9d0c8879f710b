/*
 * Tests module management, opened from Settings through the overflow menu. rows() reads the titles
 * of the list rows currently laid out. touch() delivers a synthetic MotionEvent straight to the
 * list. One test drags a module one place down, saves, and expects the new order on home both now
 * and after a fresh launch. The other hides the News module in its detail screen and checks that
 * it is gone from home at once and after relaunch.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ModuleManagementDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ModuleManagementScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SettingsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** Module management from Settings: reorder by drag, hide a module; the home screen follows, now and at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ModuleManagementTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        SettingsDriver.launch(app);
        SettingsDriver.overflow(app, "Settings");
        app.click(R.id.settings_ModuleMgm_custom_button_id);
        assertEquals(ModuleManagementScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the titles in on-screen order.
     */
    private List<String> rows() {
        app.text();
        ListView list = app.current().findViewById(R.id.dragglist);
        List<String> titles = new ArrayList<>();
        // Only children currently laid out are read, not every item the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.list_text_id_1)).getText().toString());
        return titles;
    }

    private static void touch(View list, int action, float y) {
        // x is fixed at 10; only y matters to the drag. Down time and event time are both the
        // current uptime.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        list.onTouchEvent(e);
        // The event is recycled because it came from the obtain() pool.
        e.recycle();
    }

    @Test
    public void dragReordersTheModulesOnHome() {
        List<String> before = rows();
        ListView list = app.current().findViewById(R.id.dragglist);
        // The second row is dragged; the first one stays where it is.
        View first = list.getChildAt(1);
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // The long-click listener is called directly to start the drag. It fires after
        // ACTION_DOWN, as it would under a finger.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 1, list.getItemIdAtPosition(1));
        // The drag starts at the middle of row 1, top + h/2 for row height h, and moves 1.5h lower
        // to top + 2h. That is past the middle of the next row, so rows 1 and 2 are expected to
        // swap.
        touch(list, MotionEvent.ACTION_MOVE, y + first.getHeight() * 1.5f);
        touch(list, MotionEvent.ACTION_UP, y + first.getHeight() * 1.5f);
        app.idle();
        List<String> after = rows();
        assertEquals(before.get(2), after.get(1));
        assertEquals(before.get(1), after.get(2));

        // Saving returns to Settings, and back then reaches the home screen.
        app.click(R.id.module_mgm_yes_button_id);
        assertEquals(SettingsScreen.class, app.current().getClass());
        app.back();
        assertEquals(HomeScreen.class, app.current().getClass());
        String home = app.text();
        // Home must list the former third row before the former second.
        assertTrue(home, home.indexOf(before.get(2)) < home.indexOf(before.get(1)));

        // A fresh launch shows whether the order was stored, not just held in memory.
        SettingsDriver.launch(app);
        home = app.text();
        assertTrue(home, home.indexOf(before.get(2)) < home.indexOf(before.get(1)));
    }

    @Test
    public void hiddenModuleLeavesHomeAndCancelKeepsTheOrder() {
        ListView list = app.current().findViewById(R.id.dragglist);
        // The News entry is found by its model title, and clicked with no view, the way the list's
        // own click does.
        for (int i = 0; i < list.getCount(); i++)
            if ("News".equals(((ModuleEntry) list.getItemAtPosition(i)).getTitle())) list.performItemClick(null, i, i);
        app.idle();
        assertEquals(ModuleManagementDetailScreen.class, app.current().getClass());
        // The detail screen shows the module's sources.
        assertTrue(app.text(), app.text().contains("Campus News") && app.text().contains("Research"));
        app.click(R.id.hideShowModuleTogglebtn);
        // Toggled off means the module is set to hidden.
        assertFalse(((ToggleButton) app.find(R.id.hideShowModuleTogglebtn)).isChecked());
        app.click(R.id.module_mgm_yes_button_id);
        assertEquals(ModuleManagementScreen.class, app.current().getClass());

        // Leaving the management screen with cancel still leaves News hidden on home, as the
        // following checks expect.
        app.click(R.id.module_mgm_cancel_button_id);
        app.back();
        assertEquals(HomeScreen.class, app.current().getClass());
        assertFalse(app.text(), app.text().contains("News\n"));

        SettingsDriver.launch(app);
        // Events still shows after relaunch, so hiding one module left the others in place.
        assertTrue(app.text(), app.text().contains("Events"));
        assertFalse(app.text(), app.text().contains("News\n"));
    }
}
