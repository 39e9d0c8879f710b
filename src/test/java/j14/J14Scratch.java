package j14;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import server.ContentServer;

/** j14's scratch exploration (temporary; not a test). */
@RunWith(RobolectricTestRunner.class)
public class J14Scratch {
    @Test
    public void explore() throws Exception {
        if (Boolean.getBoolean("j14.log")) ShadowLog.stream = System.out;
        ContentServer server = null;
        try (ServerSocket s = new ServerSocket(ContentServer.DEFAULT_PORT)) {
        } catch (Exception e) {
            System.out.println("port busy, using the running server");
        }
        try {
            server = new ContentServer(ContentServer.DEFAULT_PORT, ContentServer.defaultDataDir()).start();
        } catch (Exception e) {
            server = null;
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String stop = System.getProperty("j14.stop", "HomeScreen");
            for (int n = 0; n < 6 && intent != null; n++) {
                if (intent.getComponent() == null) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                    intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                }
                String name = intent.getComponent().getClassName();
                System.out.println("== " + name);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
                c.setup();
                settle();
                dump(c.get().getWindow().getDecorView(), "");
                if (name.endsWith(stop)) break;
                Intent next = null;
                for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) next = i;
                intent = next;
            }
        } finally {
            if (server != null) server.stop();
        }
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
