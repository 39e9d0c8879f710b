/*
 * Drives the app's registration screens end to end under Robolectric. Before each test, setUp
 * serves a copy of the sample data with Physics classes added, resets the app's static term and
 * class state, signs in and walks from the home screen into Registration. Tests act through
 * AppDriver clicks, finds and idles, then assert on the visible screen text or on static state
 * such as ClassesScreen.classList and AppState.enrollmentChanged. In the search form, spinners are
 * found in view-tree order, with index 0 holding the term and index 2 the subject.
 * TabletEnrollmentTest reuses choose and spinners.
 */
package enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AcademicCareersTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SubjectsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ClassesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoReqClassesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentPlannerScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentSearchScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SwapScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SwapClassesScreen;
import com.school.model.AuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/**
 * Registration from the app's start on a phone, against the stand-in server's sample data:
 * user "student" is enrolled in two Fall 2026 classes and has one Fall 2026 and one Spring 2027 class in the
 * shopping cart; the copy served adds 34 Physics classes of Spring 2027, more than a search's page of 30. The
 * screen is a common phone's (w360dp-h640dp): the co-requisite list has no room on Robolectric's default 320x470.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EnrollmentTest {
    /**
     * One driver per test, created in setUp and stopped in tearDown; every helper acts through it.
     */
    private AppDriver app;
    /**
     * Gives setUp the running test's method name, which decides whether the served config is
     * edited before the server starts.
     */
    @Rule public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        // A fresh temporary copy, so the config edit below affects only this test's server.
        Path data = dataWithPhysics();
        // Only tests named with the prefix "expanded", here expandedSelectorsPickIsShown, get the
        // searchablefield key set true after the Subject string; if that string is absent, replace
        // leaves the config unchanged.
        if (test.getMethodName().startsWith("expanded"))  // the subject as an expanded selector
            Files.writeString(data.resolve("config.xml"), Files.readString(data.resolve("config.xml")).replace(
                    "<string>Subject</string>", "<string>Subject</string><key>searchablefield</key><string>true</string>"));
        // Served after the edit, so the server reads the altered config.
        app = AppDriver.serve(data);
        // the app's statics outlive a test in this JVM: start without a chosen term
        AppState.selectedTerm = null;
        AppState.currentTerm = null;
        AppState.terms.clear();
        AppState.enrolledClasses.clear();
        // termCache can be null if EnrollmentScreen has not yet filled it in this JVM, hence the
        // guard.
        if (EnrollmentScreen.termCache != null) EnrollmentScreen.termCache.clear();
        // The app is launched before sign-in, so the login runs inside a live application.
        app.launch();
        // the app's own sign-in request, as LoginScreen sends it
        new LoginTask(RuntimeEnvironment.getApplication(), "student", "campus123").execute();
        // Runs the login's queued work to completion, so the session exists before the home screen
        // is used.
        app.idle();
        // past the start-up prompts (tutorial) to the home screen
        while (!(app.current() instanceof HomeScreen)) app.back();
        // From home, Registration opens EnrollmentScreen, the starting screen every test below
        // assumes.
        app.click("Registration");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so each test starts with a newly served
        // driver.
        app.stop();
    }

    @Test
    public void termsAndEnrolledClasses() {
        assertEquals(EnrollmentScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Fall 2026"));
        assertTrue(shown, shown.contains("Title: Introduction to Biology"));
        assertTrue(shown, shown.contains("Title: Modern World History"));
        assertTrue(shown, shown.contains("Time: 11:00-12:15"));
        // each class once, though the term list and the enrolled classes load together
        assertEquals(shown, 2, shown.split("Title: ").length - 1);
        assertTrue(shown, shown.contains("MON, WED, FRI"));

        Spinner terms = (Spinner) app.find(R.id.enrollment_spinner_id);
        // Position 1 is the term after the default first one.
        assertEquals("Spring 2027", terms.getItemAtPosition(1));
        terms.setSelection(1);
        // Lets the term's class load finish before the text is read.
        app.idle();
        shown = app.text();
        assertTrue(shown, shown.contains("You have no classes in Spring 2027"));
        assertFalse(shown, shown.contains("Introduction to Biology"));
    }

    @Test
    public void classSearch() {
        app.click(R.id.enrollment_search_container_id);
        assertEquals(EnrollmentSearchScreen.class, app.current().getClass());
        // the rules of res/raw/enrollment_search: a search needs a subject, a title, days or a time
        app.click(R.id.enrollment_button2_id);
        assertTrue(app.text(), app.text().contains("Choose a subject, a class title, an instructor, days or a time."));
        app.dialog().dismiss();
        // After the dismiss, the form must still be showing.
        app.idle();
        assertEquals(EnrollmentSearchScreen.class, app.current().getClass());

        List<Spinner> fields = new ArrayList<>();
        // Depth-first over the whole window, so the list order follows the form's layout.
        spinners(app.current().getWindow().getDecorView(), fields);
        choose(app, fields.get(0), "Spring 2027");
        choose(app, fields.get(2), "Mathematics");
        app.click(R.id.enrollment_button2_id);
        assertEquals(ClassesScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("Time: 13:00-14:15"));
        assertTrue(shown, shown.contains("Time: 09:30-10:45"));
        assertFalse(shown, shown.contains("Biology"));

        // the second section: the detail shows that one, not the course's first
        app.click("Time: 09:30-10:45");
        assertEquals(EnrollmentDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Calculus I"));
        // The detail's HTML is read from the WebView's last loadDataWithBaseURL call, because the
        // page is not part of the screen's text.
        String page = shadowOf((WebView) app.find(R.id.news_detail_description_id)).getLastLoadDataWithBaseURL().data;
        // The page must name class 20012 and not 20011, so it reflects the tapped section rather
        // than the course's first.
        assertTrue(page, page.contains("20012") && !page.contains("20011"));
    }

    @Test
    public void expandedSelectorsPickIsShown() {
        app.click(R.id.enrollment_search_container_id);
        ((View) app.find("Subject").getParent()).findViewById(R.id.searchable_spinner).performClick();
        app.idle().click("CS - Computer Science");
        assertEquals(EnrollmentSearchScreen.class, app.current().getClass());
        // Back on the form, the button's text must show the picked subject.
        assertTrue(app.text(), app.text().contains("Button: CS - Computer Science"));
    }

    @Test
    public void classSearchLoadsTheNextPageAtTheEndOfTheList() {
        search("Spring 2027", "Physics");
        // The 34 Physics classes exceed one page, so the first load stops at 30.
        assertEquals(30, ClassesScreen.classList.size());
        ((ListView) app.find(android.R.id.list)).setSelection(29);
        app.idle();
        assertEquals(34, ClassesScreen.classList.size());
    }

    @Test
    public void plannerListsThePlannedCoursesOfTheTerm() {
        // The planner opens for the term chosen on EnrollmentScreen.
        choose(app, (Spinner) app.find(R.id.enrollment_spinner_id), "Spring 2027");
        app.click(R.id.enrollment_planner_container_id);
        assertEquals(EnrollmentPlannerScreen.class, app.current().getClass());
        String shown = app.text();
        assertTrue(shown, shown.contains("MAT - Calculus I"));
        assertTrue(shown, shown.contains("HIS - The Modern City"));
        // planned for another term
        assertFalse(shown, shown.contains("Creative Writing"));
    }

    @Test
    public void cartEnrollWithRelatedSectionAndDrop() {
        // add Biology II to the cart from a search
        search("Spring 2027", "Biology");
        pick("Biology II");
        // The add acts on the class ticked by pick and leads to the result detail.
        app.click(R.id.classes_add_shoppingcart_container_id);
        assertEquals(EnrollmentDetailScreen.class, app.current().getClass());
        while (!(app.current() instanceof EnrollmentScreen)) app.back();

        // enroll it from the cart of its term: its lab is a required related section, chosen in CoReqClassesScreen
        choose(app, (Spinner) app.find(R.id.enrollment_spinner_id), "Spring 2027");
        app.click(R.id.enrollment_shoppingcart_container_id);
        // The cart also holds Programming Basics, with 20001 shown for the class at hand.
        assertTrue(app.text(), app.text().contains("Programming Basics") && app.text().contains("Class Number: 20001"));
        pick("Biology II");
        // Enrolling Biology II opens CoReqClassesScreen, because it needs its lab.
        app.click(R.id.enrollment_action_container_id);
        assertEquals(CoReqClassesScreen.class, app.current().getClass());
        pick("Biology II Lab");
        app.click(R.id.enrollment_action_container_id);
        // The confirmation names the lecture with its lab section before the user accepts.
        assertTrue(app.text(), app.text().contains("Biology II 01     Biology II Lab L1"));
        app.click("Yes");
        // Closes the result dialog so back can return to EnrollmentScreen.
        app.dialog().dismiss();
        while (!(app.current() instanceof EnrollmentScreen)) app.back();
        choose(app, (Spinner) app.find(R.id.enrollment_spinner_id), "Spring 2027");
        // The term's enrolled list must now hold the lab, with its enrolment count at 13.
        assertTrue(app.text(), app.text().contains("Title: Biology II Lab") && app.text().contains("Enrolled: 13"));

        // the cart no longer holds it; remove the other class
        app.click(R.id.enrollment_shoppingcart_container_id);
        // The enrolled class must have left the cart.
        assertFalse(app.text(), app.text().contains("Biology II"));
        pick("Programming Basics");
        // Deletes the ticked cart class; the list must no longer show it.
        app.click(R.id.classes_delete_shoppingcart_container_id);
        assertFalse(app.text(), app.text().contains("Programming Basics"));
        // Returns to EnrollmentScreen, where the drop list opens.
        app.back();

        // drop Biology II, and its lab with it
        app.click(R.id.enrollment_drop_container_id);
        pick("Biology II");
        // Dropping the lecture must also take its lab off the list.
        app.click(R.id.classes_drop_action_container_id);
        app.click("Yes");
        assertFalse(app.text(), app.text().contains("Biology II"));
    }

    @Test
    public void dropFromTheClassDetail() {
        // opened from the enrolled list right after start, no search first: the detail shows it and Drop drops it
        app.click("Title: Modern World History");
        assertEquals(EnrollmentDetailScreen.class, app.current().getClass());
        assertTrue(app.text(), app.text().contains("Modern World History"));
        app.click(R.id.drop_action_container_id);
        app.click("Yes");
        // The success text comes from the drop_success_msg resource, so the check follows any
        // wording change.
        assertTrue(app.text(), app.text().contains(app.current().getString(R.string.drop_success_msg)));
    }

    @Test
    public void anAddResultIsAppliedOnceThoughItsScreenResumesAgain() {
        search("Spring 2027", "Biology");
        pick("Biology II");
        app.click(R.id.classes_add_shoppingcart_container_id);
        android.app.Activity result = app.current();
        assertEquals(EnrollmentDetailScreen.class, result.getClass());
        // The add sets this flag, asking the lists to reload.
        assertTrue(AppState.enrollmentChanged);
        // Cleared here, so only a second application of the same result could set it again.
        AppState.enrollmentChanged = false;
        // the user leaves the result screen and comes back to it: the lists are not cleared again
        android.app.Instrumentation in = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        in.callActivityOnPause(result);
        in.callActivityOnResume(result);
        app.idle();
        assertFalse(AppState.enrollmentChanged);
    }

    @Test
    public void swapAnEnrolledClass() {
        // the header menu's Swap lists the enrolled classes
        app.click(R.id.header_overflow_view_id);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(android.R.id.list);
        // The menu's rows are built fresh from its adapter and matched by their tag against the
        // swap string; the matching row is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (app.current().getString(R.string.swap_class_enrollment).equals(item.getTag())) item.performClick();
        }
        app.idle();
        assertEquals(SwapClassesScreen.class, app.current().getClass());
        pick("Modern World History");
        // for a section of the same course in the cart
        app.click(R.id.classes_shoppingcart_container_id);
        assertEquals(ClassesScreen.class, app.current().getClass());
        pick("Modern World History");
        assertEquals(SwapScreen.class, app.current().getClass());
        String shown = app.text();
        // The enrolled 11:00-12:15 section is listed before the cart's 15:00-16:15 section, the
        // one swapped in.
        assertTrue(shown, shown.indexOf("11:00-12:15") < shown.indexOf("15:00-16:15"));
        // the sections' dates as the server sends them, not today
        assertTrue(shown, shown.contains(app.current().getString(R.string.enroll_startdate))
                && !shown.contains(EventListTask.formatDate("MM/dd/yy", HttpUtil.gmtMidnightMillis())));
        app.click(R.id.swap_yes_button_id);
        // The swap needs both the yes button and the accept confirmation before it runs.
        app.click(app.current().getString(R.string.swap_accept_text));

        assertEquals(EnrollmentScreen.class, app.current().getClass());
        shown = app.text();
        // After the swap, only the new section's time is enrolled.
        assertTrue(shown, shown.contains("Time: 15:00-16:15") && !shown.contains("Time: 11:00-12:15"));
    }

    @Test
    public void aRefusedCareersRequestDropsTheStalePassword() {
        // the password changed on the server since sign-in: it refuses the request (401)
        AuthProvider.getInstance().setPassword("changed");
        // Emptied so the task has to request careers from the server instead of using the cached
        // list.
        AppState.academicCareers.clear();
        // The base URL uses the driver's port, so the request reaches the served data, which
        // refuses it.
        new AcademicCareersTask("http://localhost:" + AppDriver.PORT + "/api/enroll", "student", "2272", false).execute();
        app.idle();
        // After the 401, the saved password must be gone from the preference store.
        assertNull(PreferenceStore.getInstance().getString(IntentExtras.authPassword));
    }

    @Test
    public void aRefusedSubjectsRequestDropsTheStalePassword() {
        AuthProvider.getInstance().setPassword("changed");
        // As above: emptied so the subjects request is actually sent and refused.
        AppState.subjects.clear();
        new SubjectsTask("http://localhost:" + AppDriver.PORT + "/api/enroll", "SAMPU", false).execute();
        app.idle();
        assertNull(PreferenceStore.getInstance().getString(IntentExtras.authPassword));
    }

    /**
     * Opens the search form from EnrollmentScreen, sets the term and the subject and submits;
     * callers then continue on the results list.
     */
    private void search(String term, String subject) {
        app.click(R.id.enrollment_search_container_id);
        List<Spinner> fields = new ArrayList<>();
        spinners(app.current().getWindow().getDecorView(), fields);
        choose(app, fields.get(0), term);
        choose(app, fields.get(2), subject);
        app.click(R.id.enrollment_button2_id);
    }

    /** Ticks the radio of the list row that shows text. */
    private void pick(String text) {
        // The text's own view sits inside the row, so the loop climbs parents until it reaches the
        // ancestor holding the radio button.
        View row = app.find(text);
        while (row.findViewById(R.id.radio_selected_id) == null) row = (View) row.getParent();
        row.findViewById(R.id.radio_selected_id).performClick();
        app.idle();
    }

    /**
     * Selects, without animation, each position whose item equals the given text, so with
     * duplicates the last match wins; the assert fails when no item matches.
     */
    static void choose(AppDriver app, Spinner field, String item) {
        for (int i = 0; i < field.getCount(); i++)
            if (item.equals(field.getItemAtPosition(i))) field.setSelection(i, false);
        app.idle();
        assertEquals(item, field.getSelectedItem());
    }

    /**
     * Pre-order walk: a spinner is added before anything nested inside it, and siblings are added
     * in child order.
     */
    static void spinners(View view, List<Spinner> found) {
        if (view instanceof Spinner) found.add((Spinner) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) spinners(((ViewGroup) view).getChildAt(i), found);
    }

    /** The sample data with 34 Physics classes in Spring 2027, copies of Programming Basics. */
    static Path dataWithPhysics() throws IOException {
        // Copies the sample data into a new temporary directory, so the edits never touch the
        // shared sample.
        Path to = AppDriver.copyOfSample(Files.createTempDirectory("enrollment"));
        Path json = to.resolve("api/enrollment.json");
        // Takes the first line that holds class number 20041 (Programming Basics); this relies on
        // that class being on a line of its own, and get throws if no line matches.
        String data = Files.readString(json), cs = data.lines().filter(l -> l.contains("\"classNo\":\"20041\"")).findFirst().get();
        StringBuilder physics = new StringBuilder(cs);
        // Example: i = 1 gives class number 30001, subject "PHY" and title "Physics 1"; i = 34
        // gives 30034 and "Physics 34".
        for (int i = 1; i <= 34; i++)
            physics.append('\n').append(cs.replace("20041", "" + (30000 + i)).replace("\"CS\"", "\"PHY\"").replace("Programming Basics", "Physics " + i));
        // The original line is replaced by itself followed by the 34 copies, so the CS class is
        // kept.
        Files.writeString(json, data.replace(cs, physics));
        return to;
    }
}
