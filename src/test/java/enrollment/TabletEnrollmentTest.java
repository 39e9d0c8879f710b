package enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.AddToCartTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoReqClassesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import settings.SettingsDriver;
import start.AppDriver;

/** Registration on a tablet (TabletEnrollmentScreen, TabletCoReqClassesScreen), from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletEnrollmentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        AppState.selectedTerm = AppState.currentTerm = AppState.defaultTerm = null;
        AppState.termCode = null;  // the institution, read from the stores as a new process does
        app.launch();
        new LoginTask(RuntimeEnvironment.getApplication(), "student", "campus123").execute();
        app.idle();
        // Registration as the side bar opens it on a tablet: routed to the tablet screen
        Context context = RuntimeEnvironment.getApplication();
        app.start(DeviceUtils.routeToTabletScreen(context, new Intent(context, EnrollmentScreen.class).putExtra("routeViaSideBar", true)));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void termsAndEnrolledClasses() {
        assertEquals(TabletEnrollmentScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Fall 2026"));
        assertTrue(shown, shown.contains("Title: Introduction to Biology") && shown.contains("Title: Modern World History"));

        // drop a checked class from the menu
        row("Title: Modern World History").findViewById(R.id.selected_checkbox_id).performClick();
        app.idle();
        menu("Drop Class");
        app.click("Yes");
        app.click("OK");
        shown = app.text();
        assertTrue(shown, shown.contains("Title: Introduction to Biology") && !shown.contains("Modern World History"));

        // the next term has none, and the one after it is its graduate term
        app.click(R.id.sidebar_header_next_view_id);
        shown = app.text();
        assertTrue(shown, shown.contains("Spring 2027") && !shown.contains("Graduate") && !shown.contains("Title: "));
        app.click(R.id.sidebar_header_next_view_id);
        assertTrue(app.text(), app.text().contains("Spring 2027 (Graduate)"));
    }

    @Test
    public void searchFromRegistrationInTheSideBar() {
        // the tablet's start: the side bar, Courses (the term's course sections loaded), then Registration inside it
        app.back();
        SettingsDriver.sideBarItem(app, "Courses");
        SettingsDriver.sideBarItem(app, "Registration");
        Activity inside = ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity();
        assertEquals(TabletEnrollmentScreen.class, inside.getClass());

        // the search form's results come back to the screen inside the side bar
        inside.findViewById(R.id.header_search_view_id).performClick();
        app.idle();
        List<Spinner> fields = new ArrayList<>();
        EnrollmentTest.spinners(app.current().getWindow().getDecorView(), fields);
        EnrollmentTest.choose(app, fields.get(0), "Spring 2027");
        EnrollmentTest.choose(app, fields.get(2), "Mathematics");
        app.click(R.id.enrollment_button2_id);
        String shown = app.text();
        assertTrue(shown, shown.contains("Spring 2027") && shown.contains("Time: 13:00-14:15") && shown.contains("Time: 09:30-10:45") && !shown.contains("Biology"));
    }

    @Test
    public void registrationOpenedAgainListsEachTermOnce() {
        // Registration again from the side bar: the search form lists the terms of one load, each once
        app.back();
        SettingsDriver.sideBarItem(app, "Registration");
        ((SideBarActivity) app.current()).getLocalActivityManager().getCurrentActivity().findViewById(R.id.header_search_view_id).performClick();
        app.idle();
        List<Spinner> fields = new ArrayList<>();
        EnrollmentTest.spinners(app.current().getWindow().getDecorView(), fields);
        assertEquals(3, fields.get(0).getAdapter().getCount());
    }

    @Test
    public void shoppingCartOfATerm() {
        app.click(R.id.enrollment_shoppingcart_buttom_id);
        // the arrows load the cart of the next term, its first class shown beside the list
        app.click(R.id.sidebar_header_next_view_id);
        String shown = app.text();
        assertTrue(shown, shown.contains("Title: Programming Basics") && shown.contains("Class Number: 20041"));
        assertTrue(shown, !shown.contains("Modern World History"));
        // the cart has the list column's width, below the tab buttons
        assertEquals(((View) app.find(R.id.enrollment_classes_buttom_id).getParent()).getWidth(), app.find(R.id.enrollment_shoppingcart_classes_list_id).getWidth());
    }

    @Test
    public void enrollWithRelatedSectionAndDropFromCart() {
        // Biology II in the cart with its related lab, as the class search adds it
        new AddToCartTask("http://localhost:" + AppDriver.PORT + "/api/enroll", "SAMPU", "2274", "20001", "20002").execute();
        app.click(R.id.enrollment_shoppingcart_buttom_id);
        app.click(R.id.sidebar_header_next_view_id);
        // a tap on a cart row shows that class beside the list
        assertTrue(app.text(), app.text().contains("Class Number: 20001") && !app.text().contains("TextView: Biology II\n"));
        row("Title: Biology II").performClick();
        app.idle();
        assertTrue(app.text(), app.text().contains("TextView: Biology II\n"));

        // enroll Biology II: its lab, a required related section, is chosen in TabletCoReqClassesScreen
        row("Title: Biology II").findViewById(R.id.selected_checkbox_id).performClick();
        app.idle();
        menu(app.current().getString(R.string.enroll));
        assertEquals(TabletCoReqClassesScreen.class, app.current().getClass());
        View lab = app.find("Title: Biology II Lab");
        while (lab.findViewById(R.id.radio_selected_id) == null) lab = (View) lab.getParent();
        lab.findViewById(R.id.radio_selected_id).performClick();
        app.idle();
        app.click(R.id.enrollment_action_container_id);
        assertTrue(app.text(), app.text().contains("Biology II 01     Biology II Lab L1"));
        app.click("Yes");
        app.click("OK");
        assertEquals(TabletEnrollmentScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Title: Biology II Lab") && shown.contains("Enrolled: 13"));

        // drop the other class from the cart: the cart, loaded again, is empty (the enrolled ones left it)
        app.click(R.id.enrollment_shoppingcart_buttom_id);
        row("Title: Programming Basics").performClick();
        app.idle();
        menu("Remove From Shopping Cart");
        app.click("OK");
        shown = app.text();
        assertTrue(shown, !shown.contains("Title: ") && shown.contains(app.current().getString(R.string.msg_no_sc_classes)));
    }

    /** The course row (its root carries courses_list_item_id) that shows text. */
    private View row(String text) {
        View row = app.find(text);
        while (row.getId() != R.id.courses_list_item_id) row = (View) row.getParent();
        return row;
    }

    /** Picks item from the header's overflow menu. */
    private void menu(String item) {
        app.click(R.id.header_overflow_view_id);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View view = menu.getAdapter().getView(i, null, menu);
            if (item.equals(view.getTag())) view.performClick();
        }
        app.idle();
    }
}
