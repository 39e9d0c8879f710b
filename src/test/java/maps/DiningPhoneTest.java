package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CampusScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** Dining on a phone, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiningPhoneTest {
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        MapsPhoneTest.resetState();
        app = AppDriver.serve();
        app.launch();
        // a start-up prompt (the notifications tutorial) may show over home: leave it as a user would
        for (int i = 0; i < 3 && app.current() != null && !(app.current() instanceof HomeScreen); i++) app.back();
        assertEquals(HomeScreen.class, app.current().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    static String day(int offset) {
        return DateFormat.format("EEEE MM/dd", System.currentTimeMillis() + offset * 86400000L).toString();
    }

    @Test
    public void hallsOpenNowAndAllHallsByDayWithTheirMapAndMealHours() throws Exception {
        MapsPhoneTest.tap(app, "Dining");
        // several campuses and none chosen: the campus picker comes first
        assertEquals(CampusScreen.class, app.current().getClass());
        MapsPhoneTest.tap(app, "Main Campus");
        assertEquals(DiningHallScreen.class, app.current().getClass());

        // open now: the hall open around the clock, for everyone
        String open = app.text();
        assertTrue(open, open.contains("Library Cafe"));
        assertFalse(open, open.contains("North Cafe"));
        assertEquals(day(0), ((TextView) app.find(R.id.dining_date_title_id)).getText().toString());

        // all halls of the campus
        app.click(R.id.dining_all_button_id);
        String all = app.text();
        assertTrue(all, all.contains("Commons Dining Hall") && all.contains("Library Cafe") && !all.contains("North Cafe"));
        // a hall without its own address shows its building's
        MapsPhoneTest.tap(app, "Library Cafe");
        assertEquals(DiningHallDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("5500 Campus Drive"));
        app.back();

        // the next day, and back
        app.click(R.id.dining_date_navigator_next_button_id);
        assertEquals(day(1), ((TextView) app.find(R.id.dining_date_title_id)).getText().toString());
        assertTrue(app.text(), app.text().contains("Commons Dining Hall"));
        app.click(R.id.dining_date_navigator_prev_button_id);
        assertEquals(day(0), ((TextView) app.find(R.id.dining_date_title_id)).getText().toString());

        // the map tab: a marker per hall, whose info window opens the hall
        app.click(R.id.dining_map_button_id);
        assertTrue(app.text(), app.text().contains("Commons Dining Hall") && app.text().contains("Library Cafe"));
        MapsPhoneTest.tap(app, "Commons Dining Hall");
        MapsPhoneTest.tap(app, "5520 Campus Drive");
        assertEquals(DiningHallDetailScreen.class, app.current().getClass());
        String detail = app.text();
        for (String s : new String[] {"Commons Dining Hall", "Breakfast", "Lunch", "555-0150", day(0)}) assertTrue(detail, detail.contains(s));

        // the meal hours of another day
        app.click(R.id.dining_detail_date_navigator_next_button_id);
        assertEquals(day(1), ((TextView) app.find(R.id.dining_detail_date_title_id)).getText().toString());
    }

    @Test
    public void campusPickerChangesTheCampusOfTheHalls() throws Exception {
        MapsPhoneTest.tap(app, "Dining");
        MapsPhoneTest.tap(app, "Main Campus");
        // the date bar and the halls' bars are readable
        assertTrue(AppDriver.contrast((TextView) app.find(R.id.dining_date_title_id)) >= 4.5);
        assertTrue(AppDriver.contrast(app.find(R.id.dining_unrestricted_header_id).findViewById(R.id.detail_header_text_id)) >= 4.5);
        MapsPhoneTest.menu(app, app.current().getString(R.string.campus_selector));
        assertEquals(CampusScreen.class, app.current().getClass());
        MapsPhoneTest.tap(app, "North Campus");
        assertEquals(DiningHallScreen.class, app.current().getClass());
        // North Campus's hall is open to some only
        assertTrue(AppDriver.contrast(app.find(R.id.dining_restricted_header_id).findViewById(R.id.detail_header_text_id)) >= 4.5);
        assertEquals("North Campus", AppState.selectedCampus.getName());
        app.click(R.id.dining_all_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && !app.text().contains("Commons Dining Hall"));
        // the halls are joined to the new campus's buildings: the hall's building, and its marker alone on the map
        assertTrue(app.text(), app.text().contains("North Hall"));
        // a hall without an address or a building location opens, without an address
        MapsPhoneTest.tap(app, "North Cafe");
        assertEquals(DiningHallDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("555-0151") && !app.text().contains("Address"));
        app.back();
        app.click(R.id.dining_map_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && !app.text().contains("Library Cafe"));
    }

    @Test
    public void hallDetailCallsItsNumberMailsItsAddressAndShowsItsBuildingsPhotoAndMap() throws Exception {
        MapsPhoneTest.tap(app, "Dining");
        MapsPhoneTest.tap(app, "Main Campus");
        app.click(R.id.dining_all_button_id);
        MapsPhoneTest.tap(app, "Commons Dining Hall");
        MapsPhoneTest.tap(app, "555-0150");
        Intent call = app.started().get(app.started().size() - 1);
        assertEquals(Intent.ACTION_CALL + " tel:555-0150", call.getAction() + " " + call.getDataString());
        MapsPhoneTest.tap(app, "dining@sample.edu");
        Intent mail = app.started().get(app.started().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:dining@sample.edu", mail.getDataString());
        // the photo of the hall's building (Student Center), before the hall's own
        assertTrue(String.valueOf(app.find(R.id.dining_detail_image_id).getTag()).endsWith("/images/sc.png"));
        // the Map button shows the hall's building alone on the map
        app.click(R.id.dining_detail_map_button_id);
        assertEquals(MapsScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Student Center") && app.text().contains("Union") && !app.text().contains("SCI"));
        MapsPhoneTest.tap(app, "Union");
        MapsPhoneTest.tap(app, "5520 Campus Drive");  // its info window opens the building, with its share
        assertEquals(BuildingDetailScreen.class, app.current().getClass());
    }

    @Test
    public void aCampusPickedInMapsJoinsTheHallsToItsBuildings() throws Exception {
        MapsPhoneTest.tap(app, "Dining");
        MapsPhoneTest.tap(app, "Main Campus");
        app.back();
        MapsPhoneTest.tap(app, "Maps");
        MapsPhoneTest.menu(app, app.current().getString(R.string.choose_campus));
        MapsPhoneTest.tap(app, "North Campus");
        app.back();
        MapsPhoneTest.tap(app, "Dining");
        app.click(R.id.dining_all_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && app.text().contains("North Hall"));
        app.click(R.id.dining_map_button_id);
        assertTrue(app.text(), app.text().contains("North Cafe") && !app.text().contains("Commons Dining Hall"));
    }
}
