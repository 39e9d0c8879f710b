package courses;

import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class CoursesJobs {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void tap(String text) {
        View v = app.find(text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + app.text());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.idle();
    }

    private void menu(String item) {
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = menu.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        System.out.println("MENU " + AppDriver.texts(content));
        View v = content.findViewWithTag(item);
        v.performClick();
        app.idle();
    }

    @Test
    public void explore() throws Exception {
        app.failFast = false;
        app.launch();
        app.click("Courses");
        ((TextView) app.find(R.id.login_text_user_id)).setText("student");
        ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
        app.click(R.id.login_yes_button_id);
        System.out.println("BUILDINGS " + AppState.buildingsByTerm);
        System.out.println("TAG " + app.find(R.id.header_title_id).getTag());
        app.click(R.id.header_overflow_view_id);
        menu("Map");
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        app.back();
        app.click(R.id.header_overflow_view_id);
        menu("Add to calendar");
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        app.click("Yes");
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement st : org.robolectric.Shadows.shadowOf(app.current().getContentResolver()).getInsertStatements())
            System.out.println("INSERT " + st.getUri() + " " + st.getContentValues());
        for (android.content.Intent i : app.started()) System.out.println("STARTED " + i + " " + i.getExtras());
        tap("Course: BIO - 101");
        app.click(R.id.header_maps_gps_button_id);
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        for (Throwable t : app.failures()) t.printStackTrace(System.out);
    }
}
