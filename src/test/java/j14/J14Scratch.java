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

    void run() throws Exception {
        app.failFast = false;
        app.launch();
        System.out.println(app.current() + "\n" + app.text());
        for (String s : System.getProperty("j14.clicks", "").split(",")) {
            if (s.isEmpty()) continue;
            if (s.startsWith("row:")) { row(s.substring(4)).performClick(); app.idle(); }
            else if (s.startsWith("in:")) { String[] k = s.substring(3).split("/"); clickIn(k[0], k[1]); }
            else if (s.startsWith("id:")) { View b = app.find(id(s.substring(3))); int n = app.started().size(); b.performClick(); app.idle(); for (Intent i : app.started().subList(n, app.started().size())) { System.out.println(s + " -> " + i + " " + i.getExtras()); Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT); if (in != null) System.out.println("   inner " + in + " " + in.getExtras()); } }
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
