package enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

/**
 * Registration (issue 19) from the app's start on a phone, against the stand-in server's sample data:
 * user "student" is enrolled in two Fall 2026 classes and has one Spring 2027 class in the shopping cart.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        app.launch();
        // the app's own sign-in request, as LoginScreen sends it
        new LoginTask(RuntimeEnvironment.getApplication(), "student", "campus123").execute();
        app.idle();
        app.click("Registration");
    }

    @After
    public void tearDown() {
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

        Spinner terms = (Spinner) app.find(R.id.enrollment_spinner_id);
        assertEquals("Spring 2027", terms.getItemAtPosition(1));
        terms.setSelection(1);
        app.idle();
        shown = app.text();
        assertTrue(shown, shown.contains("You have no classes in Spring 2027"));
        assertFalse(shown, shown.contains("Introduction to Biology"));
    }
}
