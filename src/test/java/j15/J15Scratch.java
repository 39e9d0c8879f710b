package j15;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppDriver;

/** Scratch exploration for issue 15 (not a test of the suite). */
@RunWith(RobolectricTestRunner.class)
public class J15Scratch {
    void dump(AppDriver app, String what) {
        System.out.println("=== " + new java.util.Date() + " " + what + ": " + app.current().getClass().getSimpleName() + " stack=" + app.activities());
        System.out.println(app.text());
        for (Throwable t : app.failures()) { System.out.println("FAILURE:"); t.printStackTrace(System.out); }
        app.failures().clear();
    }

    @Test
    public void phone() throws Exception {
        AppDriver app = AppDriver.serve();
        app.failFast = false;
        try {
            app.launch();
            dump(app, "home");
            String[] steps = System.getProperty("steps", "Maps").split(",");
            for (String s : steps) {
                if (s.equals("BACK")) app.back();
                else if (s.startsWith("UP:")) { android.view.View v = app.find(s.substring(3)); while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent(); v.performClick(); app.idle(); }
                else if (s.startsWith("POP:")) { java.lang.reflect.Field f = com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity.class.getDeclaredField("headerWidget"); f.setAccessible(true); android.widget.PopupWindow p = (android.widget.PopupWindow) f.get(app.current()); android.view.View root = p.getContentView(); root.measure(0,0); root.layout(0,0,root.getMeasuredWidth(), root.getMeasuredHeight()); System.out.println(AppDriver.texts(root)); android.view.View v = null; java.util.ArrayList<android.view.View> out = new java.util.ArrayList<>(); root.findViewsWithText(out, s.substring(4), android.view.View.FIND_VIEWS_WITH_TEXT); v = out.get(0); while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent(); v.performClick(); app.idle(); }
                else if (s.startsWith("ID:")) app.click(app.current().getResources().getIdentifier(s.substring(3), "id", app.current().getPackageName()));
                else app.click(s);
                System.out.println("started: " + app.started().get(app.started().size() - 1));
                dump(app, s);
            }
        } finally { app.stop(); }
    }
}
