/*
 * Runs the map, building and dining flows with the xlarge-land qualifiers. Here launch lands on
 * TabletSideBarActivity, and each module runs as an activity hosted inside it. Tests reach the
 * hosted screen through module(), click its views through tapInModule, and reuse MapsPhoneTest's
 * tap and menu helpers and DiningPhoneTest's day label. AppState is cleared and prompts are
 * switched off before launch, so the side bar is current straight after it. One test also checks
 * that a map screen waiting for the campus list is kept in AppState.pendingScreens.
 */
package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CampusScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletMapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSearchBuildingScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppDriver;

/** The campus map, building search and dining on a tablet, opened from the side bar after the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletMapsTest {
    /**
     * One driver per test, built after AppState is cleared.
     */
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        MapsPhoneTest.resetState();
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        // Prompts and the tutorial are off before launch, so the side bar itself is current when
        // setUp asserts it.
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The module screen the side bar hosts. */
    Activity module() {
        // This is only valid while the side bar is current. When a standalone screen such as
        // CampusScreen or TabletSearchBuildingScreen is on top, the cast fails.
        return ((ActivityGroup) app.current()).getLocalActivityManager().getCurrentActivity();
    }

    void tapInModule(int id) {
        // Looks the id up only among the module's views; an id the module lacks gives null and
        // throws.
        module().findViewById(id).performClick();
        app.idle();
    }

    /** Maps in the side bar, then Main Campus in the campus picker it shows. */
    void openMainCampusMap() {
        app.click("Maps");
        assertEquals(TabletMapsScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("North Campus"));
        MapsPhoneTest.tap(app, "Main Campus");
        assertEquals("Main Campus", AppState.selectedCampus.getName());
    }

    @Test
    public void campusMapShowsItsBuildingsAndAMarkerOpensTheBuilding() {
        openMainCampusMap();
        String shown = app.text();
        for (String marker : new String[] {"Library", "SCI", "Arena", "Union"}) assertTrue(shown, shown.contains(marker));
        assertFalse(shown, shown.contains("Residence"));

        MapsPhoneTest.tap(app, "SCI");
        MapsPhoneTest.tap(app, "5510 Campus Drive");  // the info window
        // The info window opens a standalone search screen, not another module inside the side
        // bar.
        assertEquals(TabletSearchBuildingScreen.class, app.current().getClass());
        // the building of the marker is shown beside its category's list, not the category's first
        assertEquals("Science Hall", AppState.selectedBuilding.getName());
        String detail = app.text();
        assertTrue(detail, detail.contains("Academic") && detail.contains("Ronald Library") && detail.contains("5510 Campus Drive Chicago IL 60625 USA"));
        // 4.5 is the WCAG AA minimum contrast ratio for normal text.
        assertTrue("the picker readable", AppDriver.contrast((TextView) app.find(R.id.header_spinner_view_id)) >= 4.5);

        // another category from the header's spinner: its buildings, the first shown
        Spinner categories = (Spinner) app.find(R.id.building_list_spinner);
        // Selects the item equal to Athletics. If none matches, the spinner is left as it was and
        // the asserts below fail.
        for (int i = 0; i < categories.getCount(); i++) if ("Athletics".equals(categories.getItemAtPosition(i))) categories.setSelection(i);
        app.idle();
        // Changing the category selects that category's first building.
        assertEquals("Hawks Arena", AppState.selectedBuilding.getName());
        assertTrue(app.text(), app.text().contains("Hawks Arena") && !app.text().contains("Science Hall"));
    }

    @Test
    public void buildingSearchListsTheCampusBuildingsFoundWithTheDetailBeside() {
        openMainCampusMap();
        tapInModule(R.id.header_search_view_id);
        assertEquals(TabletSearchBuildingScreen.class, app.current().getClass());
        EditText field = (EditText) app.find(R.id.searctTxt);
        field.setText("hall");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        String found = app.text();
        assertTrue(found, found.contains("Science Hall") && found.contains("5510 Campus Drive"));
        // North Hall holds "hall" but belongs to North Campus, so its absence shows the search is
        // limited to the chosen campus.
        assertFalse("only the chosen campus: " + found, found.contains("North Hall") || found.contains("Ronald Library"));

        field.setText("center");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        MapsPhoneTest.tap(app, "Student Center");
        assertTrue(app.text(), app.text().contains("Student Life") && app.text().contains("5520 Campus Drive"));
        app.click(R.id.building_detail_directions_id);
        // On a tablet the directions intent is started directly, with a geo: Uri, whereas the
        // phone uses a chooser and a maps web URL.
        Intent directions = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("geo:"));
    }

    @Test
    public void buildingSearchWithoutACampusAsksForOneAndOffersThePicker() {
        app.click("Maps");
        // Cancelling leaves AppState.selectedCampus null, which is the case this test needs.
        app.dialog().cancel();  // the campus picker, left without a choice
        app.idle();
        assertEquals(TabletMapsScreen.class, module().getClass());
        tapInModule(R.id.header_search_view_id);
        // Without a campus, search does not open: the side bar stays current and shows the
        // please-select message.
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains(module().getString(R.string.please_select_campus_string)));
        // Confirming the message brings the picker back.
        app.click(module().getString(R.string.ok));
        assertTrue("the picker again: " + app.text(), app.text().contains("Main Campus") && app.text().contains("North Campus"));
    }

    @Test
    public void diningAsksForTheCampusThenListsItsHallsByDayWithTheirMap() {
        app.click("Dining");
        // several campuses and none chosen: the picker first, which opens dining in the side bar
        assertEquals(CampusScreen.class, app.current().getClass());
        MapsPhoneTest.tap(app, "Main Campus");
        assertEquals(TabletSideBarActivity.class, app.current().getClass());
        assertEquals(TabletDiningHallScreen.class, module().getClass());
        assertTrue(app.text(), app.text().contains("Library Cafe"));  // open around the clock

        tapInModule(R.id.dining_all_button_id);
        String all = app.text();
        assertTrue(all, all.contains("Commons Dining Hall") && all.contains("Library Cafe") && !all.contains("North Cafe"));
        // the search keeps the halls whose name (or building's) holds the words
        ((EditText) module().findViewById(R.id.dining_search_id)).setText(" Cafe");
        app.idle();
        assertTrue(app.text(), app.text().contains("Library Cafe") && !app.text().contains("Commons Dining Hall"));
        ((EditText) module().findViewById(R.id.dining_search_id)).setText("");
        // The search is emptied so all halls are back before the day changes.
        app.idle();
        tapInModule(R.id.dining_date_navigator_next_button_id);
        assertEquals(DiningPhoneTest.day(1), ((TextView) module().findViewById(R.id.dining_date_title_id)).getText().toString());

        tapInModule(R.id.dining_map_button_id);
        MapsPhoneTest.tap(app, "Commons Dining Hall");
        MapsPhoneTest.tap(app, "5520 Campus Drive");
        assertEquals(DiningHallDetailScreen.class, app.current().getClass());
        String detail = app.text();
        // The detail opens on the day the list was showing, so the next day's label must appear.
        for (String s : new String[] {"Commons Dining Hall", "Breakfast", "Lunch", DiningPhoneTest.day(1)}) assertTrue(detail, detail.contains(s));
    }
    @Test
    public void aMapWhoseBuildingsLoadBeforeTheCampusListStaysQueuedForIt() {
        app.click("Maps");
        app.dialog().cancel();
        app.idle();
        TabletMapsScreen maps = (TabletMapsScreen) module();
        // Emptying the campus list stands for it not having loaded yet, before the threshold
        // callback is called directly.
        AppState.campuses.clear();  // the campus list not there yet
        maps.onThresholdReached();  // as the side bar calls it
        app.idle();
        // The remove result is true only if the screen was queued. Removing it also keeps it out
        // of later tests in the same JVM, since resetState does not clear pendingScreens.
        assertTrue(AppState.pendingScreens.remove(maps));
    }

    @Test
    public void theBuildingListBesideTheMapGroupsByCategoryAndARowShowsItsMarker() {
        openMainCampusMap();
        app.click("Dining");
        // Switching to Dining and back re-shows the map screen after a campus is already known.
        app.click("Maps");  // the campus is known now: the list beside the map is built at once
        assertEquals(TabletMapsScreen.class, module().getClass());
        String list = app.text();
        for (String s : new String[] {"Academic", "Athletics", "Student Life", "Science Hall", "Hawks Arena"}) assertTrue(list, list.contains(s));
        MapsPhoneTest.tap(app, "Science Hall");
        // Tapping a row selects its building and opens its marker's info window on the map.
        assertEquals("Science Hall", AppState.selectedBuilding.getName());
        assertTrue("its marker's info window: " + app.text(), app.text().contains("5510 Campus Drive"));
    }

    @Test
    public void aCampusPickedInMapsListsItsBuildingsBesideTheMapAndJoinsDiningToThem() throws Exception {
        openMainCampusMap();
        assertTrue(app.text(), app.text().contains("Science Hall"));
        // Dining is visited here so that its halls are first joined to the main campus's
        // buildings, before the campus changes.
        app.click("Dining");  // its halls joined to the main campus's buildings
        app.click("Maps");
        MapsPhoneTest.menu(app, module().getString(R.string.choose_campus));
        MapsPhoneTest.tap(app, "North Campus");
        assertTrue(app.text(), app.text().contains("North Hall") && !app.text().contains("Science Hall"));
        // dining, without a campus picker on a tablet, joins its halls to the picked campus's buildings
        app.click("Dining");
        tapInModule(R.id.dining_all_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && app.text().contains("North Hall"));
        tapInModule(R.id.dining_map_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && !app.text().contains("Commons Dining Hall"));
    }
}
