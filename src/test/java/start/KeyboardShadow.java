package start;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * hideSoftInputFromWindow answers as Android does: true only when a shown keyboard was hidden
 * (Robolectric's answers true always, and the class lists take every tap for closing the keyboard).
 * Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(InputMethodManager.class)
public class KeyboardShadow extends ShadowInputMethodManager {
    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        boolean shown = isSoftInputVisible();
        super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
        return shown;
    }
}
