/*
 * Tests logout for a school whose header shows no logo. setUp copies the sample content into a
 * temporary folder, empties the uselogo value in the copy's config.xml and serves that copy. The
 * test stores a user name and password and opens the info screen from home. It declines the logout
 * prompt and checks the password is kept, then confirms and checks that both stored entries are
 * cleared.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InfoScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.ContentServer;
import start.AppDriver;

/** Logout from the info screen's overflow menu, for an institution whose header shows no logo (so no logout button). */
@RunWith(RobolectricTestRunner.class)
public class InfoLogoutTest {
    /**
     * TemporaryFolder gives every test a fresh directory and deletes it afterwards, so the edit
     * never reaches the shared sample data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Path data = tmp.getRoot().toPath();
        Path from = ContentServer.defaultDataDir();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk also yields directories, so only regular files are copied.
            for (Path f : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(f)) {
                    // Parent directories are created first because Files.copy does not create
                    // them.
                    Files.createDirectories(data.resolve(from.relativize(f)).getParent());
                    Files.copy(f, data.resolve(from.relativize(f)));
                }
        }
        Path config = data.resolve("config.xml");
        // This is an exact text match. If config.xml spells the entry differently, the file stays
        // as it was and the logo stays on.
        Files.writeString(config, Files.readString(config).replace("<key>uselogo</key><string>true</string>", "<key>uselogo</key><string></string>"));
        app = AppDriver.serve(data);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        // Credentials are stored before launch, so the app starts as a logged-in user.
        LoginTask.storeCredential(RuntimeEnvironment.getApplication(), IntentExtras.authName, "student");
        LoginTask.storeCredential(RuntimeEnvironment.getApplication(), IntentExtras.authPassword, "campus123");
        SettingsDriver.launch(app);
        app.click(R.id.home_trans_info_icon_id);
        assertEquals(InfoScreen.class, app.current().getClass());

        SettingsDriver.overflow(app, "Logout");
        assertTrue(app.text(), app.text().contains("Are you sure you want to log out?"));
        // Declining must leave the stored password in place.
        app.click("No");
        assertTrue(PreferenceStore.getInstance().get(IntentExtras.authPassword) != null);

        SettingsDriver.overflow(app, "Logout");
        // Confirming must remove both the password and the user name.
        app.click("Yes");
        assertNull(PreferenceStore.getInstance().get(IntentExtras.authPassword));
        assertNull(PreferenceStore.getInstance().get(IntentExtras.authName));
    }
}
