package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import server.ContentServer;

/**
 * Drives the app in a Robolectric test as a user would, against the stand-in content server.
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * public class HomeTest {
 *     private AppDriver app;
 *     &#64;Before public void setUp() throws Exception { app = AppDriver.serve(); }  // or serve(Paths.get("src/test/resources/mydata"))
 *     &#64;After public void tearDown() { app.stop(); }
 *     &#64;Test public void newsOpens() {
 *         app.launch();                                  // LAUNCHER activity, its tasks, the activities it starts
 *         assertEquals(HomeScreen.class, app.current().getClass());
 *         app.click("News");                             // the shown view with that text, then idle()
 *         assertTrue(app.text().contains("First story"));
 *     }
 * }
 * </pre>
 * serve(dir): waits for the machine-wide lock (java.io.tmpdir/campuslife-server.lock, so test runs on
 *   one machine take turns), starts server.ContentServer on port 8765 (R.string.URL_PROD points there)
 *   with dir (default stubs/server/data; $BASE in its files becomes http://localhost:8765), and clears
 *   the stores (PreferenceStore, LocalCache) an earlier test in this JVM left open. Set stored values
 *   (PreferenceStore.getInstance().put...) after serve() and before launch(). Other statics of the app
 *   (AppState, ContentLookup) carry over between the tests of one JVM.
 * launch(): starts the LAUNCHER activity from the manifest, then idle(). start(intent): starts an
 *   activity of the app, then idle().
 * idle(): runs the main looper (its clock keeping pace) until it and the AsyncTask pool have been quiet
 *   for quietMillis (at most maxWaitMillis), starting each activity the app started meanwhile (the one
 *   below is paused and stopped) and closing finished ones (their result goes to the one below, which
 *   resumes). Exceptions on the main looper, in the app's threads or on the way are thrown from here
 *   (or, with failFast off, kept in failures()).
 * current(): the top activity; activities(): the stack, top first; started(): every intent the app
 *   started (also those that leave the app: browser, dialer...; resolved ones carry their component);
 *   dialog(): the dialog showing, or null.
 * find(text) / find(id): the shown view (in the dialog if one shows, else the top activity) whose text
 *   (TextView text or hint, content description, or text a custom view draws) equals text, else the
 *   first that contains it; null if none. click(text) / click(id): performClick on it (a row of a list
 *   or grid: performItemClick on the list), then idle().
 * text(): the shown texts of the dialog (if one shows) and the top activity, one per line.
 * back(): onBackPressed on the top activity, then idle(). screenshot(file): saves a PNG of the window.
 * contrast(text): the contrast ratio (1 to 21, as WCAG reckons it) of a text's colour against the nearest
 *   opaque colour behind it (its own or an enclosing view's background; white if none).
 * stop(): stops the server, releases the lock, clears the stores again.
 */
public final class AppDriver {
    public static final int PORT = ContentServer.DEFAULT_PORT;

    public long quietMillis = 1500;
    public long maxWaitMillis = 30000;
    public int maxActivities = 20;
    public boolean failFast = true;
    /** Told each time a new top activity has settled (before the activities it started are opened). */
    public Consumer<Activity> onScreen;

    private final Server server;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<Intent> started = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();
    private final Map<Intent.FilterComparison, String> hosted = new HashMap<>();
    private Activity lastShown;
    private final Map<Activity, ActivityController<?>> resultsWaiting = new HashMap<>();

    /** The stand-in server on port 8765 with dataDir, held under the machine-wide lock until closed. */
    public static final class Server implements AutoCloseable {
        public final ContentServer http;
        private final FileChannel channel;
        private final FileLock lock;

        public Server(Path dataDir) throws IOException, InterruptedException {
            channel = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "campuslife-server.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock held = null;
            while (held == null) {
                try {
                    held = channel.lock();
                } catch (OverlappingFileLockException e) {
                    Thread.sleep(200);  // held by another test in this JVM
                }
            }
            lock = held;
            ContentServer started = null;
            for (int tries = 0; started == null; tries++) {
                try {
                    started = new ContentServer(PORT, dataDir).start();
                } catch (BindException e) {
                    if (tries == 150) {
                        close();
                        throw e;
                    }
                    Thread.sleep(200);  // someone without the lock is on the port
                }
            }
            http = started;
        }

        @Override
        public void close() {
            try {
                if (http != null) http.stop();
                lock.release();
                channel.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static AppDriver serve() throws Exception {
        return serve(ContentServer.defaultDataDir());
    }

    /** Copies the sample data (stubs/server/data) into to, for a test that serves it changed; returns to. */
    public static Path copyOfSample(Path to) throws IOException {
        Path sample = ContentServer.defaultDataDir();
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(sample.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t);
            }
        }
        return to;
    }

