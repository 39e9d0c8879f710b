package j14;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import start.AppDriver;

/** j14's scratch exploration (temporary; not a test). */
@RunWith(RobolectricTestRunner.class)
public class J14Scratch {
    AppDriver app;

    @Before public void setUp() throws Exception { if (Boolean.getBoolean("j14.log")) ShadowLog.stream = System.out; app = AppDriver.serve(); }
    @After public void tearDown() { app.stop(); }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    View row(String text) {
        View v = app.find(text);
        while (v != null && v.getId() != id("list_item_id")) v = (View) v.getParent();
        return v;
    }

    void clickIn(String container, String button) {
        View b = app.current().findViewById(id(container)).findViewById(id(button));
        int n = app.started().size();
        b.performClick();
        app.idle();
        for (Intent i : app.started().subList(n, app.started().size())) {
            System.out.println(container + "/" + button + " -> " + i + " " + i.getExtras());
            Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (in != null) System.out.println("   inner " + in + " data=" + in.getData() + " " + in.getExtras());
        }
    }

    void openItem(String name) throws Exception {
        for (Object group : com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.menuGroups.values())
            for (Object o : (java.util.List) group) {
                com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem it = (com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem) o;
                if (name.equals(it.name)) {
                    java.lang.reflect.Method m = com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity.class.getDeclaredMethod("openMenuItem", it.getClass());
                    m.setAccessible(true);
                    m.invoke(app.current(), it);
                    app.idle();
                    return;
                }
            }
        throw new AssertionError("no item " + name);
    }

    void run() throws Exception {
        app.failFast = false;
        app.launch();
        System.out.println(app.current() + "\n" + app.text());
        android.widget.ExpandableListView l = (android.widget.ExpandableListView) app.find(id("sidebar_expandable_list"));
        if (l != null) { android.widget.ExpandableListAdapter a = l.getExpandableListAdapter(); System.out.println("groups " + (a == null ? -1 : a.getGroupCount()) + " h=" + l.getHeight() + " names=" + com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.groupNames + " menu=" + com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.menuGroups);
            for (int g = 0; a != null && g < a.getGroupCount(); g++) { System.out.print(a.getGroup(g) + ": "); for (int c = 0; c < a.getChildrenCount(g); c++) { com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem it = (com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem) a.getChild(g, c); System.out.print(it.name + "/" + it.targetClass + "/" + it.hidden + ", "); } System.out.println(); } }
        for (String s : System.getProperty("j14.clicks", "").split(",")) {
            if (s.isEmpty()) continue;
            if (s.startsWith("row:")) { row(s.substring(4)).performClick(); app.idle(); }
            else if (s.startsWith("in:")) { String[] k = s.substring(3).split("/"); clickIn(k[0], k[1]); }
            else if (s.startsWith("id:")) { View b = app.find(id(s.substring(3))); int n = app.started().size(); b.performClick(); app.idle(); for (Intent i : app.started().subList(n, app.started().size())) { System.out.println(s + " -> " + i + " " + i.getExtras()); Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT); if (in != null) System.out.println("   inner " + in + " " + in.getExtras()); } }
            else if (s.startsWith("track:")) { ((com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity) app.current()).openTrackIntent(new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui." + s.substring(6)))); app.idle(); }
            else if (s.startsWith("open:")) { android.content.Context c = RuntimeEnvironment.getApplication(); app.start(com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils.routeToTabletScreen(c, new Intent(c, Class.forName("com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui." + s.substring(5))).putExtra("track", "x"))); }
            else if (s.startsWith("item:")) { openItem(s.substring(5)); }
            else app.click(s);
            System.out.println("-- after " + s + ": " + app.current() + "\n" + app.text());
        }
        for (Throwable t : app.failures()) t.printStackTrace(System.out);
    }

    @Test
    public void phone() throws Exception { run(); }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception { run(); }
}
