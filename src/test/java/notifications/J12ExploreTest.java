package notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import server.ContentServer;

/** temporary explorer (j12) */
@RunWith(RobolectricTestRunner.class)
public class J12ExploreTest {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        try (RandomAccessFile f = new RandomAccessFile("/tmp/campuslife-server.lock", "rw"); FileLock lock = f.getChannel().lock()) {
            ContentServer server = new ContentServer(8765, ContentServer.defaultDataDir()).start();
            try {
                String cfg = new String(new java.net.URL("http://localhost:8765/config.xml").openStream().readAllBytes(), "UTF-8");
                LoadConfigTask.applyConfig(LoadConfigTask.parseConfig(cfg));
                Activity a = Robolectric.buildActivity(NotificationsScreen.class, new Intent(RuntimeEnvironment.getApplication(), NotificationsScreen.class)).setup().get();
                settle();
                dump(a.getWindow().getDecorView(), "");
            } finally { server.stop(); }
        }
    }

    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100); }
    }

    static void dump(View v, String ind) {
        String s = v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility() != View.VISIBLE ? " (hidden)" : "");
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(ind + s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