    /** A copy of the sample data in to with its config.xml changed by edit; returns to. */
    public static Path copyOfSample(Path to, UnaryOperator<String> edit) throws IOException {
        Path config = copyOfSample(to).resolve("config.xml");
        Files.writeString(config, edit.apply(Files.readString(config)));
        return to;
    }

    public static AppDriver serve(Path dataDir) throws Exception {
        return new AppDriver(new Server(dataDir));
    }

    /** A driver for an app whose server is run by the caller (server may be null). */
    public AppDriver(Server server) {
        this.server = server;
        clearStores();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fail(e));
        // Robolectric keeps no embedded id for a start by an activity hosted in a group (the side bar's
        // module screens): noted here, so that its result goes back through the group to it, as Android does
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                if (who instanceof ActivityGroup && StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getMethodName().endsWith("startActivityFromChild"))))
                    hosted.put(new Intent.FilterComparison(intent), ((ActivityGroup) who).getLocalActivityManager().getCurrentId());
                return null;
            }
        });
    }

    public void stop() {
        if (server != null) server.close();
        clearStores();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    public AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    }

    public AppDriver start(Intent intent) {
        open(intent);
        return idle();
    }

    public AppDriver idle() {
        for (int opened = 0; ; ) {
            settle();
            Activity top = current();
            if (top != null && top != lastShown && onScreen != null) onScreen.accept(top);
            lastShown = top;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> finishing = null;
            for (ActivityController<? extends Activity> c : stack) if (c.get().isFinishing()) finishing = c;
            if (next != null) {
                if (opened++ == maxActivities) fail(new IllegalStateException("more than " + maxActivities + " activities started"));
                else open(next);
            } else if (finishing != null) {
                close(finishing);
            } else {
                break;
            }
            if (!failures.isEmpty() && failFast) break;
        }
        if (failFast && !failures.isEmpty()) {
            Throwable first = failures.get(0);
            failures.clear();
            if (first instanceof RuntimeException) throw (RuntimeException) first;
            if (first instanceof Error) throw (Error) first;
            throw new IllegalStateException(first);
        }
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public List<Activity> activities() {
        List<Activity> all = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) all.add(c.get());
        return all;
    }

    public List<Intent> started() {
        return started;
    }

    public List<Throwable> failures() {
        return failures;
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public View find(String text) {
        List<View> views = new ArrayList<>();
        collect(window(), views);
        for (View v : views) if (text.equals(shown(v))) return v;
        for (View v : views) if (shown(v) != null && shown(v).contains(text)) return v;
        return null;
    }

    public View find(int id) {
        return window().findViewById(id);
    }

    public AppDriver click(String text) {
        return click(find(text), text);
    }

    public AppDriver click(int id) {
        return click(find(id), "id " + id);
    }

    private AppDriver click(View view, String what) {
        if (view == null) throw new AssertionError("no shown view with " + what + " in:\n" + text());
        // the view, or the nearest one above it that listens to clicks; a row of a list or grid that
        // does not listen itself is clicked as the list does it
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return idle();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return idle();
            }
        }
        view.performClick();
        return idle();
    }

    public AppDriver back() {
        current().onBackPressed();
        return idle();
    }

    public String text() {
        StringBuilder all = new StringBuilder();
        for (String t : texts(window())) all.append(t).append('\n');
        return all.toString();
    }

    /** The root of the dialog showing, else of the top activity's window. */
    public View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    public void screenshot(File png) throws IOException {
        screenshot(window(), png);
    }

    public static double contrast(TextView text) {
        int behind = Color.WHITE;
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            int c = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                    : d instanceof GradientDrawable && ((GradientDrawable) d).getColors() != null ? ((GradientDrawable) d).getColors()[0] : 0;
            if (Color.alpha(c) == 255) {
                behind = c;
                break;
            }
        }
        double a = luminance(text.getCurrentTextColor()), b = luminance(behind);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int colour) {
        double l = 0, weights[] = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = (colour >> (16 - 8 * i) & 0xFF) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    // ------------------------------------------------------------------ the parts the start runner shares

    /** The shown texts under root, as "ViewClass: text", in view order. */
    public static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(layOut(root), views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            String t = shown(v);
            if (t != null) texts.add(v.getClass().getSimpleName() + ": " + t.replace('\n', ' '));
        }
        return texts;
    }

    public static void screenshot(View root, File png) throws IOException {
        layOut(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ------------------------------------------------------------------ inside

    private void fail(Throwable e) {
        synchronized (failures) {
            failures.add(e);
        }
        if (!failFast) {
            System.out.println("!! FAILURE: " + e);
            e.printStackTrace(System.out);
        }
    }

    private void open(Intent intent) {
        started.add(intent);
        if (intent.getComponent() == null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) return;  // leaves the app
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) return;
        ActivityController<? extends Activity> below = stack.peek();
        try {
            if (below != null) below.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            stack.push(controller);
            // as Android does: an activity that finishes while being created is not started or resumed
            controller.create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            else lastShown = controller.get();  // never shown
            if (below != null) below.stop();
        } catch (Throwable e) {
            fail(e);
        }
    }

    // closes a finished activity; from the top, its result goes to the one below (when it was started
    // for a result there), which comes back; from under the top, as Android does, its result waits
    // until the one below it comes back
    private void close(ActivityController<? extends Activity> finished) {
        boolean top = finished == stack.peek();
        List<ActivityController<? extends Activity>> all = new ArrayList<>(stack);
        stack.remove(finished);
        try {
            if (!top) {
                if (all.indexOf(finished) + 1 < all.size()) resultsWaiting.put(all.get(all.indexOf(finished) + 1).get(), finished);
                finished.destroy();
                return;
            }
            finished.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.peek();
            if (below == null) return;
            below.restart();  // as Android does: onRestart and onStart, then the results, then onResume
            for (ActivityController<?> from : new ActivityController<?>[] {resultsWaiting.remove(below.get()), finished}) {
                if (from == null) continue;
                Intent request = from.get().getIntent();
                Method lookup = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
                lookup.setAccessible(true);
                Object target = null;
                try {
                    target = lookup.invoke(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), request);
                } catch (InvocationTargetException notStartedByIntent) {
                    // started some other way
                }
                if (target != null) {
                    Field requestCode = target.getClass().getDeclaredField("requestCode");
                    requestCode.setAccessible(true);
                    String who = hosted.remove(new Intent.FilterComparison(request));
                    if (requestCode.getInt(target) >= 0 && who != null)  // as the group does: to the activity hosted in it that asked
                        shadowOf(((ActivityGroup) below.get()).getLocalActivityManager().getActivity(who)).callOnActivityResult(requestCode.getInt(target),
                                shadowOf(from.get()).getResultCode(), shadowOf(from.get()).getResultIntent());
                    else if (requestCode.getInt(target) >= 0)
                        shadowOf(below.get()).receiveResult(request, shadowOf(from.get()).getResultCode(), shadowOf(from.get()).getResultIntent());
                }
            }
            below.resume();
        } catch (Throwable e) {
            fail(e);
        }
    }

    private void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long now = System.currentTimeMillis(), end = now + maxWaitMillis, quiet = now;
        while ((now = System.currentTimeMillis()) < end && now - quiet < quietMillis) {
            if (!main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) quiet = now;
            try {
                main.idleFor(Duration.ofMillis(100));
            } catch (Throwable e) {
                fail(e);
                quiet = now;
                if (failFast) return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (now >= end) fail(new IllegalStateException("the app's tasks still run after " + maxWaitMillis / 1000 + " s"));
    }

    private static View layOut(View root) {
        if (root.getWidth() == 0) {
            DisplayMetrics size = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size.widthPixels, size.heightPixels);
        }
        return root;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
    }

    // the text a view shows: a TextView's text (or [hint]), else the text a leaf view draws itself (a
    // home tile...), else its content description; null if none
    private static String shown(View view) {
        String t = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            t = text.getText().toString().trim();
            if (t.isEmpty() && text.getHint() != null) t = "[" + text.getHint() + "]";
        } else if (!(view instanceof ViewGroup) && view.getWidth() > 0) {
            StringBuilder drawn = new StringBuilder();
            view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.append(drawn.length() == 0 ? "" : " ").append(text);
                }
            });
            t = drawn.toString();
        }
        if ((t == null || t.isEmpty()) && view.getContentDescription() != null) t = view.getContentDescription().toString().trim();
        return t == null || t.isEmpty() ? null : t;
    }

    private static void clearStores() {
        for (String store : new String[] {"com.b.a.a.storage.PreferenceStore", "com.b.a.a.storage.LocalCache"}) {
            try {
                Class<?> type = Class.forName(store);
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                Object open = instance.get(null);
                instance.set(null, null);
                // its database is closed, as the process that held it would have ended
                for (Field f : type.getDeclaredFields()) {
                    f.setAccessible(true);
                    Object value = open == null || Modifier.isStatic(f.getModifiers()) ? null : f.get(open);
                    if (value instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) value).close();
                    if (value instanceof SQLiteDatabase) ((SQLiteDatabase) value).close();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
