/*
 * Replaces LocalActivityManager's launch and lifecycle calls with a map of embedded records, each
 * holding a Robolectric ActivityController and the lifecycle level it has reached. startActivity
 * either reuses a record's activity, hands it the new intent, or rebuilds it. Every lifecycle
 * change goes through moveTo, which walks one record up or down the NONE, CREATED, STARTED,
 * RESUMED ladder. The group's dispatch calls set groupState, which new activities are brought up
 * to. The resumed field names the one record that follows the group into and out of RESUMED.
 * dispatchCreate must run before any startActivity, or startActivity throws.
 */
package start;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LocalActivityManager (the side bar's embedded module activities) as Android runs it, for Robolectric.
 * The real one launches through ActivityThread.startActivityNow -> performLaunchActivity, which Robolectric's
 * ActivityThread cannot run (no system context, no package manager service: NPE / UnsupportedOperationException
 * in SdkSandboxActivityAuthority.isSdkSandboxActivityIntent). Here each embedded activity is built with
 * Robolectric.buildActivity, given the group as its parent and its id as its embedded id (as the real
 * LocalActivityManager does, so its finish() and startActivity go through the group and results come back to
 * it), and kept in the group's state (created, resumed, paused, stopped, destroyed with the group). Its window
 * is returned and not added to the window manager: the group adds its decor view to its own layout.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
    /**
     * The numeric order matters: moveTo compares these with < and >=, so a higher value must mean
     * further up the lifecycle.
     */
    private static final int NONE = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    @RealObject
    private LocalActivityManager real;

    /**
     * Insertion order is kept, so dispatchStop and dispatchDestroy visit the embedded activities
     * in the order their ids were first started; restarting an existing id keeps its place.
     */
    private final Map<String, Embedded> activities = new LinkedHashMap<>();
    /**
     * The record last started or re-shown, and the only one resumed and paused with the group; it
     * answers getCurrentActivity and getCurrentId. Null before any start and after that record is
     * destroyed.
     */
    private Embedded resumed;
    private int groupState = NONE;

    private static final class Embedded {
        final String id;
        ActivityController<? extends Activity> controller;
        int state = NONE;
        /**
         * Set once the activity has been stopped, so its next climb to STARTED calls restart
         * instead of start and postCreate; cleared when a fresh activity is built for the id.
         */
        boolean stopped;

        Embedded(String id) {
            this.id = id;
        }
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        if (groupState == NONE) throw new IllegalStateException("Activities can't be added until the containing group has been created.");
        Embedded r = activities.get(id);
        // Resolving against the manifest gives the class name and launch mode; the class name
        // decides below whether the activity already under this id can be kept.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) throw new IllegalStateException("no activity in the manifest for " + intent);
        ActivityInfo info = resolved.activityInfo;
        // A different record that is resumed is paused to STARTED first, so at most one embedded
        // activity is resumed at a time; starting the same id again skips this.
        if (resumed != null && resumed != r && groupState == RESUMED) moveTo(resumed, STARTED);
        if (r == null) {
            r = new Embedded(id);
            activities.put(id, r);
        } else if (r.controller != null) {
            Activity old = r.controller.get();
            if (old.getClass().getName().equals(info.name)) {
                // A non-standard launch mode, or FLAG_ACTIVITY_SINGLE_TOP on the intent, keeps the
                // instance: it gets onNewIntent, is brought back to the group's level and becomes
                // current.
                if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    r.controller.newIntent(intent);
                    moveTo(r, groupState);
                    resumed = r;
                    return old.getWindow();
                }
                // A standard-mode activity is kept only when the new intent is filterEquals to its
                // current one and CLEAR_TOP is not set; it then just takes the new intent, without
                // onNewIntent.
                if (old.getIntent().filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
                    old.setIntent(intent);
                    moveTo(r, groupState);
                    resumed = r;
                    return old.getWindow();
                }
            }
            // Any other case tears the old activity down to NONE before a fresh one replaces it
            // under the same id.
            moveTo(r, NONE);
        }
        try {
            r.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Copies the manager's own mParent, the group activity, into the child's private mParent
        // field, and sets mEmbeddedID by reflection, since buildActivity sets neither.
        ReflectionHelpers.setField(Activity.class, r.controller.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
        ReflectionHelpers.setField(Activity.class, r.controller.get(), "mEmbeddedID", id);
        // The new controller has not been created yet, so the record starts again from NONE;
        // moveTo then climbs to the group's level, for example all the way to RESUMED when the
        // group is already resumed.
        r.state = NONE;
        r.stopped = false;
        moveTo(r, groupState);
        resumed = r;
        return r.controller.get().getWindow();
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        // A null or unknown id returns null and changes nothing.
        Embedded r = id == null ? null : activities.remove(id);
        if (r == null) return null;
        if (r == resumed) resumed = null;
        // Read before the teardown so the destroyed activity's window can be returned, as the real
        // method does.
        Window window = r.controller.get().getWindow();
        if (finish) r.controller.get().finish();
        moveTo(r, NONE);
        return window;
    }

    @Implementation
    protected Activity getActivity(String id) {
        Embedded r = activities.get(id);
        // Null for an unknown id or for a record that has no controller.
        return r == null || r.controller == null ? null : r.controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return resumed == null ? null : resumed.controller.get();
    }

    @Implementation
    protected String getCurrentId() {
        return resumed == null ? null : resumed.id;
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
        // Only records the level; the saved state is ignored and no embedded activity is created
        // here.
        groupState = CREATED;
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        groupState = RESUMED;
        // Only the current record is resumed; the others stay at STARTED or below.
        if (resumed != null) moveTo(resumed, RESUMED);
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Only the current record needs pausing, since no other record is above STARTED.
        groupState = STARTED;
        if (resumed != null) moveTo(resumed, STARTED);
    }

    @Implementation
    protected void dispatchStop() {
        groupState = CREATED;
        // Every record drops to CREATED, and each one that had started is marked stopped, so a
        // later resume goes through restart.
        for (Embedded r : activities.values()) moveTo(r, CREATED);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // The records are copied and the map cleared first, so getActivity and getCurrentActivity
        // answer null while the activities' own teardown callbacks run.
        List<Embedded> all = new ArrayList<>(activities.values());
        activities.clear();
        resumed = null;
        for (Embedded r : all) {
            if (finishing) r.controller.get().finish();
            moveTo(r, NONE);
        }
    }

    @Implementation
    protected void removeAllActivities() {
        // Unlike the real group destroy, groupState is left unchanged, so new activities can still
        // be started afterwards.
        dispatchDestroy(true);
    }

    // brings the embedded activity up or down to state, as LocalActivityManager.moveToState does
    private static void moveTo(Embedded r, int state) {
        // Each block advances one level and the later blocks see the updated r.state, so one call
        // can go from NONE to RESUMED (create, start, postCreate, resume) or from RESUMED to NONE
        // (pause, stop, destroy); a call for the current level does nothing.
        ActivityController<? extends Activity> c = r.controller;
        if (r.state == NONE && state > NONE) {
            c.create();
            r.state = CREATED;
        }
        if (r.state == CREATED && state >= STARTED) {
            // postCreate runs only after the first start; an activity that was stopped comes back
            // through restart instead.
            if (r.stopped) c.restart();
            else c.start().postCreate(null);
            r.state = STARTED;
            r.stopped = false;
        }
        if (r.state == STARTED && state == RESUMED) {
            c.resume();
            r.state = RESUMED;
        }
        if (r.state == RESUMED && state < RESUMED) {
            c.pause();
            r.state = STARTED;
        }
        if (r.state == STARTED && state < STARTED) {
            c.stop();
            r.state = CREATED;
            r.stopped = true;
        }
        if (r.state == CREATED && state == NONE) {
            c.destroy();
            r.state = NONE;
        }
    }
}
