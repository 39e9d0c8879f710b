/*
 * Runs the app under Robolectric with a Resources shadow that answers the custom-maps switch with
 * a fixed value and passes every other string id to the real Resources. It then checks that
 * tapping Maps on home lands on CustomScreen and that no intent started during the test names
 * MapsScreen. The shadow is registered for the whole class through @Config, so it is already in
 * place when setUp starts the app.
 */
package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.res.Resources;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CustomScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import start.AppDriver;

/**
 * The custom-maps switch (the USE_CUSTOM_MAPS_MODULE resource) on: the Maps module opens CustomScreen instead of
 * the map. A class of its own, as the module list is built once per JVM, at the first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomMapsTest.CustomMapsOn.class)
public class CustomMapsTest {
    /**
     * Created in each setUp and stopped in tearDown, so no driver outlives its test.
     */
    AppDriver app;

    /** The app's resources with the switch on (the value is matched ignoring case). */
    @Implements(Resources.class)
    public static class CustomMapsOn extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected String getString(int id) {
            // Only the switch's id is intercepted. Every other id goes through the reflector to
            // the unshadowed getString, because calling real.getString here would re-enter this
            // shadow and recurse.
            return id == R.string.USE_CUSTOM_MAPS_MODULE ? "cm_maps_enable" : reflector(Real.class, real).getString(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            String getString(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        DateFormatter.setNotificationTutorialVersion("1.0");
        // With prompts and the tutorial off before launch, the test can assert HomeScreen right
        // after launch without backing out of a prompt first.
        AppState.canShowPrompts = AppState.canShowTutorial = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theMapsModuleOpensTheCustomScreenInsteadOfTheMap() {
        app.launch();
        assertEquals(HomeScreen.class, app.current().getClass());
        MapsPhoneTest.tap(app, "Maps");
        assertEquals(CustomScreen.class, app.current().getClass());
        // Every intent started during the whole test is checked, so a MapsScreen start that was
        // quickly replaced still fails. The intent's text is the failure message.
        for (Intent i : app.started()) assertFalse(i.toString(), i.toString().contains("MapsScreen"));
    }
}
