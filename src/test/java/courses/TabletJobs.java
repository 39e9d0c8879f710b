package courses;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletJobs {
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

    @Test
    public void explore() throws Exception {
        app.failFast = false;
        app.launch();
        for (int prompts = 0; app.dialog() != null && prompts < 5; prompts++) { app.dialog().dismiss(); app.idle(); }
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        Context context = RuntimeEnvironment.getApplication();
        app.start(DeviceUtils.routeToTabletScreen(context, new Intent(context, CoursesScreen.class).putExtra("routeViaSideBar", true)));
        System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        if (app.find(R.id.login_text_user_id) != null) {
            ((TextView) app.find(R.id.login_text_user_id)).setText("student");
            ((TextView) app.find(R.id.login_text_password_id)).setText("campus123");
            app.click(R.id.login_yes_button_id);
            System.out.println("SCREEN " + app.current().getClass() + "\n" + app.text());
        }
        for (Throwable t : app.failures()) t.printStackTrace(System.out);
    }
}
