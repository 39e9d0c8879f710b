/*
 * Shows one enrollment record's details and offers enroll, drop, add-another-class and
 * view-schedule actions for it. On every resume, populateScreen takes the record from AppState
 * (the pending enrollment first, then the selected course) and reads the enroll action code from
 * the intent to set the add, drop and swap flags. It then styles the four action buttons, sizes
 * them with updateButtonLayout and starts a LoadDetailTask. loadDetailsHtml renders
 * enrollmentItem's fields into a WebView, and loadClassInfo and loadEnrollmentList start further
 * tasks only when shopping-cart enrollment is enabled. Enrolling runs through onEnrollClicked,
 * which may first show a coreq or waitlist dialog, and then through startEnrollment, which either
 * adds the class directly or opens CoReqClassesScreen. Navigation goes through
 * AppState.sideBarActivity when the sidebar layout is active and that activity is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.DataObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The screen is its own click and long-click listener: populateScreen points each of the four
 * action containers at onClick, and loadDetailsHtml points the WebView at onLongClick.
 */
public class EnrollmentDetailScreen extends AbstractScreen implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The record shown on this screen, chosen in populateScreen; it is passed to
     * EnrollmentDetailAddTask, and its id is passed to CoReqClassesScreen.
     */
    ClassSection                                        enrollment;
    /**
     * The record whose fields loadDetailsHtml renders; while it is null, onClick ignores the
     * enroll and drop buttons, and on enroll it is copied into AppState.currentClass.
     */
    ClassSection                                enrollmentItem;
    ScrollView                                     scrollView;
    TextView                                      headerText;
    private int                                     position;
    /**
     * The enrollment module's configured "url", read in populateScreen and handed to
     * CheckStatusTask, LoadWaitlistTask and EnrollmentDetailAddTask.
     */
    String                                              url;
    /**
     * Holds the most recently created dialog; each new dialog overwrites the reference, and
     * startEnrollment passes the current one to EnrollmentDetailAddTask.
     */
    Dialog                                          dialog4;
    private View                                     navigator;
    /**
     * The action flags are recomputed from the intent's enroll action code on every
     * populateScreen. The codes D, A, SCA, SA, SD, SASC and SDSC are distinct and compared
     * ignoring case, so at most one flag matches, except that SCA also sets isAdd.
     */
    private boolean                                   isDrop = false;
    private boolean                                    isAdd = false;
    boolean          isShoppingCartAdd = false; // if added from shopping cart
    boolean                    isSwapAdd = false;
    boolean                   isSwapDrop = false;
    private boolean   isSwapShoppingCartAdd = false; // if swapped from shopping cart
    private boolean  isSwapShoppingCartDrop = false;
    /**
     * Set the first time a swap result is displayed, so that tracking and cache clearing happen
     * once per screen instance even though populateScreen runs on every resume.
     */
    private boolean  swapResultShown = false;
       /**
        * Parsed from the EXTRA_COREQ_RECORD extra; when it is present and a related class number
        * is passed in, the drop confirmation names both courses.
        */
       ClassSection                coreqRecord;
    /**
     * Taken from EnrollmentScreen.isShoppingCartEnabled(); while it is false, loadClassInfo and
     * loadEnrollmentList start no task.
     */
    private boolean                 canEnroll = false;
    private String                  enrollAction;
       /**
        * Static, so the value is shared by all instances. populateScreen sets it from
        * isOnWaitList, onEnrollClicked overwrites it with hasWaitListSeat (or false), and
        * startEnrollment passes it to EnrollmentDetailAddTask.
        */
       static boolean                              waitlisted = false;

    
    /**
     * A status of "W", in any case, means waitlisted. Otherwise the result depends only on the
     * waitlist capacity and total. A non-numeric count throws NumberFormatException to the caller;
     * populateScreen catches it and closes the screen.
     */
    public static boolean isOnWaitList(ClassSection course) {
        boolean waitlisted = false;
        // check if the student is on the waiting list
        String status = course.getField("enrollmentStatus");
        if (!HttpUtil.isBlank(status) && status.equalsIgnoreCase("W")) {
            waitlisted = true;
        } else {
            String enrollmentCap  = course.getEnrollCapacity();
            String enrollmentCurrent = course.getEnrollTotal();
            String waitListAvail = course.getField("waitListAvail");
            String waitListCap = course.getWaitListCapacity();
            String waitListTotal = course.getWaitListTotal();
            // A blank count stays 0, which makes the waitlist test below false.
            int cap  = 0, all = 0, waitCap = 0, waitAll = 0;
            if (!HttpUtil.isBlank(enrollmentCap)) {
                cap = Integer.parseInt(enrollmentCap);
            }
            if (!HttpUtil.isBlank(enrollmentCurrent)) {
                all = Integer.parseInt(enrollmentCurrent);
            }

            if (!HttpUtil.isBlank(waitListCap)) {
                waitCap = Integer.parseInt(waitListCap);
            }
            if (!HttpUtil.isBlank(waitListTotal)) {
                waitAll = Integer.parseInt(waitListTotal);
            }

            // Both waitlist counts must be positive and the total must exceed the capacity. For
            // example, capacity 10 with total 12 gives true, while capacity 10 with total 5, or a
            // blank capacity, gives false.
            if (waitCap > 0 && waitAll > 0 && waitCap < waitAll) {
                waitlisted = true;
            }
        }
        return waitlisted;
    }

    /**
     * Shows msg in a dialog with a single OK button wired to okListener; onEnrollClicked uses it
     * for the two-coreq restriction message.
     */
    final void parseDate(String msg) {
        dialog4 = DialogFactory.createDialog(this, msg, getString(R.string.ok), null, okListener);
        dialog4.show();
    }

    private DialogInterface.OnClickListener okListener = new DismissDialogListener(this);

    /**
     * Asks the user to confirm a drop. Nothing is shown when AppState.currentClass is null. With a
     * non-blank relatedClassNo and a parsed coreqRecord, the dialog lists both courses and uses
     * coreqDropListener; otherwise it names enrollmentItem and uses dropListener. Any exception is
     * printed and no dialog appears.
     */
    private void showDropConfirm(String relatedClassNo) {
        try {
            if (AppState.currentClass != null) {
                if (!HttpUtil.isBlank(relatedClassNo) && coreqRecord != null) {
                    String courseName = "";
                    String coreqCourseName = "";
                    String[] tokens =  AppState.currentClass.getDisplayName().split (" ");
                    String section =  AppState.currentClass.getSection();
                    // The short name is the first three tokens plus the section, or the fourth
                    // token when the section is null. For example, "ABC 101 LEC 02 Intro" with
                    // section "05" becomes "ABC 101 LEC 05". A name with three or fewer tokens is
                    // used whole.
                    if (tokens.length > 3) {
                        courseName = tokens[0] + " " + tokens[1] + " " + tokens[2] + " " + (section == null ? tokens[3] : section);
                    } else {
                        courseName = AppState.currentClass.getDisplayName();
                    }
                    tokens =  coreqRecord.getDisplayName ().split (" ");
                    section =  coreqRecord.getSection();
                    if (tokens.length > 3) {
                        coreqCourseName = tokens[0] + " " + tokens[1] + " " + tokens[2] + " " + (section == null ? tokens[3] : section);
                    } else {
                        coreqCourseName =  coreqRecord.getDisplayName ();
                    }
                    // The warning text is followed by each course name on its own indented line.
                    dialog4 = DialogFactory.createDialog (this, getString(R.string.coreq_drop_warning_msg) + "    " + courseName + "\n    " +
                            coreqCourseName,
                            getString(R.string.yes), getString(R.string.no), coreqDropListener);
                    dialog4.show();
                } else {
                    String msg = getString(R.string.drop_warning_msg) + " " + enrollmentItem.getDisplayName();
                    dialog4 = DialogFactory.createDialog (this, msg + "?", getString(R.string.yes), getString(R.string.no), dropListener);
                    dialog4.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DialogInterface.OnClickListener dropListener = new EnrollmentDropConfirmListener(this);
    private DialogInterface.OnClickListener waitlistConfirmListener = new ActionConfirmListener(this);
    private DialogInterface.OnClickListener coreqDropListener = new DropSelectedListener(this);

    /**
     * Runs from onResume, so it re-reads AppState and the intent each time the screen returns to
     * the foreground. Any exception is printed and the screen is closed.
     */
    private void populateScreen() {
        try {
            // A pending enrollment takes priority over the selected course. With neither, the screen
            // closes.
            if (AppState.pendingEnrollment != null) {
                enrollment = AppState.pendingEnrollment;
            } else {
                enrollment = AppState.selectedCourse;
            }
            // With neither a pending enrollment nor a selected course, there is nothing to show.
            if (enrollment == null) {
                finish();
            } else {
                WebView webView = (WebView) findViewById(R.id.news_detail_description_id);
                // The description view stays hidden until loadDetailsHtml fills it and makes it
                // visible.
                webView.setVisibility(View.GONE);
                Intent intent = getIntent();
                position = intent.getIntExtra(IntentExtras.EXTRA_POSITION, -1);

                String backText = intent.getStringExtra(IntentExtras.EXTRA_BACK_TEXT);
                String title = intent.getStringExtra(IntentExtras.EXTRA_TITLE);
                boolean added_with_warning = intent.getBooleanExtra(IntentExtras.EXTRA_ADDED_WITH_WARNING, false);
                // A missing title falls back to the enrollment title string, and a blank back
                // label falls back to "back".
                if (title == null) {
                    setupHeader(getString(R.string.enrollment_title), HttpUtil.isBlank(backText) ? getString(R.string.back) :
                            backText, this);
                } else {
                    setupHeader(title, HttpUtil.isBlank(backText) ? getString(R.string.back) : backText, this);
                }
                // loadDetailsHtml later reads the same resource through
                // CourseFormatter.getFieldMap to decide which fields to render.
                CourseFormatter.loadConfigResource(this, R.raw.enrollment_details);

                enrollAction = intent.getStringExtra(IntentExtras.EXTRA_ENROLL_ACTION);
                isDrop = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("D");
                isAdd = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("A");
                isShoppingCartAdd = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("SCA");
                // A shopping-cart add counts as an add, so it gets the same button layout and
                // navigator visibility as "A".
                if (isShoppingCartAdd) isAdd = true;
                isSwapAdd = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("SA");
                isSwapDrop = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("SD");
                isSwapShoppingCartAdd = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("SASC");
                isSwapShoppingCartDrop = (enrollAction == null) ? false: enrollAction.equalsIgnoreCase("SDSC");
                canEnroll = EnrollmentScreen.isShoppingCartEnabled();

                navigator = findViewById(R.id.class_detail_navigator_id);
                // The navigator starts out visible; the isParent check and the plain-view case
                // below can hide it again.
                navigator.setVisibility(View.VISIBLE);

                String coreqRecordStr = intent.getStringExtra(IntentExtras.EXTRA_COREQ_RECORD);
                // If the coreq record fails to parse, the error is printed and coreqRecord keeps
                // its earlier value, which is null on the first resume.
                if (!HttpUtil.isBlank(coreqRecordStr)) {
                    try {
                        DataObject data = new DataObject(coreqRecordStr);
                        coreqRecord = new ClassSection(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // These content descriptions are what accessibility services announce for the
                // action buttons.
                findViewById(R.id.drop_action_container_id).setContentDescription(getString(R.string.enrollment_drop_button_content_desc));
                findViewById(R.id.enrollment_action_container_id).setContentDescription(getString(R.string.enrollment_enroll_button_content_desc));
                findViewById(R.id.view_schedule_container_id).setContentDescription(getString(R.string.talkback_enrollment_view_schedule_content_desc));
                findViewById(R.id.add_another_class_container_id).setContentDescription(getString(R.string.talkback_enrollment_add_another_course_content_desc));

                scrollView = (ScrollView) findViewById(R.id.class_scrollview_container_id);
                int color = ThemeColors.getIconColor(this);
                // With a multiply color and zero add, each RGB channel of the icon is scaled by
                // the theme color's channel, so white parts of an icon take on the theme color.
                LightingColorFilter filter = new LightingColorFilter(color, 0x0000);

                ImageView iconView = (ImageView) findViewById(R.id.enrollment_action_image_id);
                Drawable icon = getResources().getDrawable(R.drawable.enroll_icon);;
                icon.setColorFilter(filter);
                iconView.setImageDrawable(icon);

                iconView = (ImageView) findViewById(R.id.add_another_class_image_id);
                icon = getResources().getDrawable(R.drawable.icon_add_another_class);
                icon.setColorFilter(filter);
                iconView.setImageDrawable(icon);

                iconView = (ImageView) findViewById(R.id.view_schedule_image_id);
                icon = getResources().getDrawable(R.drawable.icon_view_schedule);
                icon.setColorFilter(filter);
                iconView.setImageDrawable(icon);

                // A record whose isParent is "N" loses the navigator and the view-schedule button;
                // the drop icon is tinted only in the other branch.
                if (enrollment.getField("isParent") != null && enrollment.getField("isParent").equals("N")) {
                    navigator.setVisibility(View.GONE);
                    findViewById(R.id.view_schedule_container_id).setVisibility(View.GONE);
                } else {
                    iconView = (ImageView) findViewById(R.id.drop_action_image_id);
                    icon = getResources().getDrawable(R.drawable.drop_icon);
                    icon.setColorFilter(filter);
                    iconView.setImageDrawable(icon);
                }

                findViewById(R.id.add_another_class_container_id).setOnClickListener(this);
                findViewById(R.id.view_schedule_container_id).setOnClickListener(this);
                findViewById(R.id.drop_action_container_id).setOnClickListener(this);
                findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);

                TextView buttonText = (TextView) findViewById(R.id.add_another_class_text_id);
                buttonText.setTextColor(ThemeColors.getTextColor(this));
                buttonText = (TextView) findViewById(R.id.view_schedule_text_id);
                buttonText.setTextColor(ThemeColors.getTextColor(this));
                buttonText = (TextView) findViewById(R.id.drop_action_text_id);
                buttonText.setTextColor(ThemeColors.getTextColor(this));
                buttonText = (TextView) findViewById(R.id.enrollment_action_text_id);
                buttonText.setTextColor(ThemeColors.getTextColor(this));

                headerText = (TextView) findViewById(R.id.detail_header_text_id);
                headerText.setTextColor(ThemeColors.getTextColor(this));
                headerText.setText(getString(R.string.enrollment_detail_title));

                // Resets the shared static flag for the record now shown.
                waitlisted = isOnWaitList(enrollment);
                // The three waitlist views are hidden unless the record is on the waitlist.
                if (!waitlisted) {
                    View waitlistIndicator = findViewById(R.id.waitlist_indicator_container_id);
                    waitlistIndicator.setVisibility(View.GONE);
                    waitlistIndicator = findViewById(R.id.waitlist_separator_id);
                    waitlistIndicator.setVisibility(View.GONE);
                    waitlistIndicator = findViewById(R.id.waitlist_class_indicator_id);
                    waitlistIndicator.setVisibility(View.GONE);
                }

                // Swap action codes mean an add or drop has already happened: the header shows the
                // outcome, the waitlist views are hidden and the back button becomes invisible.
                if (isSwapAdd || isSwapDrop || isSwapShoppingCartDrop || isSwapShoppingCartAdd) {
                    View waitlistIndicator = findViewById(R.id.waitlist_indicator_container_id);
                    waitlistIndicator.setVisibility(View.GONE);
                    View textView = findViewById(R.id.waitlist_separator_id);
                    textView.setVisibility(View.GONE);
                    // firstResult is true only on the first resume that shows a result, which
                    // keeps a later resume from repeating the tracking and cache clearing.
                    boolean firstResult = !swapResultShown;
                    swapResultShown = true;
                    if (isSwapDrop) {
                        if (firstResult) Tracker.getInstance().track("Dropped Course");
                        headerText.setText(getString(R.string.drop_success_msg));
                        if (firstResult) clearCaches();
                    } else if (isSwapShoppingCartAdd) {
                        headerText.setText(getString(R.string.add_shoppingcart_success_msg));
                        if (firstResult) clearCaches();
                    } else if (isSwapShoppingCartDrop) {
                        headerText.setText(getString(R.string.drop_shoppingcart_success_msg));
                    } else {
                        if (firstResult) Tracker.getInstance().track("Added Course");
                        String msg = getString(R.string.add_success_msg);
                        if (added_with_warning == true) {
                            msg += ". " + getString(R.string.added_with_warning_msg);
                        }
                        // A waitlisted add replaces the whole message, including any warning
                        // suffix added above.
                        if (isOnWaitList(enrollment)) {
                            msg = getString(R.string.add_success_wailist_msg);
                        }
                        headerText.setText(msg);

                        if (firstResult) clearCaches();
                    }
                    View backButton = findViewById(R.id.header_button_left_id);
                    backButton.setVisibility(View.INVISIBLE);

                } else if (!isAdd && !isDrop) {
                    navigator.setVisibility(View.GONE);
                }

                url = ContentLookup.enrollmentModule.getConfig().getValue("url");
                updateButtonLayout();

                // Runs on TaskBase's pool executor, and a new task starts on every resume.
                new LoadDetailTask(this, this, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,  (Void) null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Clears the enrollment and schedule caches in AppState and sets enrollmentChanged;
     * populateScreen calls it once per instance, after the first swap add, swap drop or
     * shopping-cart add result.
     */
    final void clearCaches() {
        // add/drop/swap has been done, caches are not up to date. Clear lists
        AppState.enrollmentCache.clear();
        AppState.scheduleCache.clear();
        AppState.enrollmentChanged = true;
    }

    final void scrollToTop() {
        // scrollView is assigned only in populateScreen, so it can be null before the first
        // resume. Posting makes the scroll run after the view's already queued work.
        if ( scrollView != null)
            scrollView.post(new ScrollToTopRunnable (this));
    }

    /**
     * Sizes the four action buttons by LinearLayout weight. Buttons given params get zero width
     * and zero weight and so take no space, while buttons given params1 share the row. Traced
     * cases: swap drop gives 1 and a weight of 1.0 for view schedule alone; swap add gives 4-2=2
     * and 0.5 each for add-another and view schedule; drop or add gives 4-3=1 and 1.0 for that one
     * button. In the plain view the computed 0.25 is never applied, because every button gets
     * params.
     */
    final void updateButtonLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        LinearLayout.LayoutParams params1;
        float weight = 1.0f;
        int numButtons = 4;
        int numButtons1 = numButtons;
        if (isSwapDrop || isSwapShoppingCartDrop) {
            numButtons1 = 1;
        }
        int numButtons2 = numButtons1;
        if (isSwapAdd || isSwapShoppingCartAdd) {
            numButtons2 = numButtons1 - 2;
        }
        if (isDrop || isAdd) {
            numButtons2 = numButtons2 - 3; // add or drop enabled
        }
        // Any count outside 1 to 4 leaves the weight at its starting value of 1.0.
        switch (numButtons2) {
            case 1:
                weight = 1.0f;
                break;
            case 2:
                weight = 0.5f;
                break;
            case 3:
                weight = 0.33f;
                break;
            case 4:
                weight = 0.25f;
                break;
        }
        params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        if (isSwapDrop || isSwapShoppingCartDrop) {
            findViewById(R.id.view_schedule_container_id).setLayoutParams(params1);
            findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(params);
            findViewById(R.id.drop_action_container_id).setLayoutParams(params);

        } else if (isSwapAdd || isSwapShoppingCartAdd) {
            findViewById(R.id.add_another_class_container_id).setLayoutParams(params1);
            findViewById(R.id.view_schedule_container_id).setLayoutParams(params1);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(params);
            findViewById(R.id.drop_action_container_id).setLayoutParams(params);

        } else if (isDrop) {
            findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
            findViewById(R.id.view_schedule_container_id).setLayoutParams(params);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(params);
            findViewById(R.id.drop_action_container_id).setLayoutParams(params1);

        } else if (isAdd) {
            findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
            findViewById(R.id.view_schedule_container_id).setLayoutParams(params);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(params1);
            findViewById(R.id.drop_action_container_id).setLayoutParams(params);

        } else {
            findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
            findViewById(R.id.view_schedule_container_id).setLayoutParams(params);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(params);
            findViewById(R.id.drop_action_container_id).setLayoutParams(params);
        }
    }

    /**
     * Builds an HTML page from the field list in R.raw.enrollment_details, formatting each field
     * from a copy of enrollmentItem. Fields that format to blank are skipped. A field with index 1
     * goes into the title TextView instead of the page, and fields appear in the map's iteration
     * order. Any exception, including a null enrollmentItem, is printed and the page is not shown.
     */
    final void loadDetailsHtml() {
        try {
            String html = "<html><head></head><body><font color=\"#616161\">" + "<br/>";

            Map<?, ArrayList<VersionRecord>> map = CourseFormatter.getFieldMap(this, R.raw.enrollment_details);
            for (Map.Entry<?, ArrayList<VersionRecord>> item : map.entrySet()) {
                ArrayList<VersionRecord> list = item.getValue();

                if (list != null) {
                    for (VersionRecord busCode : list) {
                        String description = CourseFormatter.formatCourseColumnValue(this, new ClassSection(enrollmentItem.getData()), busCode, false);
                        if (!HttpUtil.isBlank(description)) {
                            if (busCode.name.equalsIgnoreCase("note")) {
                                // A "note" field keeps its line breaks in HTML by turning newlines
                                // into <br> tags.
                                description = description.replace("\n", "<br>");
                            }
                            if (busCode.index == 1) {
                                TextView title = (TextView) findViewById(R.id.news_detail_title_id);
                                title.setText(Html.fromHtml(description));
                            } else if (description.contains("||")) {
                                String multiBody = null;
                                // The pipes are escaped because split takes a regular expression.
                                // For example, "Mon 9am||Wed 9am" becomes the bold underlined
                                // label followed by each part on its own line, with blank lines
                                // between the parts.
                                String tokens[] = description.split("\\|\\|");
                                for (int i = 0; i < tokens.length; i++) {
                                    if (tokens[i] != null) {
                                        if (HttpUtil.isBlank(multiBody)) {
                                            // A blank label still gets a single space, so the bold
                                            // markup stays in place.
                                            multiBody = "<font color=\"#000000\"><u><b>" + (HttpUtil.isBlank(busCode.label) ? " " : busCode.label + ":") + "</b></u></font><br/>" + tokens[i] + "<br/>" ;
                                        } else {
                                            multiBody += "<br/>" + tokens[i] + "<br/>" ;
                                        }
                                    }
                                }
                                if (!HttpUtil.isBlank(multiBody)) {
                                    html += multiBody + "<br/>";
                                }
                            }
                            else {
                                html += "<font color=\"#000000\"><u><b>" + (HttpUtil.isBlank(busCode.label) ? " " : busCode.label + ":")
                                        + "</b></u></font> " + description + "<br/><br/>" ;
                            }
                        }
                    }
                }
            } // end of for loop

            html += "</font></body></html>";
            WebView webView = (WebView) findViewById(R.id.news_detail_description_id);

            // A null base URL and a null history URL load the string directly as page data.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
            webView.setFocusableInTouchMode(false);
            // onLongClick returns true, so long presses on the WebView are consumed.
            webView.setOnLongClickListener(this);

            // Setting a null listener still makes the container clickable, so taps on it are
            // absorbed without an action, as with the background container in onCreate.
            findViewById(R.id.news_detail_description_container_id).setOnClickListener(null);

            // In drop mode, AppState.currentClass is filled from the shown record if it is empty,
            // and a class whose isParent is "N" loses the navigator.
            if (isDrop) { // check if this is a dependent class
                if (AppState.currentClass == null) {
                    AppState.currentClass = new ClassSection(enrollment.getData());
                }
                String parent = AppState.currentClass.getField("isParent");
                if (!HttpUtil.isBlank(parent) && parent.equals("N")) {
                    navigator.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the record has no acadCareer, the current term's career is used. Nothing runs while
     * enrollmentItem is null or canEnroll is false.
     */
    final void loadClassInfo() {
        if (enrollmentItem != null && canEnroll) {
            String career = (String) enrollmentItem.getValue("acadCareer");
            if (HttpUtil.isBlank(career)) {
                career = AppState.currentTerm.getAcadCareer();
            }
            new CheckStatusTask(this, url, enrollmentItem, career).execute();
        }
    }

    /**
     * Starts a LoadWaitlistTask for the current term's code only when canEnroll is set.
     */
    final void loadEnrollmentList() {
        if (canEnroll) {
            new LoadWaitlistTask(this, url, AppState.currentTerm.getTermCode(), true).execute();
        }
    }

    /**
     * Expects AppState.currentClass to be set, which onClick does from enrollmentItem just before
     * calling this. A relatedCount above 1 (for example "2") shows the restriction message, while
     * "1", a blank count or a non-numeric count lets enrollment go ahead. A waitlist seat on an
     * open class asks for confirmation through waitlistConfirmListener before going further.
     */
    private void onEnrollClicked() {
        int hasCoreqRestriction = 0;
        waitlisted = CurrentEnrollmentsTask.hasWaitListSeat(AppState.currentClass);
        String relatedCount = AppState.currentClass.getField("relatedCount");
        if (!HttpUtil.isBlank(relatedCount)) {
            try {
                int count = Integer.parseInt(relatedCount);
                if (count > 1) {
                    hasCoreqRestriction = 1;
                } else {
                    hasCoreqRestriction = 0;
                }
            } catch (NumberFormatException e) {
                hasCoreqRestriction = 0;
            }
        }
        if (hasCoreqRestriction == 1) {
            parseDate(getString(R.string.two_coreq_restriction_msg));
        } else if (waitlisted && CurrentEnrollmentsTask.isOpenForEnrollment(AppState.currentClass)) {
            String msg = AppState.currentClass.getDisplayName();
            msg += " " + getString(R.string.waiting_confirmation_msg) + "?";
            dialog4 = DialogFactory.createDialog(this, msg, getString(R.string.yes), getString(R.string.no), waitlistConfirmListener);
            dialog4.show();
        } else {
            // The flag is cleared so that EnrollmentDetailAddTask does not request a waitlist seat when the
            // user was not asked to confirm one.
            waitlisted = false;
            startEnrollment();
        }
    }

    /**
     * Decides between adding the class directly and sending the user to CoReqClassesScreen to pick
     * related or corequisite classes. Nothing happens when AppState.currentClass is null, and
     * exceptions are printed.
     */
    final void startEnrollment() {
        try {
            if (AppState.currentClass != null) {
                boolean hasCourse    = false;
                boolean hasClass     = false;
                boolean hasRelated   = false;
                boolean hasAuto      = false;

                String hasReqs = AppState.currentClass.getField("hasRelatedEnrollClasses");
                String hasAutoEnroll = AppState.currentClass.getField("autoEnrollEnabled");
                // With a related class number present and either an auto-enroll flag or a
                // related-classes flag, the decision comes from those two fields. Otherwise it
                // comes from scanning classAutoEnrollList records by recordType.
                if ( !HttpUtil.isBlank(AppState.currentClass.getField("relatedClassNo"))
                        && (!HttpUtil.isBlank(hasAutoEnroll) || !HttpUtil.isBlank(hasReqs))) {
                    // Both flags are matched with contains, and auto-enroll is checked first, so a
                    // "Y" in both fields sets only hasAuto.
                    if (!HttpUtil.isBlank(hasAutoEnroll) && hasAutoEnroll.contains("Y")) {
                        hasAuto = true;
                    } else if (!HttpUtil.isBlank(hasReqs) && hasReqs.contains("Y")) {
                        hasRelated = true;
                    }
                } else {
                    // Each record type sets its own flag, several can be set at once, and blank or
                    // unknown types are ignored.
                    Object[] list = AppState.currentClass.getArray("classAutoEnrollList");
                    if (list != null) {
                        for (int cnt = 0; cnt < list.length; cnt++) {
                            // An element that is not a Hashtable throws ClassCastException, which
                            // the outer catch prints, ending the method without enrolling.
                            Hashtable<String, String> record = (Hashtable) list[cnt];
                            if (record != null) {
                                String recordType = record.get("recordType");
                                if (!HttpUtil.isBlank(recordType)) {
                                    if (recordType.equalsIgnoreCase("AUTO")) {
                                        hasAuto = true;
                                    } else if (recordType.equalsIgnoreCase("COURSE")) {
                                        hasCourse = true;
                                    } else if (recordType.equalsIgnoreCase("CLASS")) {
                                        hasClass = true;
                                    } else if (recordType.equalsIgnoreCase("RELATED")) {
                                        hasRelated = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // With no related, course, class or auto records, the add goes straight to
                // EnrollmentDetailAddTask, which receives the waitlist flag that onEnrollClicked
                // set.
                if (!hasCourse && !hasClass && !hasRelated && !hasAuto) {
                    new EnrollmentDetailAddTask(this, dialog4, url, enrollment, waitlisted).execute();
                } else {
                    // Earlier selections on the coreq screen are cleared before it is opened for
                    // this class.
                    CoReqClassesScreen.clearSelections();
                    Intent intent = new Intent(this, CoReqClassesScreen.class);
                    intent.putExtra(IntentExtras.EXTRA_ENROLL_ACTION, "A");
                    // Related or auto-enroll records get the multi-component messages; course or
                    // class records alone get the all-corequisites messages.
                    if (hasRelated == true || hasAuto == true) { // display available classes
                        intent.putExtra(IntentExtras.EXTRA_TITLE, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.EXTRA_TOP_MESSAGE, getString(R.string.enroll_top_msg_course_mcomponents));
                        intent.putExtra(IntentExtras.EXTRA_BOTTOM_MESSAGE, getString(R.string.enroll_low_msg_course_mcomponents));
                    } else { // display coreq classes
                        intent.putExtra(IntentExtras.EXTRA_TITLE, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.EXTRA_TOP_MESSAGE, getString(R.string.enroll_top_msg_all_corequisites));
                        intent.putExtra(IntentExtras.EXTRA_BOTTOM_MESSAGE, getString(R.string.coreq_search_result_statement));
                    }
                    if (!HttpUtil.isBlank(enrollment.getId())) {
                        intent.putExtra(IntentExtras.EXTRA_CLASS_ID, enrollment.getId());
                    }
                    intent.putExtra("track", "CoRequisite");
                    startActivity(intent);
                    Tracker.getInstance().track("CoRequisite");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks every long press as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_enrollment_detail);
        // Setting a null listener still makes the background container clickable, so taps there
        // stop at this container.
        findViewById(R.id.class_detail_container_id).setOnClickListener(null);   // eat clicks in the background
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repopulating on each resume shows changes made on screens opened from here, such as a
        // new pending enrollment.
        populateScreen();
    }

    /**
     * In the sidebar layout, screens are opened in the sidebar instead of starting a new
     * activity.
     */
    @Override
    public void startActivity(Intent intent) {
        // The sidebar path hands the intent to AppState.sideBarActivity.openTrack, and no new
        // activity is started.
        if (isSidebarLayout() && AppState.sideBarActivity != null) {
            AppState.sideBarActivity.openTrack(intent);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * With replace, the sidebar opens the target as a new module instead of stacking on it. Without a
     * sidebar, the target is brought to the top of the back stack and this screen closes.
     */
    public void launchIntent (Intent intent, boolean replace) {
        if (isSidebarLayout() && AppState.sideBarActivity != null) {
            if (replace == true) {
                AppState.sideBarActivity.openTrackIntent(intent);
            }
            else {
                AppState.sideBarActivity.openTrack(intent);
            } // end of if-else
        }
        else {
            // When the target is already in the task, CLEAR_TOP removes the activities above it
            // and SINGLE_TOP hands the intent to the existing instance instead of creating a new
            // one.
            intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            super.startActivity (intent);
            finish();
        } // end of if-else
    }

    /**
     * In the sidebar layout, finishing closes the sidebar activity instead, so every finish() call
     * in this class, including the one in populateScreen, has that effect.
     */
    @Override
    public void finish() {
        if (isSidebarLayout() && AppState.sideBarActivity != null) {
            AppState.sideBarActivity.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Opens the search screen on top of the current sidebar content (replace is false), with reuse
     * on and cleartop off.
     */
    public void openSearch() {
        Intent intent = new Intent (this, EnrollmentSearchScreen.class);
        intent.putExtra("track", "Enrollment Search");
        intent.putExtra("reuse", true);
        intent.putExtra("cleartop", false);
        launchIntent (intent, false);
    }

    /**
     * Clears the enrollment list cache and sets EnrollmentScreen.pendingRefresh before launching,
     * so the registration screen reloads. With replace set, the sidebar opens it as a new module.
     */
    public void openEnrollmentScreen() {
        Intent intent = new Intent (this, EnrollmentScreen.class);
        AppState.enrollmentListCache.clear();
        EnrollmentScreen.pendingRefresh = true;
        intent.putExtra("track", "Course Registration");
        intent.putExtra("reuse", true);
        intent.putExtra(IntentExtras.EXTRA_REFRESH, true);
        launchIntent (intent, true);
    }

    @Override
    public void onBackPressed() {
        // Marks ClassesScreen's list as not loaded before leaving, whichever navigation path is
        // taken.
        ClassesScreen.listLoaded = false;
        if (isSidebarLayout() && AppState.sideBarActivity != null) {
            AppState.sideBarActivity.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Enroll and drop do nothing while enrollmentItem is null; the other buttons work without
        // it.
        switch (v.getId()) {
            case R.id.enrollment_action_container_id:
                if (enrollmentItem != null) {
                    AppState.currentClass = enrollmentItem;
                    onEnrollClicked();
                }
                break;
            case R.id.view_schedule_container_id:
            case R.id.enrollment_button2_id:
                openEnrollmentScreen();
                break;
            case R.id.drop_action_container_id:
                if (enrollmentItem != null) {
                    // The related class number comes from AppState.currentClass, not from
                    // enrollmentItem.
                    showDropConfirm(AppState.currentClass.getField("relatedClassNo"));
                }
                break;
            case R.id.add_another_class_container_id:
            case R.id.enrollment_button1_id:
                openSearch();
                break;
            case R.id.header_button_left_id: // fall through
            case R.id.action_header_navigation_id:
                // After a swap result, the classes list is left marked as loaded, and only the
                // plain and add/drop views flag it for a refresh.
                if (!isSwapAdd && !isSwapDrop && !isSwapShoppingCartAdd && !isSwapShoppingCartDrop) {
                    ClassesScreen.listLoaded = false; // refresh the list
                }
                finish();
                break;
        }
    }
}
