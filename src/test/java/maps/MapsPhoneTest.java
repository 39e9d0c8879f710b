/*
 * Drives the app from launch through the campus map, building detail, building lists and building
 * search in the default phone configuration. It asserts on the shown text, the current screen
 * class, the started intents and the static AppState. Each test gets a fresh AppDriver and a
 * cleared AppState in setUp, backs out of up to three start-up screens until home shows, and stops
 * the driver in tearDown. The static tapping and menu helpers are shared with the dining and
 * tablet test classes, which pass in their own driver.
 */
package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingScreenNew;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingsSearchScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import start.AppDriver;

/** The campus map and the buildings on a phone, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapsPhoneTest {
    /**
     * One driver per test, built in setUp after the statics are cleared.
     */
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Clearing happens before the driver starts, so the launch fills AppState anew instead of
        // reusing what an earlier test in the same JVM left.
        resetState();
        app = AppDriver.serve();
        app.launch();
        // a start-up prompt (the notifications tutorial) may show over home: leave it as a user would
        for (int i = 0; i < 3 && app.current() != null && !(app.current() instanceof HomeScreen); i++) app.back();
        // If three backs do not reach home, the test fails here rather than somewhere in its body.
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The campus, building and hall state the screens share lives in statics; each test starts without it. */
    static void resetState() {
        // With no selected campus, Maps and Dining show the campus picker first, which
        // openMainCampusMap and the dining tests depend on.
        AppState.selectedCampus = null;
        AppState.selectedBuilding = null;
        AppState.campuses.clear();
        AppState.buildingsByLocation.clear();
        AppState.diningHalls.clear();
        AppState.buildingList.clear();
        AppState.hallsByBuilding.clear();
    }

    /** Taps the shown view with this text: the row of its list, or the nearest view that takes clicks. */
    static void tap(AppDriver app, String text) {
        // The text must be on a shown view; otherwise the failure message lists the screen's whole
        // text to help find the mismatch.
        View v = app.find(text);
        if (v == null) throw new AssertionError("no shown view with " + text + " in:\n" + app.text());
        // Walks from the found view up through its parents and stops at the first parent that is
        // not a View, that is, the root's ViewParent.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A view with its own click listener wins over an enclosing list row, so a button
            // inside a row is clicked rather than the row itself.
            if (c.hasOnClickListeners()) {
                c.performClick();
                // Idling runs the work the click posted, such as starting a screen, so the caller
                // sees the result at once.
                app.idle();
                return;
            }
            // A list row normally has no listener of its own. The item click goes through the
            // AdapterView with the row's position and id, as a real tap on the row would.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                app.idle();
                return;
            }
        }
        // Reached when no view up to the root takes clicks and none sits directly in a list.
        throw new AssertionError("nothing to tap on " + text);
    }

    /** Picks an item of the header's overflow menu (a popup window over the screen, or over the side bar's module). */
    static void menu(AppDriver app, String item) throws Exception {
        // On a phone the current activity is the MapActivity itself. On a tablet it is the side
        // bar ActivityGroup, whose hosted module owns the menu. Any other current activity fails
        // the cast.
        Activity screen = app.current() instanceof MapActivity ? app.current() : ((ActivityGroup) app.current()).getLocalActivityManager().getCurrentActivity();
        screen.findViewById(R.id.header_overflow_view_id).performClick();
        app.idle();
        // The popup is not reachable through the view tree, so it is read from the private
        // headerWidget field declared on MapActivity. The chosen screen must therefore be a
        // MapActivity.
        Field f = MapActivity.class.getDeclaredField("headerWidget");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(screen);
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // Each row is built fresh through getView and matched by its tag rather than its text. Its
        // performClick reaches the item only through a listener the adapter sets on the row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(row.getTag())) {
                row.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Resolves the id against whichever screen is current.
     */
    static String string(AppDriver app, int id) {
        return app.current().getString(id);
    }

    /** Home, Maps, then Main Campus in the campus picker. */
    void openMainCampusMap() {
        tap(app, "Maps");
        assertEquals(MapsScreen.class, app.current().getClass());
        // The picker is expected as a dialog over MapsScreen.
        assertNotNull("several campuses and none chosen: the picker shows", app.dialog());
        assertTrue(app.text(), app.text().contains("North Campus"));
        tap(app, "Main Campus");
        // Picking the campus stores it in AppState, which the later screens read.
        assertEquals("Main Campus", AppState.selectedCampus.getName());
    }

    @Test
    public void campusMapShowsTheCampusBuildingsAndAMarkerOpensItsBuilding() throws Exception {
        openMainCampusMap();
        String shown = app.text();
        // the markers of the main campus, titled with their extra name; not the north campus's
        for (String marker : new String[] {"Library", "SCI", "Union", "Arena"}) assertTrue(shown, shown.contains(marker));
        // Residence is a North Campus marker (see the campus switch below), so its absence shows
        // only the chosen campus is drawn.
        assertFalse(shown, shown.contains("Residence"));

        // The first tap opens the marker's info window; a second tap, on the window's address,
        // opens the building.
        tap(app, "Library");  // the marker: its info window opens with the address
        assertTrue(app.text(), app.text().contains("5500 Campus Drive"));
        tap(app, "5500 Campus Drive");  // the info window
        assertEquals(BuildingDetailScreen.class, app.current().getClass());
        assertEquals("Ronald Library", AppState.selectedBuilding.getName());
        assertTrue(app.text(), app.text().contains("Ronald Library on the main campus."));

        // another campus from the overflow menu: its markers replace the others
        app.back();
        // After back, MapsScreen is current again, so its overflow menu is the one opened.
        menu(app, string(app, R.string.choose_campus));
        tap(app, "North Campus");
        assertTrue(app.text(), app.text().contains("North Campus") && app.text().contains("Residence"));
        assertFalse(app.text(), app.text().contains("Library"));
    }

    @Test
    public void buildingDetailShowsAddressAndPhotoOpensDirectionsTheMapAndSharesAVCard() throws Exception {
        openMainCampusMap();
        tap(app, "SCI");
        tap(app, "5510 Campus Drive");
        assertEquals(BuildingDetailScreen.class, app.current().getClass());
        // The detail joins street, city, state, postal code and country with spaces.
        assertTrue(app.text(), app.text().contains("5510 Campus Drive Chicago IL 60625 USA"));
        ImageView photo = (ImageView) app.find(R.id.building_detail_image_id);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull("the photo is loaded from the building's PHOTO url", photo.getDrawable());

        app.click(R.id.building_detail_directions_id);
        // The last started intent is a chooser, and the directions intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = app.started().get(app.started().size() - 1);
        Intent directions = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The start address is empty and the destination is the building's latitude and longitude.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=41.9810,-87.7180", directions.getDataString());

        app.click(R.id.header_share_view_id);
        Intent share = app.started().get(app.started().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/x-vcard", share.getType());
        // The vCard is checked by reading the file behind the shared stream Uri's path.
        String vcard = Files.readString(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertTrue(vcard, vcard.contains("VERSION:3.0") && vcard.contains("Science Hall") && vcard.contains("5510 Campus Drive"));
        // Equal first and last positions mean the street occurs once; the line above ensures it
        // occurs at all.
        assertEquals("the street once: " + vcard, vcard.indexOf("5510 Campus Drive"), vcard.lastIndexOf("5510 Campus Drive"));

        // the address shows the building alone on the map
        app.click(R.id.building_detail_address_id);
        assertEquals(MapsScreen.class, app.current().getClass());
        // The map opened from the address carries a mapType extra of 4. The default of 0 makes a
        // missing extra fail.
        assertEquals(4, app.current().getIntent().getIntExtra(
                com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras.mapType, 0));
        assertTrue(app.text(), app.text().contains("SCI") && !app.text().contains("Library"));
    }

    @Test
    public void buildingListsByCategoryAndSearchFindBuildings() throws Exception {
        openMainCampusMap();
        menu(app, string(app, R.string.building_list));
        assertEquals(BuildingScreenNew.class, app.current().getClass());
        String tabs = app.text();
        for (String category : new String[] {"Academic", "Athletics", "Student Life"}) assertTrue(tabs, tabs.contains(category));
        assertFalse(tabs, tabs.contains("Housing"));
        tap(app, "Ronald Library");
        assertEquals(BuildingDetailScreen.class, app.current().getClass());
        assertEquals("Ronald Library", AppState.selectedBuilding.getName());
        app.back();
        // Two backs: building detail to the category list, then the list to the map.
        app.back();

        // the header's search: the buildings of the campus whose name holds the words
        app.click(R.id.header_search_view_id);
        assertEquals(BuildingsSearchScreen.class, app.current().getClass());
        EditText field = (EditText) app.find(R.id.search_text_id);
        field.setText("hall");
        // The search runs on the Enter key-down event, not on each edit.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        assertTrue(app.text(), app.text().contains("Science Hall"));
        // North Hall holds "hall" but is on North Campus, so its absence shows the search is
        // limited to the chosen campus.
        assertFalse(app.text(), app.text().contains("Ronald Library") || app.text().contains("North Hall"));
        // "en" occurs in Science, Center and Arena, so three rows must show.
        field.setText("en");  // every match is a shown row, not only the first
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        assertTrue(app.text(), app.text().contains("Science Hall") && app.text().contains("Student Center") && app.text().contains("Hawks Arena"));
        field.setText("center");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        assertTrue(app.text(), app.text().contains("Student Center") && !app.text().contains("Science Hall"));
        tap(app, "Student Center");
        assertEquals(BuildingDetailScreen.class, app.current().getClass());
        app.back();
        app.back();

        // the map's own search bar hands the words to the category list, which shows the matches
        app.click(R.id.maps_search_button_id);
        EditText bar = (EditText) app.find(R.id.maps_search_text_id);
        bar.setText("arena");
        // The map's bar runs its search on the IME search action rather than a key event.
        bar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.idle();
        assertEquals(BuildingsScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Hawks Arena") && !app.text().contains("Science Hall"));
        // the filter cleared, an expanded category shows all its buildings
        app.click(R.id.search_button_id);
        tap(app, "Academic");
        assertTrue(app.text(), app.text().contains("Ronald Library") && app.text().contains("Science Hall"));
    }
}
