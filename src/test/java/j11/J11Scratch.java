package j11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import server.ContentServer;

/** j11's scratch exploration (temporary; not a test). */
@RunWith(RobolectricTestRunner.class)
public class J11Scratch {
    @Test
    public void phone() throws Exception { run(); }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception { run(); }

    void run() throws Exception {
        if (Boolean.getBoolean("j11.log")) ShadowLog.stream = System.out;
        try (RandomAccessFile f = new RandomAccessFile("/tmp/campuslife-server.lock", "rw"); FileLock lock = f.getChannel().lock()) {
            ContentServer server = new ContentServer(ContentServer.DEFAULT_PORT, ContentServer.defaultDataDir()).start();
            try {
                explore();
            } finally {
                server.stop();
            }
        }
    }

    Application app;
    Activity act;

    void explore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String stop = System.getProperty("j11.stop", "HomeScreen");
        for (int n = 0; n < 6 && intent != null; n++) {
            open(intent);
            if (act.getClass().getSimpleName().equals(stop)) break;
            intent = null;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) intent = i;
        }
        String[] steps = System.getProperty("j11.steps", "").split(",");
        for (String s : steps) {
            if (s.isEmpty()) continue;
            System.out.println("-- step " + s);
            if (s.startsWith("click:")) {
                View v = act.findViewById(id(s.substring(6)));
                System.out.println("view " + v);
                v.performClick();
                settle();
            } else if (s.startsWith("text:")) {
                View v = findText(act.getWindow().getDecorView(), s.substring(5));
                System.out.println("view " + v);
                v.performClick();
                settle();
            } else if (s.startsWith("popup:")) {
                View ov = act.findViewById(id("header_overflow_view_id"));
                ov.performClick();
                settle();
                android.widget.PopupWindow pw = null;
                for (Class<?> k = act.getClass(); k != null && pw == null; k = k.getSuperclass())
                    for (java.lang.reflect.Field fl : k.getDeclaredFields())
                        if (android.widget.PopupWindow.class.isAssignableFrom(fl.getType())) { fl.setAccessible(true); if (fl.get(act) != null) pw = (android.widget.PopupWindow) fl.get(act); }
                android.widget.ListView lv = pw.getContentView().findViewById(android.R.id.list);
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    View row = lv.getAdapter().getView(i, null, lv);
                    System.out.println("popup item " + row.getTag());
                    if (s.substring(6).equals(row.getTag())) row.performClick();
                }
                settle();
            } else if (s.equals("next")) {
                Intent i = shadowOf(app).getNextStartedActivity();
                System.out.println("started " + i + " " + (i == null ? "" : i.getExtras()));
                if (i != null && i.getComponent() != null) open(i);
            } else if (s.equals("dump")) {
                dump(act.getWindow().getDecorView(), "");
            }
        }
    }

    void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        String name = intent.getComponent().getClassName();
        System.out.println("== " + name);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        c.setup();
        settle();
        act = c.get();
        if (Boolean.getBoolean("j11.dump")) dump(act.getWindow().getDecorView(), "");
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = findText(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long now = System.currentTimeMillis(), end = now + 20000, quiet = now;
        while ((now = System.currentTimeMillis()) < end && now - quiet < 1000) {
            if (!main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) quiet = now;
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
