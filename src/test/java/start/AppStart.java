package start;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
            try (AppDriver.Server server = new AppDriver.Server(ContentServer.defaultDataDir())) {
                System.out.println("Content server on " + server.http.getBase());
                super.run(notifier);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("The content server cannot start on port " + AppDriver.PORT, e);
            }
        }
    }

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
        File dir = new File(System.getProperty("buildDir", "target"), "screens/" + device);
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " (" + RuntimeEnvironment.getQualifiers() + ")");
        AppDriver driver = new AppDriver(null);
        driver.failFast = false;
        driver.quietMillis = 2000;
        driver.maxWaitMillis = 1000L * Integer.getInteger("start.wait", 30);
        driver.maxActivities = Integer.getInteger("start.screens", 10);
        List<Dialog> dialogs = new ArrayList<>();
        driver.onScreen = activity -> {
            String name = String.format("%02d-%s", dialogs.size() + 1, activity.getClass().getSimpleName());
            System.out.println("\n== " + name.substring(0, 2) + ". " + activity.getClass().getName());
            show(activity.getWindow().getDecorView(), new File(dir, name + ".png"), driver);
            Dialog dialog = driver.dialog();
            if (dialog != null && !dialogs.contains(dialog)) {
                System.out.println("-- a dialog over it:");
                show(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"), driver);
            }
            dialogs.add(dialog);
        };
        driver.launch();
        for (Intent intent : driver.started())
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))
                System.out.println("(left the app: " + intent + ")");
        driver.stop();
        List<String> failures = new ArrayList<>();
        for (Throwable e : driver.failures()) failures.add(String.valueOf(e));
        System.out.println(failures.isEmpty() ? "\nStarted without failures." : "\nFailures:\n  " + String.join("\n  ", failures));
        System.out.println("Screens in " + dir);
        if (!failures.isEmpty()) throw new AssertionError(failures.size() + " failure(s) in the start, see above");
    }

    /** Prints the shown text of a window and saves its picture. */
    private static void show(View root, File png, AppDriver driver) {
        try {
            for (String t : AppDriver.texts(root)) System.out.println("   " + t);
            AppDriver.screenshot(root, png);
            System.out.println("   -> " + png);
        } catch (Throwable e) {
            driver.failures().add(e);
            e.printStackTrace(System.out);
        }
    }
}
