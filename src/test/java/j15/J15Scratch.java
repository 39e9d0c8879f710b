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
                else if (s.startsWith("POP:")) { java.lang.reflect.Field f = com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity.class.getDeclaredField("headerWidget"); f.setAccessible(true); android.widget.PopupWindow p = (android.widget.PopupWindow) f.get(app.current()); android.widget.ListView lv = (android.widget.ListView) p.getContentView().findViewById(android.R.id.list); android.view.View v = null; for (int i = 0; i < lv.getAdapter().getCount(); i++) { android.view.View r = lv.getAdapter().getView(i, null, lv); System.out.println("popup: " + r.getTag()); if (s.substring(4).equals(r.getTag())) v = r; } v.performClick(); app.idle(); }
                else if (s.startsWith("ITEM:")) { android.view.View v = app.find(s.substring(5)); while (!(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent(); android.widget.AdapterView lv = (android.widget.AdapterView) v.getParent(); int pos = lv.getPositionForView(v); lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos)); app.idle(); }
                else if (s.startsWith("OPEN:")) { Class<?> c = Class.forName("com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui." + s.substring(5)); ((com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity) app.current()).openTrackIntent(new android.content.Intent(app.current(), c).putExtra("track", s.substring(5))); app.idle(); android.app.Activity emb = ((android.app.ActivityGroup) app.current()).getLocalActivityManager().getCurrentActivity(); System.out.println("embedded: " + emb); }
                else if (s.startsWith("ID:")) app.click(app.current().getResources().getIdentifier(s.substring(3), "id", app.current().getPackageName()));
                else app.click(s);
                System.out.println("started: " + app.started().get(app.started().size() - 1));
                dump(app, s);
            }
        } finally { app.stop(); }
    }

    @Test @Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception {
        AppDriver app = AppDriver.serve();
        app.failFast = false;
        try {
            app.launch();
            dump(app, "home");
            String[] steps = System.getProperty("steps", "Maps").split(",");
            for (String s : steps) {
                if (s.equals("BACK")) app.back();
                else if (s.startsWith("UP:")) { android.view.View v = app.find(s.substring(3)); while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent(); v.performClick(); app.idle(); }
                else if (s.startsWith("POP:")) { java.lang.reflect.Field f = com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity.class.getDeclaredField("headerWidget"); f.setAccessible(true); android.widget.PopupWindow p = (android.widget.PopupWindow) f.get(app.current()); android.widget.ListView lv = (android.widget.ListView) p.getContentView().findViewById(android.R.id.list); android.view.View v = null; for (int i = 0; i < lv.getAdapter().getCount(); i++) { android.view.View r = lv.getAdapter().getView(i, null, lv); System.out.println("popup: " + r.getTag()); if (s.substring(4).equals(r.getTag())) v = r; } v.performClick(); app.idle(); }
                else if (s.startsWith("ITEM:")) { android.view.View v = app.find(s.substring(5)); while (!(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent(); android.widget.AdapterView lv = (android.widget.AdapterView) v.getParent(); int pos = lv.getPositionForView(v); lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos)); app.idle(); }
                else if (s.startsWith("OPEN:")) { Class<?> c = Class.forName("com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui." + s.substring(5)); ((com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity) app.current()).openTrackIntent(new android.content.Intent(app.current(), c).putExtra("track", s.substring(5))); app.idle(); android.app.Activity emb = ((android.app.ActivityGroup) app.current()).getLocalActivityManager().getCurrentActivity(); System.out.println("embedded: " + emb); }
                else if (s.startsWith("START:")) { Class<?> c = Class.forName("com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui." + s.substring(6)); app.start(com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils.routeToTabletScreen(app.current(), new android.content.Intent(app.current(), c).putExtra("routeViaSideBar", true).putExtra("track", s.substring(6)))); }
                else if (s.startsWith("ID:")) app.click(app.current().getResources().getIdentifier(s.substring(3), "id", app.current().getPackageName()));
                else app.click(s);
                System.out.println("started: " + app.started().get(app.started().size() - 1));
                dump(app, s);
            }
        } finally { app.stop(); }
    }
}
