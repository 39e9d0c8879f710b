package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.ContentServer;

/**
 * The app's start (the README's start command; not a test, so the normal test run skips it): starts the
 * stand-in content server on localhost:8765 with the sample data, then the app as Android does (the
 * Application from the manifest, then the LAUNCHER activity), lets the app's tasks finish, and for each
 * activity the app starts prints its class and the text it shows and saves a PNG under target/screens/.
 * -Dstart=tablet runs it as a tablet; -Dstart.screens (10), -Dstart.wait (seconds per screen, 30) and
 * -Dstart.log=true (the app's log) tune it.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** Runs the server around the start, and only the method the "start" setting names. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> getChildren() {
            List<FrameworkMethod> chosen = new ArrayList<>();
            for (FrameworkMethod m : super.getChildren())
                if (m.getMethod().getName().equals(System.getProperty("start", "phone"))) chosen.add(m);
            return chosen;
        }

        @Override
        public void run(RunNotifier notifier) {
            ContentServer server;
            try {
                server = new ContentServer(ContentServer.DEFAULT_PORT, ContentServer.defaultDataDir()).start();
            } catch (IOException e) {
                throw new IllegalStateException("The content server cannot listen on port " + ContentServer.DEFAULT_PORT, e);
            }
            System.out.println("Content server on " + server.getBase());
            try {
                super.run(notifier);
            } finally {
                server.stop();
            }
        }
    }

    private final List<String> failures = new ArrayList<>();

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String device) throws Exception {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> fail("thread " + t.getName(), e));
        File dir = new File(System.getProperty("buildDir", "target"), "screens/" + device);
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " (" + RuntimeEnvironment.getQualifiers() + ")");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Deque<Intent> started = new ArrayDeque<>(Collections.singleton(launch));
        Dialog shownDialog = null;
        int max = Integer.getInteger("start.screens", 10);
        for (int n = 1; !started.isEmpty() && n <= max; ) {
            Intent intent = started.poll();
            if (intent.getComponent() == null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if (target == null) {
                    System.out.println("\n(leaves the app: " + intent + ")");
                    continue;
                }
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            String name = intent.getComponent().getClassName();
            System.out.println("\n== " + n + ". " + name);
            Activity activity = null;
            try {
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
                activity = controller.get();
                controller.setup();
            } catch (Throwable e) {
                fail(name, e);
            }
            settle();
            if (activity != null && activity.getWindow() != null) show(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("-- dialog over it:");
                show(dialog.getWindow().getDecorView(), new File(dir, String.format("%02d-dialog.png", n)));
            }
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(next);
            n++;
        }
        System.out.println(failures.isEmpty() ? "\nStarted without failures." : "\nFailures:\n  " + String.join("\n  ", failures));
        System.out.println("Screens in " + dir);
        if (!failures.isEmpty()) throw new AssertionError(failures.size() + " failure(s) in the start, see above");
    }

    /** Runs the main looper, its clock keeping pace, until it and the AsyncTask pool have been quiet for 2 s. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long now = System.currentTimeMillis(), end = now + 1000L * Integer.getInteger("start.wait", 30), quiet = now;
        while ((now = System.currentTimeMillis()) < end && now - quiet < 2000) {
            if (!main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) quiet = now;
            try {
                main.idleFor(Duration.ofMillis(100));
            } catch (Throwable e) {
                fail("main looper", e);
                quiet = now;
            }
            Thread.sleep(100);
        }
        if (now >= end) fail("still busy after " + (end - quiet) / 1000 + " s", null);
    }

    /** Prints the visible text of a window and saves its picture. */
    private void show(View root, File png) {
        try {
            if (root.getWidth() == 0) {
                DisplayMetrics size = root.getResources().getDisplayMetrics();
                root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, size.widthPixels, size.heightPixels);
            }
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            for (String t : texts) System.out.println("   " + t);
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   -> " + png);
        } catch (Throwable e) {
            fail("showing " + png.getName(), e);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.isEmpty()) texts.add(view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
        }
        else if (!(view instanceof ViewGroup)) {
            // a view that draws its own text (a home tile...): the text it draws
            StringBuilder drawn = new StringBuilder();
            view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.append(drawn.length() == 0 ? "" : " ").append(text);
                }
            });
            if (drawn.length() > 0) texts.add(view.getClass().getSimpleName() + ": " + drawn);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private void fail(String where, Throwable e) {
        synchronized (failures) {
            failures.add(where + (e == null ? "" : ": " + e));
        }
        System.out.println("!! FAILURE in " + where);
        if (e != null) e.printStackTrace(System.out);
    }
}
