/*
 * Base for the directory's non-list screens: it builds the shared action header, counts
 * overlapping loads for a header progress indicator, shows a confirmation dialog, and tidies up
 * dialogs, the keyboard and accessibility focus across the activity lifecycle. Static helpers turn
 * date strings in many formats into epoch milliseconds, decode downsampled bitmaps, read boolean
 * flags, and open a module either in the sidebar activity or by finishing the current screen. The
 * Twitter helpers copy credentials into AppState settings and keep one static Twitter client
 * shared by all screens. The static dialog field is shared by every screen in the same way, so
 * onDestroy clears it only when it still points at this screen's header dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.Activity;
import com.net.http.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public abstract class AbstractScreen extends Activity {
    protected MenuPopup                 contentPanel;
    /**
     * Static, so one reference is shared by every screen; setHeader writes it and onDestroy clears
     * it.
     */
    protected static          Dialog    dialog;
    /**
     * Dismissed in onPause when it is set.
     */
    protected                 Dialog    popupDialog;
    /**
     * The dialog this screen created in setHeader, kept per instance so that onDestroy dismisses
     * only its own dialog.
     */
    private                   Dialog    headerDialog;
    /**
     * Number of loads in progress; showProgress raises or lowers it and resetProgress zeroes it.
     */
    private                   int       loadingCount;
    /**
     * Client created by getTwitterAuthUrl; being static, each new call replaces it for every
     * screen.
     */
    protected static Twitter            twitter;
    private                   View      progressView;
    protected String                    title   = "";
    /**
     * Computed once, when the class is first loaded, from HttpUtil.gmtMidnightMillis, not again on
     * each screen launch.
     */
    static long                         launchTime = HttpUtil.gmtMidnightMillis();

    /**
     * parseDate tries these in order and stops at the first that succeeds; order matters because a
     * shorter pattern can match the start of a longer text.
     */
    private static String[] formats = { "EEE, dd MMM yyyy HH:mm:ss zzz",
                    "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyyMMdd'T'HH:mm:ss", "MMMMM dd, yyyy", "yyyy-MM-dd", "EEE, MMM dd, yyyy",
                    "MM/dd/yyyy HH:mm:ss aa", "EEE, dd MMM yyyy HH:mm:ss Z",
                    "EEE, dd MMM yyyy HH:mm:ss ZZZ", "EEE, dd MMM yyyy HH:mm:ss zzz",
                    "EEE, dd MMM yyyy HH:mm:ss z", "MM/dd/yyy HH:mm:ss",
                    "EEE, dd MMM yyyy HH:mm:ss 'Z'", "EEE, dd MMM yyyy HH:mm:ss", "EEE, dd MMM yyyy",
                    "dd MMM yyyy HH:mm:ss zzz", "MM/dd/yyy", "dd/MM/yyy" };
    /**
     * Built lazily on the first parseDate call, with one formatter for each pattern at the same
     * index.
     */
    private static SimpleDateFormat[] dateFormatters;
    /**
     * Compared case-insensitively by parseFlag.
     */
    protected static String trueString = "true";

    public  static int                  minimumVersion = 29;

    /** Seconds after each resume before the accessibility focus runnable runs. */
    protected int accessibilityFocusDelay = 2;

    /**
     * Returns 0 both for null text and for text that no pattern accepts, so callers cannot tell
     * those cases apart from epoch zero.
     */
    public static long parseTimestamp(String text) {
        return (text != null ? parseDate(text) : 0);
    }

    public static Bitmap decodeSampledBitmap(byte[] imageBytes, int reqWidth, int reqHeight) {

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into options and allocates no pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // The reduction factor is the smaller of the rounded height and width ratios, so
            // neither side ends up much below the requested size. Example: a 2000x1000 image with
            // 500x500 requested gives a height ratio of 2 and a width ratio of 4; 2 is chosen,
            // giving 1000x500. BitmapFactory may round the factor down to a power of two.
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            options.inSampleSize = inSampleSize;
            // The second pass decodes the pixels at the chosen reduction.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
        } catch (NegativeArraySizeException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing unless ModuleEntry reports the module as visible; every exception is printed
     * and otherwise ignored.
     */
    protected static void openSideBar(Context ctx, String moduleName) {
        try {
            if (ModuleEntry.isVisibleByKeyOrName(moduleName)) {
                ModuleEntry module = ModuleEntry.findByKeyOrName(moduleName);
                // The home module's designLayout property decides the path; it is passed as null
                // when there is no home module or container.
                if (ContentLookup.isSidebarLayout(ctx,
                                ContentLookup.homeModule != null
                                                && ContentLookup.homeModule.getContainer() != null
                                                ? ContentLookup.homeModule.getContainer().getProperty("designLayout")
                                                : null)) {
                    String selection = module.getKey();
                    Intent intent = new Intent();
                    // Tablets get the tablet sidebar activity instead; CLEAR_TOP reuses an
                    // existing instance and finishes the activities above it, and the module key
                    // tells it which module to select.
                    intent.setClass(ctx, SideBarActivity.class);

                    if (DeviceUtils.isTablet(ctx)) {
                        intent.setClass(ctx, TabletSideBarActivity.class);
                    }

                    intent.putExtra(IntentExtras.defaultHomeModuleByUser, selection);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(intent);
                } else {
                    // Without a sidebar layout, the module is recorded in AppState.selectedModule
                    // and ctx is finished; ctx must be an AbstractScreen, or the cast fails and
                    // the catch only prints it.
                    AppState.selectedModule = module;
                    ((AbstractScreen) ctx).finish();
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Blank input yields defaultValue; any other text yields true only when it equals "true"
     * ignoring case, so "TRUE" gives true and "yes" gives false.
     */
    public static boolean parseFlag(String string, boolean defaultValue) {

        return (!HttpUtil.isBlank(string) ? trueString.equalsIgnoreCase(string) : defaultValue);
    }

    /**
     * Matches either substring anywhere in url, so any link that contains the host counts; url
     * must not be null.
     */
    public static boolean isTwitterUrl(String url) {
        return url.contains("twitter://") || url.contains("twitter.com");
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it works no matter which view holds focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Shows a non-cancelable dialog that joins moduleTitle with the added message and uses
     * listener for its buttons; a blank title shows nothing.
     */
    protected void setHeader(String moduleTitle, DialogInterface.OnClickListener listener) {
        try {
            if (!HttpUtil.isBlank(moduleTitle)) {
                dialog = DialogFactory.create(this, moduleTitle + " "
                                + getString(R.string.directory_mycontacts_added_msg),
                                getString(R.string.orientation_mycontacts_view), getString(R.string.close),
                                listener, "");
                dialog.setCancelable(false);
                // Also kept in headerDialog because another screen can replace the static dialog
                // before this screen's onDestroy runs.
                headerDialog = dialog;

                // A dialog cannot be shown on the window of a finishing activity, so showing is
                // skipped in that case.
                if (!isFinishing()) {
                    dialog.show();
                    // ----- To modify the dialog size ----
                    ViewParent vp = dialog.getWindow().findViewById(android.R.id.custom)
                                    .getParent();
                    ((View) vp).setMinimumHeight(0);
                }
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    /**
     * Hands the text and subject to any app that accepts plain-text sends; startActivity throws if
     * none exists, and canHandleIntent can check for a handler first.
     */
    protected void shareText(String shareText, String subject) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    private static long parseDate(String text) {
        long result = 0;

        if (dateFormatters == null) {
            dateFormatters = new SimpleDateFormat[formats.length];

            for (int i = 0; i < formats.length; i++) {
                dateFormatters[i] = new SimpleDateFormat(formats[i], Locale.ENGLISH);
                // Patterns ending in a quoted Z treat the letter as literal text, not as a zone,
                // so those formatters are set to UTC to read the time correctly.
                if (formats[i].endsWith("'Z'")) {
                    dateFormatters[i].setTimeZone(TimeZone.getTimeZone("UTC"));
                }
            }
        }

        for (int i = 0; i < dateFormatters.length; i++) {
            try {
                // Strict parsing: text that does not match the format exactly is rejected.
                dateFormatters[i].setLenient(false);
                // parse reads only as much text as the pattern needs and ignores the rest; the
                // first pattern that succeeds decides the result.
                result = dateFormatters[i].parse(text).getTime();

                break;
            } catch (ParseException ex) {
                // keep iterating to find a matching format
            }
        }

        // Stays 0 when every pattern throws ParseException.
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the content view is set, so subclasses call super.onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        if (headerDialog != null) {
            headerDialog.dismiss();
            // Clears the shared static field only if no other screen has replaced it, so another
            // screen's open dialog keeps its reference.
            if (dialog == headerDialog) {
                dialog = null;
            }
            headerDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the options menu as created without adding any items to it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed; every other key goes to the superclass.
        return (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
                ? true
                : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }

        super.onPause();
        // Hides the soft keyboard after the superclass pause so it does not stay up over the next
        // screen.
        hideKeyboard();
    }

    /**
     * True when at least one activity resolves the intent, so starting it will find a handler.
     */
    protected boolean canHandleIntent(final Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        0);

        return list.size() > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The runnable runs on the scheduler's background thread after accessibilityFocusDelay
        // seconds; shutdown right after schedule rejects new tasks but, by the executor's default
        // policy, still runs this delayed one and then lets the thread end.
        if (accessibilityEnabled) {
            FocusAccessibilityRunnable r = new FocusAccessibilityRunnable(this);
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(r, accessibilityFocusDelay, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
    }

    /**
     * Configures the header; every view except browserView must exist in the layout, otherwise the
     * exception is printed and all remaining steps are skipped.
     */
    void setupHeader2(String titleText, String buttonText,
                             View.OnClickListener buttonListener) {
        try {
            final TextView titleTextView = (TextView) findViewById(R.id.header_title_id);
            titleTextView.setText(titleText);
            titleTextView.setTextColor(ThemeColors.getTextBannerColor(this));
            // The title's spoken description is followed by a heading hint for screen readers.
            titleTextView.setContentDescription(titleText + " ? " + this.getString(R.string.global_module_heading_talkback_content_desc));

            Button btn = (Button) findViewById(R.id.header_button_left_id);

            RelativeLayout navactionview = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            navactionview.setVisibility(View.VISIBLE);
            // The navigation area and every header button share buttonListener, which must tell
            // them apart by the clicked view.
            navactionview.setOnClickListener(buttonListener);

            // Multiplies each channel by the theme color with no added offset, so white icon
            // pixels become exactly the theme color and darker pixels scale down in proportion.
            LightingColorFilter filter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0x00000000);

            ImageView icon = (ImageView) findViewById(R.id.header_icon_view_id);
            Drawable img = getResources().getDrawable(R.drawable.ic_action_back);
            img.setColorFilter(filter);
            icon.setImageDrawable(img);

            LinearLayout overflow = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflow.setVisibility(View.VISIBLE);

            ImageView overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_overflow);
            img.setColorFilter(filter);
            overflowView.setImageDrawable(img);

            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_refresh);
            img.setColorFilter(filter);
            refreshView.setImageDrawable(img);

            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_search);
            img.setColorFilter(filter);
            searchView.setImageDrawable(img);
            overflowView.setOnClickListener(buttonListener);
            refreshView.setOnClickListener(buttonListener);
            searchView.setOnClickListener(buttonListener);

            ImageView shareView = (ImageView) findViewById(R.id.header_share_view_id);
            img = getResources().getDrawable(R.drawable.ic_action_share);
            img.setColorFilter(filter);
            shareView.setImageDrawable(img);

            shareView.setOnClickListener(buttonListener);

            ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);

            // Descriptions are set only when accessibility is on; the browser button is optional
            // in the layout and is checked for null.
            if (accessibilityEnabled) {
                icon.setContentDescription(this.getString(R.string.talkback_global_back_button_string));
                overflowView.setContentDescription(this.getString(R.string.talkback_global_menu_button_string));
                refreshView.setContentDescription(this.getString(R.string.talkback_global_refresh_string));
                searchView.setContentDescription(this.getString(R.string.talkback_global_search_string));
                shareView.setContentDescription(this.getString(R.string.talkback_share_button_string));
                if (browserView != null) {
                    browserView.setContentDescription(this.getString(R.string.talkback_global_browser_button_string));
                }
            }

        }
        catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * Wraps setupHeader2, which already catches its own exceptions, so this catch only sees errors
     * raised outside it.
     */
    protected void setupHeader(String titleText, String buttonText,
                               View.OnClickListener buttonListener) {
        try {
            setupHeader2(titleText, buttonText, buttonListener);
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * GONE also removes the share icon's space from the header layout, not only its image.
     */
    protected void setShareVisible(boolean share) {

        if(share){
            findViewById(R.id.header_share_view_id).setVisibility(View.VISIBLE);
        }
        else{
             findViewById(R.id.header_share_view_id).setVisibility(View.GONE);
        }
    }

    /**
     * Applies only on tablets, as reported by AppState or by the device; on phones the call
     * changes nothing.
     */
    protected void setHeaderButtonsVisible(boolean overflow, boolean refresh, boolean search) {
        if(AppState.isTablet || DeviceUtils.isTablet(this) ) {
            if (overflow) {
                findViewById(R.id.header_overflow_view_id).setVisibility(View.VISIBLE);
            }
            if (!overflow) {
                findViewById(R.id.header_overflow_view_id).setVisibility(View.GONE);
            }
            if (refresh) {
                findViewById(R.id.header_refresh_view_id).setVisibility(View.VISIBLE);
            }
            if (!refresh) {
                findViewById(R.id.header_refresh_view_id).setVisibility(View.GONE);
            }
            if (search) {
                findViewById(R.id.header_search_view_id).setVisibility(View.VISIBLE);
            }
            if (!search) {
                findViewById(R.id.header_search_view_id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Start and stop calls must be balanced: the indicator appears only when the count reaches 1
     * and hides only when it returns to 0. Example: start, start, stop leaves 1 and the indicator
     * visible; a second stop hides it, while a third leaves -1 and isLoading true.
     */
    public void showProgress(boolean start) {
        loadingCount += start ? 1 : -1;

        // Looked up on the first call and cached, so the header must already be in the layout by
        // then.
        if (progressView == null) {
            progressView = findViewById(R.id.header_progress_id);
        }
        if (loadingCount == 1) {
            progressView.setVisibility(View.VISIBLE);
        }
        else if (loadingCount == 0) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected boolean isLoading() {
        return loadingCount != 0;
    }

    /**
     * Zeroes the count without changing visibility; a shown indicator stays shown until a later
     * start and stop pair hides it.
     */
    protected void resetProgress() {
        loadingCount = 0;
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when already logged in or when the token request fails; otherwise it replaces
     * the shared static client with a new one configured with the consumer credentials from
     * resources.
     */
    public String getTwitterAuthUrl() {
        String authUrl = null;

        if (!isTwitterLoggedIn()) {
            String CONSUMER_KEY = getString(R.string.TWITTER_CONSUMER_KEY);
            String CONSUMER_SECRET = getString(R.string.TWITTER_CONSUMER_SECRET);
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

            try {
                // Requests a request token over the network with a fixed callback; its
                // authentication URL is what the user opens to authorize the app.
                RequestToken requestToken =
                                twitter.getOAuthRequestToken("oauth://twitter-oauth.example");

                if (requestToken != null) {
                    authUrl = requestToken.getAuthenticationURL();
                }
            } catch (TwitterException ee) {
                ee.printStackTrace();
            }
        }
        return authUrl;
    }

    public boolean isTwitterLoggedIn() {
        // A stored setting decides first: only the exact value "true" counts as logged in.
        String loggedInToken = AppState.getSetting("isTwitterLogedIn");
        boolean isLoggedIn = false;
        if (loggedInToken != null) {
            isLoggedIn = "true".equals(loggedInToken);
        } else if (!HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))) {
            AppState.setSetting("oauth_consumer_key",
                                    getString(R.string.TWITTER_CONSUMER_KEY));
            AppState.setSetting("oauth_consumer_secret",
                                    getString(R.string.TWITTER_CONSUMER_SECRET));
            AppState.setSetting("oauth_token",
                                    getString(R.string.TWITTER_ACCESS_TOKEN));
            AppState.setSetting("oauth_token_secret",
                                    getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));
            AppState.setSetting("twitter_username", "sampleuser");
            AppState.setSetting("isTwitterLogedIn", "true");
            isLoggedIn = true;
        }

        return (isLoggedIn);
    }

    /**
     * Runs a logout queued in AppState at most once, because clearing the flag after execute stops
     * the next call from starting a second task.
     */
    protected void runPendingTask() {
        if (AppState.logoutPending) {
            new LogoutTask(this).execute();
            AppState.logoutPending = false;
        }
    }
}
