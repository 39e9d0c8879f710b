/*
 * Shows a pageable list of class sections for one enrollment mode and acts on the section the user
 * picks. The mode comes from the classEnroll intent extra: drop, add, shopping cart, swap from the
 * cart, or swap search. onCreate reads it and either reuses the static classList or
 * AppState.savedClasses, or starts a background task to fill the list. A radio tap stores
 * selectedClass, and the action buttons then route it through confirmation dialogs, co-requisite
 * checks and server tasks. Those tasks, the dialog listeners and the scroll listener all hold a
 * reference to this screen. State is shared through AppState.currentClass, selectedCourse,
 * swapAddClass and currentTerm, and through the static list, dialog and wait-list flags.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The screen listens for its own clicks, dialog dismissals and term-spinner selections, so each of
 * these enters through one of the overridden callbacks below.
 */
public class ClassesScreen extends AbstractListScreen implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Built once in onCreate; every place that changes classList calls notifyDataSetChanged on it
     * so the rows are redrawn.
     */
    BaseAdapter adapter = null;
    /**
     * Compared with the last visible row in loadMoreIfNeeded, which requests another page only
     * while this count is larger; reset to zero in onCreate and refresh.
     */
    int loadedCount;
    String serviceUrl;
    /**
     * Set by a radio tap and cleared in onStart; the enroll, drop, add-to-cart and delete buttons
     * do nothing while it is null.
     */
    com.school.model.ClassSection selectedClass;
    private TextView statusText;
    /**
     * Progress footer holding a visible progress bar, added to and removed from the list by
     * setFooterVisible.
     */
    private LinearLayout footerView;
    TextView emptySearchView = null;
    /**
     * Together with isAddMode, isShoppingCart, isSwapShoppingCart and isSwapSearch, set in
     * onCreate by comparing the single classEnroll extra against different literals, so at most
     * one of the five is true.
     */
    boolean isDropMode = false;
    boolean isAddMode = false;
    /**
     * Read only in openEnrollmentDetail, where they pick the detail-screen mode after isDropMode.
     */
    boolean isDropShoppingCart = false;
    boolean isAddShoppingCart = false;
    boolean isShoppingCart = false;
    boolean isSwapShoppingCart = false;
    /**
     * Taken from EnrollmentScreen.isShoppingCartEnabled in onCreate; gates enroll,
     * loadRelatedClasses and the add-to-cart button width.
     */
    private boolean isEnrollmentOpen = false;
    boolean isSwapSearch = false;
    /**
     * Static, so one dialog reference is shared by every instance; each confirm or message
     * replaces it, and the current value is handed to the enrollment tasks.
     */
    static Dialog dialog2;
    private String termCode;
    private String titleText;
    /**
     * Static list shared across instances and created lazily in onCreate; refresh, a term change
     * and the cart modes clear it or replace it.
     */
    public static List classList = null;
    /**
     * Starts true; onCreate reuses the cached list only while this is false, and then sets it back
     * to true.
     */
    public static boolean listLoaded = true;
    private static Spinner termSpinner = null;
    /**
     * Set when the user switches term in the spinner, and cleared each time the screen resumes.
     */
    static boolean termChanged = false;
    private ArrayAdapter termAdapter = null;
    /**
     * False until the spinner's first selection callback, so that callback only arms the flag and
     * does not reload.
     */
    private boolean spinnerReady = false;
    /**
     * Set by confirmAddToCart and confirmSwap from the wait-list check, and passed on to
     * AddEnrollmentTask.
     */
    static boolean needsWaitingConfirm = false;
    private ArrayList termLabels = new ArrayList();
    LinearLayout emptyDetailsLayout;
    TextView emptyDetailsText;
    /**
     * Rows per page, used by computePageOffset.
     */
    int pageSize = 30;
    int pageNumber = 1;
    /**
     * Cleared on refresh, on creation and when starting a page request fails.
     */
    boolean loading = false;
    /**
     * Replaced in onCreate by DateFormatter.getMaxResultsWhenPaging.
     */
    int scrollThreshold = 300;

    /**
     * Returns the offset for the list starting position.
     */
    int computePageOffset(int n) {
        // Gives the start index of the last page among n rows. For example, n=75 gives a=2 and
        // b=15, so the result is 60; n=60 gives a=2 and b=0, so the result is (2-1)*30 = 30; n=31
        // gives 30.
        int retval = 0;
        if (n > pageSize) {
            int a = n / pageSize;
            int b = n % pageSize;
            if (a == 0) {
                retval = pageSize;
            }
            else if (b == 0) {
                retval = (a - 1) * pageSize;
            }
            else {
                retval = (a * pageSize);
            }
        }
        else {
            // Up to one page long: an empty list gives -1 and any other count gives 0.
            retval = (n == 0) ? -1 : 0;
        }
        return retval;
    }

    /**
     * Attempts to locate a related class that matches the relation for
     * the provided class.
     */
    com.school.model.ClassSection findRelatedClass(com.school.model.ClassSection classSection) {
        // Takes the relatedClassNo of the given class and returns the first saved class whose
        // class number matches it, ignoring case. It returns null when the number is blank,
        // nothing matches or reading throws.
        com.school.model.ClassSection retval = null;
        try {
            String relatedCls = (String)classSection.getValue("relatedClassNo");
            if (!HttpUtil.isBlank(relatedCls)) {
                Iterator iter = AppState.savedClasses.iterator();
                while (iter.hasNext()) {
                    com.school.model.ClassSection clsSect = (com.school.model.ClassSection)iter.next();
                    String classNo = clsSect.getClassNo();
                    // A saved class with a blank class number is skipped, even when relatedClassNo
                    // is set.
                    if (!HttpUtil.isBlank(classNo)
                            && (classNo.equalsIgnoreCase(relatedCls))) {
                        retval = clsSect;
                        break;
                    }
                }
            }
        }
        catch (Exception pkp) {
            // A failed cast or a missing value ends the search with null instead of propagating.
            pkp.printStackTrace();
        }
        return retval;
    }


    /**
     * Returns true when a soft keyboard was showing and has been hidden, so a tap that only closes
     * the keyboard does nothing else.
     */
    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so the keyboard is hidden whichever child view holds focus.
        return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    void showMessage(String msg) {
        // One-button dialog closed through okListener; it becomes the shared dialog2.
        dialog2 = DialogFactory.create(
                ClassesScreen.this, msg, getString(R.string.ok), null, okListener);
        dialog2.show();
    }


    boolean loadMoreIfNeeded(int page, int lastVisibleItem) {
        boolean retval = false;
        try {
            // Starts a ClassSearchTask for the given page only while loadedCount is greater than
            // lastVisibleItem, and returns whether a request was started.
            if (lastVisibleItem < loadedCount) {
                // We still have some results remaining - go get them.
                new ClassSearchTask(
                        ClassesScreen.this, serviceUrl, termCode,
                        true, page).execute();
                retval = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Clears the paging flag so it does not stay set after a request that failed to start.
            loading = false;
        }
        return retval;
    }


    /**
     * OK button for showMessage.
     */
    private DialogInterface.OnClickListener okListener =
            new ClassesDismissListener(ClassesScreen.this);


    /**
     * Yes/no answer for the plain drop confirmation in confirmDrop.
     */
    private DialogInterface.OnClickListener dropListener =
            new ClassesConfirmListener(ClassesScreen.this);


    /**
     * Yes/no answer for the wait-list prompt, used by both confirmAddToCart and confirmSwap.
     */
    private DialogInterface.OnClickListener addListener =
            new ClassesNavigationListener(ClassesScreen.this);


    /**
     * Yes/no answer for the co-requisite drop warning in confirmDrop.
     */
    private DialogInterface.OnClickListener coReqDropListener =
            new DropConfirmListener(ClassesScreen.this);


    /**
     * Attached to the list in onCreate.
     */
    private AbsListView.OnScrollListener scrollListener =
            new PagingScrollListener(ClassesScreen.this);


    final void openEnrollmentDetail(boolean htmlText) {
        // Does nothing without AppState.currentClass; otherwise it copies that class into
        // selectedCourse before opening the detail screen.
        if (AppState.currentClass != null) {
            AppState.selectedCourse = new com.school.model.ClassSection(AppState.currentClass.getData());
            Intent intent = new Intent(ClassesScreen.this, EnrollmentDetailScreen.class);
            // The first true flag wins: drop gives SD, then drop-from-cart gives SDSC, then
            // add-to-cart gives SASC; with none set the mode stays SA.
            String mode = "SA";
            if (isDropMode) {
                mode = "SD";
            }
            else if (isDropShoppingCart) {
                mode = "SDSC";
            }
            else if (isAddShoppingCart) {
                mode = "SASC";
            }
            intent.putExtra(IntentExtras.classEnroll, mode);
            intent.putExtra("track", "Enrollment Detail");
            // The extra is added only when htmlText is true, so its absence means false.
            if (htmlText) {
                intent.putExtra(IntentExtras.htmlText, htmlText);
            }
            startActivity(intent);
            Tracker.getInstance().track("Enrollment Detail");
        }
    }


    final void setFooterVisible(boolean visible) {
        // Does nothing when there is no list view.
        if (getListView() != null) {
            if (visible) {
                getListView().addFooterView(footerView);
            }
            else {
                getListView().removeFooterView(footerView);
            }
        }
    }


    private void applyActionWeights() {
        // Zero width with zero weight leaves a container no share of the row; weighted containers
        // split the width.
        LinearLayout.LayoutParams noWeightParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // Counts the visible buttons. Drop mode gives 1; add mode gives 4-2=2 with enrollment open
        // and 4-3=1 with it closed; shopping cart gives 4-2=2; the other modes keep 4.
        int actionCount = 4;
        if (isDropMode) {
            actionCount = 1;
        }
        if (isAddMode) {
            if (isEnrollmentOpen) {
                actionCount-=2;
            }
            else {
                actionCount-=3;
            }
        }
        if (isShoppingCart) {
            actionCount-=2;
        }
        float wv = 0;
        // Weight per visible button: 1 gives 1, 2 gives .5, 3 gives .33, 4 gives .25, and any
        // other count gives 1.
        switch (actionCount) {
            case 1:
                wv = 1;
                break;
            case 2:
                wv = .5f;
                break;
            case 3:
                wv = .33f;
                break;
            case 4:
                wv = .25f;
                break;
            default:
                wv = 1f;
        }
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, wv);
        // Drop mode shows only the drop button; cart mode shows delete and enroll; every other
        // mode shows enroll, plus add-to-cart when enrollment is open.
        if (isDropMode) {
            findViewById(R.id.classes_drop_action_container_id).setLayoutParams(weightParams);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(noWeightParams);
        }
        else if (isShoppingCart) {
            findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.classes_drop_action_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(weightParams);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(weightParams);
        }
        else {
            findViewById(R.id.classes_drop_action_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(noWeightParams);
            findViewById(R.id.enrollment_action_container_id).setLayoutParams(weightParams);
            if (isEnrollmentOpen) {
                findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(weightParams);
            }
            else {
                findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(noWeightParams);
            }
        }
    }


    final void enroll() {
        // Runs only with a selected class while enrollment is open. It makes that class current
        // and falls back to the current term's academic career when the class has none.
        if ((selectedClass != null) && isEnrollmentOpen) {
            AppState.currentClass = selectedClass;
            String acadCareer = (String)selectedClass.getValue("acadCareer");
            if (HttpUtil.isBlank(acadCareer)) {
                acadCareer = AppState.currentTerm.getAcadCareer();
            }
            ClassRefreshTask cr = new ClassRefreshTask(
                    ClassesScreen.this, dialog2, serviceUrl, selectedClass, acadCareer);
            cr.execute();
        }
    }


    final void loadEnrollmentClasses() {
        // Reloads the list for AppState.currentTerm, not termCode, passing true where onCreate
        // passes false.
        ClassListLoadTask classListTask = new ClassListLoadTask(
                ClassesScreen.this, ClassesScreen.this, serviceUrl, AppState.currentTerm.getTermNo(), true);
        classListTask.execute();
    }


    final void loadRelatedClasses() {
        // Skipped while enrollment is closed; it loads for the current term's number.
        if (isEnrollmentOpen) {
            LoadSavedClassesTask savedClassTask = new LoadSavedClassesTask(
                    ClassesScreen.this, serviceUrl, AppState.currentTerm.getTermNo(), true);
            savedClassTask.execute();
        }
    }


    final void confirmDrop() {
        try {
            // Expects AppState.currentClass to be set. A class with a related class number gets
            // the co-requisite warning, but only when that related class is found among the saved
            // classes.
            String relatedClass = AppState.currentClass.getString("relatedClassNo");
            if (!HttpUtil.isBlank(relatedClass)) {
                com.school.model.ClassSection related = findRelatedClass(AppState.currentClass);
                if (related != null) {
                    String drpTitle1 = AppState.currentClass.getClassTitle();
                    String[] drpTokens1 = drpTitle1.split(" ");
                    String drpSection1 = AppState.currentClass.getClassSection();
                    // A title of more than three space-separated words is cut to its first three
                    // words plus the section. For example, "A B C D E" with section S gives "A B C
                    // S"; with no section the fourth word is used, giving "A B C D". Shorter
                    // titles are used whole.
                    drpTitle1 = (drpTokens1.length > 3) ? (drpTokens1[0] + " " + drpTokens1[1] + " " + drpTokens1[2] + " " + ((drpSection1 == null) ? drpTokens1[3] : drpSection1) )
                            : AppState.currentClass.getClassTitle();

                    String drpTitle2 = related.getClassTitle();
                    String[] drpTokens2 = drpTitle2.split(" ");
                    String drpSection2 = related.getClassSection();
                    drpTitle2 = (drpTokens2.length > 3) ? (drpTokens2[0] + " " + drpTokens2[1] + " " + drpTokens2[2] + " " + ((drpSection2 == null) ? drpTokens2[3] : drpSection2) )
                            : related.getClassTitle();

                    // Both short titles are listed, each on its own indented line, under the
                    // warning text.
                    String msg = getString(R.string.coreq_drop_warning_msg) + "    " + drpTitle1 + "\n" + "    " + drpTitle2;
                    dialog2 = DialogFactory.create(ClassesScreen.this,
                            msg,
                            getString(R.string.yes), getString(R.string.no), coReqDropListener);
                    dialog2.show();
                }
            }
            else {
                // With no related class number, the warning uses selectedClass's title; callers
                // set currentClass from selectedClass just before calling.
                String title = selectedClass.getClassTitle();
                String msg = getString(R.string.drop_warning_msg) + " " + title;
                dialog2 = DialogFactory.create(ClassesScreen.this,
                        msg + "?",
                        getString(R.string.yes), getString(R.string.no), dropListener);
                dialog2.show();
            }
        }
        catch (Exception pke) {
            // Any failure, such as a null current class, is printed and no dialog is shown.
            pke.printStackTrace();
        }
    }


    final void confirmAddToCart() {
        boolean relatedToManyClass = false;
        // Expects AppState.currentClass to be set. The wait-list result is stored in the static
        // flag so the add that follows sees it.
        needsWaitingConfirm = CurrentEnrollmentsTask.hasWaitListSeat(AppState.currentClass);
        String relatedClassCnt = AppState.currentClass.getString("relatedCount");
        if (!HttpUtil.isBlank(relatedClassCnt)) {
            try {
                // A related count above 1 blocks the add with a message; a value that is not a
                // number counts as not above 1.
                if (Integer.parseInt(relatedClassCnt) > 1) {
                    relatedToManyClass = true;
                }
            }
            catch (NumberFormatException nfe) {
                relatedToManyClass = false;
            }
        }
        if (relatedToManyClass) {
            showMessage(getString(R.string.two_coreq_restriction_msg));
        }
        else if (needsWaitingConfirm && CurrentEnrollmentsTask.isOpenForEnrollment(AppState.currentClass)) {
            dialog2 = DialogFactory.create(ClassesScreen.this,
                    AppState.currentClass.getClassTitle() + " " + getString(R.string.waiting_confirmation_msg)+"?",
                    getString(R.string.yes), getString(R.string.no), addListener);
            dialog2.show();

        }
        else {
            // Without the prompt the flag is cleared, so AddEnrollmentTask is not asked for a
            // wait-list confirmation.
            needsWaitingConfirm = false;
            addToCart();
        }
    }


    final void addToCart() {
        try {
            // Decides whether the current class needs the co-requisite screen before it can be
            // added, and otherwise adds selectedClass directly.
            if (AppState.currentClass != null) {
                boolean needsAutoEnroll = false;
                boolean needsCoReqs = false;
                boolean needsPrefrerred = false;
                boolean needsError = false;
                String coReqFlag = AppState.currentClass.getString("hasRelatedEnrollClasses");
                String autoEnroll = AppState.currentClass.getString("autoEnrollEnabled");
                String relatedCls = AppState.currentClass.getString("relatedClassNo");
                // Path one: the class has a related number and at least one flag. An
                // autoEnrollEnabled value containing Y sets auto-enroll; otherwise a
                // hasRelatedEnrollClasses value containing Y sets the error case. If neither
                // contains Y, no flag is set and the list below is not read.
                if (!HttpUtil.isBlank(relatedCls)
                        && (!HttpUtil.isBlank(autoEnroll) || !HttpUtil.isBlank(coReqFlag))) {
                    if (!HttpUtil.isBlank(autoEnroll) && autoEnroll.contains("Y")) {
                        needsAutoEnroll = true;
                    }
                    else if (!HttpUtil.isBlank(coReqFlag) && coReqFlag.contains("Y")) {
                        needsError = true;
                    }
                }
                else {
                    // Path two scans classAutoEnrollList, matching recordType without regard to
                    // case: AUTO, COURSE, CLASS or RELATED. Several entries can set several flags,
                    // and unknown or blank types are ignored.
                    Object[] autoEnrollClasses = AppState.currentClass.getArray("classAutoEnrollList");
                    if (autoEnrollClasses != null) {
                        for (int i = 0; i < autoEnrollClasses.length; i++) {
                            Hashtable hashTable = (Hashtable)autoEnrollClasses[i];
                            if (hashTable != null) {
                                String recordType = (String)hashTable.get("recordType");
                                if (!HttpUtil.isBlank(recordType)) {
                                    if (recordType.equalsIgnoreCase("AUTO")) {
                                        needsAutoEnroll = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("COURSE")) {
                                        needsCoReqs = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("CLASS")) {
                                        needsPrefrerred = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("RELATED")) {
                                        needsError = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Any flag sends the user to the co-requisite screen in add mode, after its
                // earlier selections are cleared.
                if (needsCoReqs || needsPrefrerred || needsError || needsAutoEnroll) {
                    CoReqClassesScreen.clearSelections();
                    Intent intent = new Intent(this, CoReqClassesScreen.class);
                    intent.putExtra(IntentExtras.classEnroll, "A");
                    // The all-corequisites texts are used when only COURSE or CLASS entries were
                    // seen. For example, a COURSE and a CLASS entry give those texts, while any
                    // auto-enroll or error flag gives the multi-component texts.
                    if (!needsAutoEnroll && !needsError) {
                        intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.bannerSecondTitle, getString(R.string.enroll_top_msg_all_corequisites));
                        intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.coreq_search_result_statement));
                    }
                    else {
                        intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.bannerSecondTitle, getString(R.string.enroll_top_msg_course_mcomponents));
                        intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.enroll_low_msg_course_mcomponents));
                    }
                    // The term number is passed only when one is known.
                    if (!HttpUtil.isBlank(termCode)) {
                        intent.putExtra(IntentExtras.classTermNo, termCode);
                    }
                    intent.putExtra("track", "CoRequisite");
                    startActivity(intent);
                    Tracker.getInstance().track("CoRequisite");
                }
                else {
                    // No co-requisite work is needed, so the add goes straight to the server
                    // together with the wait-list flag.
                    AddEnrollmentTask cr = new AddEnrollmentTask(
                            ClassesScreen.this, dialog2, serviceUrl, selectedClass, needsWaitingConfirm);
                    cr.execute();
                }
            }
        }
        catch (Exception npe) {
            // A bad entry in the list, such as a non-Hashtable value, throws a cast exception that
            // ends up here, and nothing is added.
            npe.printStackTrace();
        }
    }


    final void confirmSwap() {
        boolean relatedToManyClass = false;
        // Applies the same related-count and wait-list checks as confirmAddToCart, but continues
        // into the swap flow and leaves the wait-list flag unchanged.
        needsWaitingConfirm = CurrentEnrollmentsTask.hasWaitListSeat(AppState.currentClass);
        String relatedClassCnt = AppState.currentClass.getString("relatedCount");
        if (!HttpUtil.isBlank(relatedClassCnt)) {
            try {
                if (Integer.parseInt(relatedClassCnt) > 1) {
                    relatedToManyClass = true;
                }
            }
            catch (NumberFormatException nfe) {
                relatedToManyClass = false;
            }
        }
        if (relatedToManyClass) {
            showMessage(getString(R.string.two_coreq_restriction_msg));
        }
        else if (needsWaitingConfirm && CurrentEnrollmentsTask.isOpenForEnrollment(AppState.currentClass)) {
            dialog2 = DialogFactory.create(ClassesScreen.this,
                    AppState.currentClass.getClassTitle() + " " + getString(R.string.waiting_confirmation_msg)+"?",
                    getString(R.string.yes), getString(R.string.no), addListener);
            dialog2.show();

        }
        else {
            // No restriction and no prompt, so the swap flow starts at once.
            startSwap();
        }
    }


    final void startSwap() {
        try {
            if (AppState.currentClass != null) {
                // The class is kept as swapAddClass before any navigation, because the swap flow
                // leaves from here in both branches.
                AppState.swapAddClass = AppState.currentClass;
                boolean needsAutoEnroll = false;
                boolean needsCoReqs = false;
                boolean needsPrefrerred = false;
                boolean needsError = false;
                String coReqFlag = AppState.currentClass.getString("hasRelatedEnrollClasses");
                String autoEnroll = AppState.currentClass.getString("autoEnrollEnabled");
                String relatedCls = AppState.currentClass.getString("relatedClassNo");
                // Classifies the class the same way as addToCart, reading the related number and
                // flags first and the auto-enroll list otherwise.
                if (!HttpUtil.isBlank(relatedCls)
                        && (!HttpUtil.isBlank(autoEnroll) || !HttpUtil.isBlank(coReqFlag))) {
                    if (!HttpUtil.isBlank(autoEnroll) && autoEnroll.contains("Y")) {
                        needsAutoEnroll = true;
                    }
                    else if (!HttpUtil.isBlank(coReqFlag) && coReqFlag.contains("Y")) {
                        needsError = true;
                    }
                }
                else {
                    Object[] autoEnrollClasses = AppState.currentClass.getArray("classAutoEnrollList");
                    if (autoEnrollClasses != null) {
                        for (int i = 0; i < autoEnrollClasses.length; i++) {
                            Hashtable hashTable = (Hashtable)autoEnrollClasses[i];
                            if (hashTable != null) {
                                String recordType = (String)hashTable.get("recordType");
                                if (!HttpUtil.isBlank(recordType)) {
                                    if (recordType.equalsIgnoreCase("AUTO")) {
                                        needsAutoEnroll = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("COURSE")) {
                                        needsCoReqs = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("CLASS")) {
                                        needsPrefrerred = true;
                                    }
                                    else if (recordType.equalsIgnoreCase("RELATED")) {
                                        needsError = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (needsCoReqs || needsPrefrerred || needsError || needsAutoEnroll) {
                    CoReqClassesScreen.clearSelections();
                    Intent intent = new Intent(this, CoReqClassesScreen.class);
                    // Same co-requisite screen as the add flow, but in swap mode SW.
                    intent.putExtra(IntentExtras.classEnroll, "SW");
                    if (!needsAutoEnroll && !needsError) {
                        intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.bannerSecondTitle, getString(R.string.enroll_top_msg_all_corequisites));
                        intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.coreq_search_result_statement));
                    }
                    else {
                        intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
                        intent.putExtra(IntentExtras.bannerSecondTitle, getString(R.string.enroll_top_msg_course_mcomponents));
                        intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.enroll_low_msg_course_mcomponents));
                    }
                    if (!HttpUtil.isBlank(termCode)) {
                        intent.putExtra(IntentExtras.classTermNo, termCode);
                    }
                    intent.putExtra("track", "CoRequisite");
                    startActivity(intent);
                    Tracker.getInstance().track("CoRequisite");
                }
                else {
                    // No co-requisites, so the swap summary opens; it relies on
                    // AppState.swapAddClass set above.
                    Intent intent = new Intent(this, SwapScreen.class);
                    intent.putExtra("track", "Swap Summary");
                    startActivity(intent);
                }
            }
        }
        catch (Exception npe) {
            npe.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is handled, so every result is ignored after the base call.
        switch (requestCode) {
            default:
                return;
        }
    }


    @Override
    public void onBackPressed() {
        // Inside the sidebar layout, back closes the hosting sidebar activity instead of this
        // screen alone.
        if (isSidebarLayout() && (AppState.sideBarActivity!= null)) {
            AppState.sideBarActivity.finish();
        }
        else {
            super.finish();
        }
    }


    public void refresh() {
        // Starts the search again from page one. The paging state is reset and the shared list is
        // emptied and redrawn first, so old rows are not shown while page one loads.
        pageNumber = 1;
        loadedCount = 0;
        loading = false;
        classList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new ClassSearchTask(ClassesScreen.this, serviceUrl, termCode, true, 1).execute();
    }


    @Override
    public void onClick(View v) {
        // The action buttons, the refresh button and the radio ignore a tap that only closed the
        // keyboard, and each button also needs a selected class.
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id: {
                finish();
                break;
            }
            case R.id.header_refresh_view_id: {
                if(!hideKeyboard()) {
                    refresh();
                }
                break;
            }
            case R.id.enrollment_action_container_id: {
                if(!hideKeyboard() && selectedClass != null) {
                    // Enroll button
                    AppState.currentClass = selectedClass;
                    // The enroll button hands the selected class to ClassesLoadTask with 1; the
                    // radio uses 5 for the swap modes.
                    ClassesLoadTask classesLoadTask = new ClassesLoadTask(ClassesScreen.this, ClassesScreen.this, 1);
                    classesLoadTask.execute();
                }
                break;
            }
            case R.id.classes_drop_action_container_id: {
                if(!hideKeyboard() && selectedClass != null) {
                    // drop button
                    AppState.currentClass = selectedClass;
                    confirmDrop();
                }
                break;
            }
            case R.id.classes_add_shoppingcart_container_id: {
                if(!hideKeyboard() && selectedClass != null) {
                    // add to shopping cart button
                    AppState.currentClass = selectedClass;
                    boolean relatedToManyClass = false;
                    String acadCareer = (String)selectedClass.getValue("acadCareer");
                    if (HttpUtil.isBlank(acadCareer)) {
                        acadCareer = AppState.currentTerm.getAcadCareer();
                    }
                    String relatedClassCnt = AppState.currentClass.getString("relatedCount");
                    if (!HttpUtil.isBlank(relatedClassCnt)) {
                        try {
                            // Same related-count rule as confirmAddToCart. A count above 1 shows
                            // the restriction message; otherwise the section is added to the cart
                            // with the class's academic career, or the current term's when it has
                            // none.
                            if (Integer.parseInt(relatedClassCnt) > 1) {
                                relatedToManyClass = true;
                            }
                        }
                        catch (NumberFormatException nfe) {
                            // A related count that is not a number is ignored, and the add goes
                            // ahead.
                            ;
                        }
                    }
                    if (relatedToManyClass) {
                        showMessage(getString(R.string.two_coreq_restriction_msg));
                    }
                    else {
                        AddCourseTask addCourseTask = new AddCourseTask(ClassesScreen.this, dialog2, serviceUrl, selectedClass, acadCareer);
                        addCourseTask.execute();
                    }
                }
                break;
            }
            case R.id.classes_delete_shoppingcart_container_id: {
                // Removes the selected section from the cart, using the same academic-career
                // fallback.
                if(!hideKeyboard() && selectedClass != null) {
                    // delete shopping cart item button
                    AppState.currentClass = selectedClass;
                    String acadCareer = (String)selectedClass.getValue("acadCareer");
                    if (HttpUtil.isBlank(acadCareer)) {
                        acadCareer = AppState.currentTerm.getAcadCareer();
                    }
                    RemoveCartItemTask removeFromCartTask = new RemoveCartItemTask(ClassesScreen.this, dialog2, serviceUrl, selectedClass, acadCareer);
                    removeFromCartTask.execute();
                }
                break;
            }
            case R.id.classes_list_item_id: {
                // Row taps are ignored in swap-from-cart mode; elsewhere the row's tag holds its
                // ClassSection.
                if (!isSwapShoppingCart) {
                    AppState.currentClass = (com.school.model.ClassSection)v.getTag();
                    if (AppState.currentClass != null) {
                        AppState.selectedCourse = new com.school.model.ClassSection(AppState.currentClass.getData());
                        Intent intent = new Intent(ClassesScreen.this, EnrollmentDetailScreen.class);
                        // Drop mode also sends the related saved class in serialized form, when
                        // one is found, so the detail screen can show it.
                        if (isDropMode) {
                            intent.putExtra(IntentExtras.classEnroll, "D");
                            com.school.model.ClassSection relatedClass = findRelatedClass(AppState.currentClass);
                            if (relatedClass != null) {
                                intent.putExtra(IntentExtras.classObject, relatedClass.serialize());
                            }
                        }
                        else if (isShoppingCart) {
                            intent.putExtra(IntentExtras.classEnroll, "SCA");
                        }
                        else if (!isSwapSearch) {
                            intent.putExtra(IntentExtras.classEnroll, "A");
                        }
                        intent.putExtra("track", "Enrollment Detail");
                        startActivity(intent);
                        Tracker.getInstance().track("Enrollment Detail");
                    }
                }
                break;
            }
            case R.id.radio_selected_id: {
                if(!hideKeyboard()) {
                    // The radio's tag is the row's class. Redrawing updates the list, and in the
                    // swap modes the chosen class is loaded at once.
                    selectedClass = (com.school.model.ClassSection)v.getTag();
                    adapter.notifyDataSetChanged();
                    if (isSwapShoppingCart || isSwapSearch) {
                        AppState.currentClass = selectedClass;
                        ClassesLoadTask classesLoadTask = new ClassesLoadTask(ClassesScreen.this, ClassesScreen.this, 5);
                        classesLoadTask.execute();
                    }
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the mode flags, termCode and serviceUrl must be set before
        // applyActionWeights runs and before any task starts.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_classes);

        // Created only once; later instances keep the existing shared list and its contents.
        if (classList == null) {
            classList = new ArrayList();
        }

        // The classEnroll extra selects the mode, and the five mode flags are set from it next.
        // For example, SWSC sets only isSwapShoppingCart, and a missing extra leaves all five
        // false.
        isEnrollmentOpen = EnrollmentScreen.isShoppingCartEnabled();
        ConfigNode navConfigNode = ContentLookup.enrollmentModule.getConfig();
        String backButtonName = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
        getIntent().getFlags();
        String classMode = getIntent().getStringExtra(IntentExtras.classEnroll);
        isDropMode = (classMode == null) ? false : classMode.equalsIgnoreCase("D");
        isAddMode = (classMode == null) ? false : classMode.equalsIgnoreCase("A");
        isShoppingCart = (classMode == null) ? false : classMode.equalsIgnoreCase("SC");
        isSwapShoppingCart = (classMode == null) ? false : classMode.equalsIgnoreCase("SWSC");
        isSwapSearch = (classMode == null) ? false : classMode.equalsIgnoreCase("SWS");
        backButtonName = (backButtonName == null) ? getString(R.string.enrollment_back_label_button)
                : backButtonName;
        titleText = getIntent().getStringExtra(IntentExtras.bannerTitle);
        titleText = (titleText == null) ? getString(R.string.enrollment_title) : titleText;

        termCode = getIntent().getStringExtra(IntentExtras.classTermNo);
        // With no term in the intent, the current term's number is used when one exists.
        if (HttpUtil.isBlank(termCode) && (AppState.currentTerm != null)) {
            termCode = AppState.currentTerm.getTermNo();
        }
        setupHeader(titleText, getString(R.string.back), ClassesScreen.this);
        CourseFormatter.loadConfigByName(ClassesScreen.this, "enrollment_classes_list");

        emptySearchView = (TextView)findViewById(R.id.empty_search);
        emptySearchView.setVisibility(View.GONE);
        statusText = (TextView)findViewById(R.id.search_title_id)
                .findViewById(R.id.detail_header_text_id);
        statusText.setTextColor(ThemeColors.getPrimaryTextColor(ClassesScreen.this));
        statusText.setVisibility(View.VISIBLE);
        statusText.setOnClickListener(null);
        scrollThreshold = DateFormatter.getMaxResultsWhenPaging();

        //
        // Set up the footer for the list.
        //
        footerView = (LinearLayout)getLayoutInflater().inflate(
                R.layout.directory_listview_footer, null
        );
        footerView.setOnClickListener(null);
        footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        getListView().setOnScrollListener(scrollListener);

        adapter = new ClassListAdapter(ClassesScreen.this);
        // ListView on older platform releases only takes footers added before its adapter is set,
        // so the footer is added and removed once here so that setFooterVisible can add it later.
        getListView().addFooterView(footerView);
        setListAdapter(adapter);
        getListView().removeFooterView(footerView);
        pageNumber = 1;
        loadedCount = 0;
        loading = false;

        // Read from the enrollment module's config; every task started by this screen gets this
        // value.
        serviceUrl = navConfigNode.getProperty("url");

        View editContainer = findViewById(R.id.classes_add_shoppingcart_container_id);
        editContainer.setOnClickListener(this);
        editContainer = findViewById(R.id.classes_delete_shoppingcart_container_id);
        editContainer.setOnClickListener(this);
        editContainer = findViewById(R.id.enrollment_action_container_id);
        editContainer.setOnClickListener(this);
        editContainer = findViewById(R.id.classes_drop_action_container_id);
        editContainer.setOnClickListener(this);
        findViewById(R.id.classes_delete_shoppingcart_container_id)
                .setContentDescription(getString(R.string.enrollment_delete_shopping_cart_item_button_content_desc));
        findViewById(R.id.classes_add_shoppingcart_container_id)
                .setContentDescription(getString(R.string.enrollment_add_to_shopping_cart_button_content_desc));
        findViewById(R.id.enrollment_action_container_id)
                .setContentDescription(getString(R.string.enrollment_enroll_button_content_desc));
        findViewById(R.id.classes_drop_action_container_id)
                .setContentDescription(getString(R.string.drop_action));

        LightingColorFilter lightFilter = new LightingColorFilter(
                ThemeColors.getSecondaryActionBarOverflowColor(ClassesScreen.this), 0);
        ImageView imageContainer = (ImageView)findViewById(R.id.classes_add_shoppingcart_image_id);
        Drawable noPaddingPressBgDrawable = getResources().getDrawable(R.drawable.add_shoppingcart);
        noPaddingPressBgDrawable.setColorFilter(lightFilter);
        imageContainer.setImageDrawable(noPaddingPressBgDrawable);
        imageContainer = (ImageView)findViewById(R.id.classes_drop_action_image_id);
        noPaddingPressBgDrawable = getResources().getDrawable(R.drawable.drop_icon);
        noPaddingPressBgDrawable.setColorFilter(lightFilter);
        imageContainer.setImageDrawable(noPaddingPressBgDrawable);
        imageContainer = (ImageView)findViewById(R.id.enrollment_action_image_id);
        noPaddingPressBgDrawable = getResources().getDrawable(R.drawable.enroll_icon);
        noPaddingPressBgDrawable.setColorFilter(lightFilter);
        imageContainer.setImageDrawable(noPaddingPressBgDrawable);
        imageContainer = (ImageView)findViewById(R.id.classes_delete_shoppingcart_image_id);
        noPaddingPressBgDrawable = getResources().getDrawable(R.drawable.delete_shoppingcart);
        noPaddingPressBgDrawable.setColorFilter(lightFilter);
        imageContainer.setImageDrawable(noPaddingPressBgDrawable);

        TextView editTextView = (TextView)findViewById(R.id.classes_add_shoppingcart_text_id);
        editTextView.setTextColor(ThemeColors.getPrimaryTextColor(ClassesScreen.this));
        editTextView = (TextView)findViewById(R.id.classes_delete_shoppingcart_text_id);
        editTextView.setTextColor(ThemeColors.getPrimaryTextColor(ClassesScreen.this));
        editTextView = (TextView)findViewById(R.id.enrollment_action_text_id);
        editTextView.setTextColor(ThemeColors.getPrimaryTextColor(ClassesScreen.this));
        editTextView = (TextView)findViewById(R.id.classes_drop_action_text_id);
        editTextView.setTextColor(ThemeColors.getPrimaryTextColor(ClassesScreen.this));
        LinearLayout navigatorLayout = (LinearLayout)findViewById(R.id.classes_navigator_id);
        navigatorLayout.setVisibility(View.VISIBLE);
        // Sizes the action buttons for the mode just read; the swap modes then hide the whole
        // button row.
        applyActionWeights();

        if (isSwapShoppingCart || isSwapSearch) {
            navigatorLayout = (LinearLayout)findViewById(R.id.classes_navigator_id);
            navigatorLayout.setVisibility(View.GONE);
        }
        emptyDetailsLayout = (LinearLayout)findViewById(R.id.enrollment_empty_section_details_id);
        emptyDetailsLayout.setVisibility(View.GONE);
        emptyDetailsText = (TextView)findViewById(R.id.empty_section_details_id);
        // The Spinner reports a selection once its adapter is laid out, and this flag makes
        // onItemSelected ignore that first report.
        spinnerReady = false;
        termSpinner = (Spinner)findViewById(R.id.shoppingcart_spinner_id);
        if (termSpinner != null) {
            Iterator terms = AppState.terms.iterator();
            while (terms.hasNext()) {
                com.school.model.Term term = (com.school.model.Term)terms.next();
                String name = term.getTermDescr();
                termLabels.add(name);
            }
            termAdapter = new ArrayAdapter(
                    ClassesScreen.this.getBaseContext(),
                    R.layout.holo_simple_spinner_item, (List)termLabels);
            termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            termSpinner.setAdapter(termAdapter);
            termSpinner.setPrompt(getString(R.string.select_enrollment_term));
            termSpinner.setOnItemSelectedListener(ClassesScreen.this);
        }
        // Drop mode reuses the saved classes when the cached list may be used and is not empty;
        // otherwise it loads the current term's enrolled classes, but only if a current term
        // exists.
        if (isDropMode) {
            statusText.setText(getString(R.string.drop_statement));
            if (!listLoaded && !AppState.savedClasses.isEmpty()) {
                classList.clear();
                classList = new ArrayList(AppState.savedClasses);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listLoaded = true;
            }
            else if (AppState.currentTerm != null) {
                ClassListLoadTask classListTask = new ClassListLoadTask(ClassesScreen.this, ClassesScreen.this, serviceUrl, AppState.currentTerm.getTermNo(), false);
                classListTask.execute();
            }
        }
        else if (!isShoppingCart && !isSwapShoppingCart) {
            setRefreshVisible(true);
            statusText.setText(getString(R.string.add_search_result_statement));
            if (!listLoaded && !classList.isEmpty()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listLoaded = true;
            }
            else {
                new ClassSearchTask(ClassesScreen.this, serviceUrl, termCode, true, 1).execute();
            }
        }
        else {
            // Both cart modes show a copy of the saved classes.
            statusText.setText(getString(R.string.add_shoppingcart_statement));
            classList.clear();
            classList = new ArrayList(AppState.savedClasses);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item, id 100, is offered outside drop and cart modes, unless
        // AppState.hideRefresh is set.
        if (!isDropMode && !isShoppingCart && (!AppState.hideRefresh)) {
            MenuItem item;
            item = menu.add(0, 100, Menu.NONE, R.string.refresh);
            item.setIcon(android.R.drawable.ic_popup_sync);
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press on the menu key is consumed so nothing else happens.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The refresh item is acted on only while refresh is allowed; every item counts as
        // handled.
        if (!AppState.hideRefresh) {
            switch (item.getItemId()) {
                case 100:
                    refresh();
                    break;
            }
        }
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing any dialog that reports to this listener also closes the screen.
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears AppState's cached search each time the screen comes to the front.
        AppState.cachedSearch = null;
        AppState.cachedSearchKey = null;
        emptyDetailsLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        LinearLayout spinnerLayout = (LinearLayout)findViewById(R.id.shoppingcart_term_id);
        termChanged = false;
        // The term spinner row is hidden by default and shown again below only in cart modes.
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
            findViewById(R.id.spinner_separator_id).setVisibility(View.GONE);
        }
        // An empty cart hides the status line and shows the empty-details section instead.
        if (isShoppingCart || isSwapShoppingCart) {
            termSpinner.setEnabled(true);
            if (classList.isEmpty()) {
                statusText.setVisibility(View.GONE);
                statusText.setText(getString(R.string.empty_msg));
                emptyDetailsLayout.setVisibility(View.VISIBLE);
            }
            else {
                statusText.setText(getString(R.string.add_shoppingcart_statement));
            }
            if (termAdapter != null){
                // Finds the spinner position of the term whose number equals termCode. For
                // example, terms Fall (1) and Spring (2) with termCode 2 give position 1; when
                // nothing matches, the first term is selected.
                int position = 0;
                Iterator terms = AppState.terms.iterator();
                while (terms.hasNext()) {
                    com.school.model.Term term = (com.school.model.Term)terms.next();
                    position = ((position == 0) && (term.getTermNo().equals(termCode)))
                            ? termAdapter.getPosition(term.getTermDescr())
                            : position;
                }
                if (position < termLabels.size()) {
                    termSpinner.setSelection(position);
                }
            }
            // A single term gives nothing to choose, so the spinner row appears only with two or
            // more terms.
            if (AppState.terms.size() > 1) {
                spinnerLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.spinner_separator_id).setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Clears the selection each time the screen becomes visible, so a section chosen earlier
        // is not acted on.
        selectedClass = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void startActivity(Intent intent) {
        // All of this screen's startActivity calls go through this: in the sidebar layout the host
        // opens the screen through openTrack.
        if (isSidebarLayout() && (AppState.sideBarActivity!= null)) {
            AppState.sideBarActivity.openTrack(intent);
        }
        else {
            super.startActivity(intent);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // After the first call, picking a term maps its description to a term number through
        // EnrollmentScreen.termsByName and makes the matching term current. It then empties the
        // list and loads that term's saved classes.
        if (spinnerReady) {
            String name = parent.getItemAtPosition(position).toString();
            if (!HttpUtil.isBlank(name)) {
                // A description missing from the map gives a null number; no term then matches and
                // the current term stays as it was.
                termCode = (String)EnrollmentScreen.termsByName.get(name);
                for (int i = 0; i < AppState.terms.size(); i++) {
                    com.school.model.Term term = AppState.terms.get(i);
                    if (term.getTermNo().equalsIgnoreCase(termCode)) {
                        AppState.currentTerm = term;
                        break;
                    }
                }
                classList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                termChanged = true;
                LoadSavedClassesTask savedClassTask = new LoadSavedClassesTask(
                        ClassesScreen.this, serviceUrl, termCode, true);
                savedClassTask.execute();
            }
        }
        // Set after every call, so only the first call is skipped.
        spinnerReady = true;
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        // True when an active network is reported and connected.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }


    @Override
    public void finish() {
        // Same sidebar routing as the back button: the host is closed instead of this screen
        // alone.
        if (isSidebarLayout() && (AppState.sideBarActivity!= null)) {
            AppState.sideBarActivity.finish();
        }
        else {
            super.finish();
        }
    }
}
