/*
 * Drives a tablet enrollment screen that switches among four modes held in mode: enrolled classes
 * for a term ("E"), planner courses ("P"), the shopping cart ("SC") and class search results
 * ("S"). Term arrows step through AppState.termMap sorted by TermBeginDateComparator and reload
 * the list for the new term. List taps start LoadCourseDetailsTask, and the overflow menu offers
 * drop, swap, enroll and cart actions; each action either shows a DialogFactory dialog or starts a
 * background task, and those tasks and listeners call back through the small package-level methods
 * at the end. State is shared through AppState globals and static fields such as selectedSections,
 * modalDialog and the shopping-cart flag, so every instance sees the same selection. Co-requisite,
 * swap and search flows run in other activities, whose results come back to onActivityResult under
 * request codes 2013, 2113 and 2003.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.ClassSection;
import com.school.model.DataObject;
import com.school.model.PlannerCourse;
import com.school.model.Term;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.TermBeginDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentSearchScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SwapScreen;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class TabletEnrollmentScreen
  extends AbstractScreen
  implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener
{
  /**
   * Static, so one dialog reference is shared by every instance; each confirmation or result
   * dialog replaces it, and onBackPressed dismisses and clears it.
   */
  static Dialog modalDialog;
  /**
   * Created empty in onCreate when null, and no method here clears it; loadEnrollmentForTerm
   * starts EnrollmentMapTask only while it is still empty.
   */
  static Map courseCache;
  /**
   * Multi-selection from the row checkboxes, keyed by class number (getClassNo), with a new
   * ClassSection built from the tagged row's data as value. Static and public, it is created in
   * onCreate only when null and then emptied. It is also cleared when the classes, planner or cart
   * button is pressed, on refresh, and when a swap or successful co-requisite result returns.
   */
  public static Map selectedSections;
  /**
   * The no-term and not-yet-open paths dismiss this dialog if it is showing and then drop the
   * reference.
   */
  public static Dialog pendingDialog;
  private static long todayMillis = HttpUtil.currentTime();
  /**
   * Read from the "shoppingCart" config value in onCreate, true only for "true" in any case, after
   * first being reset to false, so the most recently created screen decides it for all instances.
   * It gates cart loads, the cart menu items and the cart column width.
   */
  static boolean shoppingCartEnabled = false;
  /**
   * Set from the class's wait-list seat in checkEnrollment and checkSwap and handed to
   * AddWaitlistTask by enrollCourse; checkEnrollment forces it back to false when it enrolls
   * without the wait-list prompt.
   */
  static boolean waitlistRequired = false;
  /**
   * navigatingNext is set by navigateCourseAndLoad and navigatingPrev by navigatePlannerCourse,
   * whatever the direction of the step; onStart clears both.
   */
  private static boolean navigatingNext = false;
  private static boolean navigatingPrev = false;
  /**
   * Set in onCreate when terms are already loaded and the screen was not opened from the planner,
   * and when the classes button leaves the cart or planner; loadEnrollmentForTerm clears it when
   * there is no term to load.
   */
  static boolean skipAutoLoad = false;
  /**
   * Set by onActivityResult when a search, swap or co-requisite flow finishes, so the following
   * onResume skips its usual reset and reload; onResume clears it at its end.
   */
  static boolean returnedFromActivity = false;
  /**
   * Taken from the modulePrivate boolean extra on each onCreate, false when the extra is absent.
   */
  static boolean requiresAuthentication = false;
  /**
   * When false, applyColumnWeights gives the search column zero weight and hides the planner and
   * cart buttons; loadEnrollmentForTerm and reloadEnrollment set it back to true.
   */
  public static boolean plannerVisible = true;
  /**
   * Static lock for progressCount updates in showProgress and resetProgress; being static, one
   * lock serves every instance.
   */
  protected static Object countLock = new Object();
  ListView coursesList;
  TextView titleText;
  private ImageView prevButton;
  private ImageView nextButton;
  /**
   * selectedClass is the row picked in the cart, search or planner lists and the target of drop
   * and cart actions; enrollClass is the section that checkEnrollment, enrollCourse, checkSwap and
   * swapCourse act on, and the fallback selected course when the checkbox selection empties.
   */
  ClassSection selectedClass;
  ClassSection enrollClass;
  PlannerCourse plannerCourse;
  /**
   * One of "E", "P", "SC" or "S"; the show methods change it after their own mode checks, so those
   * checks still see the mode being left.
   */
  String mode;
  private ClassSection cartCourse;
  LinearLayout enrollmentDetailsPanel;
  LinearLayout emptyPanel;
  LinearLayout plannerDetailsPanel;
  List items;
  private GridView plannerGrid;
  EnrollmentClassesAdapter plannerAdapter;
  /**
   * Position of the planner grid item clicked in onItemClick; -1 means no grid item is selected.
   */
  private int selectedIndex;
  private String screenTitle;
  TextView emptyMessageText;
  /**
   * Net count of showProgress(true) minus showProgress(false) calls; isLoading reports true while
   * it is non-zero.
   */
  private int progressCount;
  private View progressView;
  /**
   * Total result count for paging, compared by loadMoreIfNeeded; each view switch resets it to 0
   * together with pageIndex 1 and loadingMore false.
   */
  int totalCount;
  private LinearLayout footerView;
  ListView searchList;
  /**
   * Course server id and unique id from the intent extras, left null when the screen starts
   * without extras.
   */
  String extraCourseId;
  String extraUniqueKey;
  String termNo;
  String serviceUrl;
  /**
   * Adapters for the enrolled-course list, planner course list, shopping cart list and search
   * list; all are created in onCreate, so the null checks elsewhere only matter before that.
   */
  BaseAdapter enrollmentAdapter;
  BaseAdapter plannerListAdapter;
  BaseAdapter cartAdapter;
  BaseAdapter searchAdapter;
  TextView emptyCoursesText;
  private boolean fromPlanner;
  boolean plannerEnabled;
  private boolean swapEnabled;
  /**
   * When true, checking a cart or search row loads its details instead of toggling
   * selectedSections, and the header buttons are hidden on the cart and search views; most
   * navigation clears it.
   */
  boolean multiSelectMode;
  private int maxColumns;
  private final long endGraceMillis;
  /**
   * Results per page used by pageOffset; pageIndex starts at 1 and is reset to 1 whenever the list
   * view changes.
   */
  int pageSize;
  int pageIndex;
  boolean loadingMore;
  /**
   * Starts at 300, but onCreate replaces it with DateFormatter.getMaxResultsWhenPaging().
   */
  int timeoutMillis;
  /**
   * Each dialog listener is built once in the constructor around this screen; DialogFactory
   * dialogs receive the one matching the question, so one object serves every showing of that
   * dialog.
   */
  DialogInterface.OnClickListener okListener;
  DialogInterface.OnClickListener reloadListener;
  private DialogInterface.OnClickListener successListener;
  private DialogInterface.OnClickListener saveListener;
  private DialogInterface.OnClickListener waitlistConfirmListener;
  private DialogInterface.OnClickListener waitingConfirmListener;
  private DialogInterface.OnClickListener swapPromptListener;
  private DialogInterface.OnClickListener coReqListener;
  private DialogInterface.OnClickListener dropConfirmListener;
  private DialogInterface.OnClickListener singleDropListener;
  private DialogInterface.OnClickListener multiDropListener;
  /**
   * Paging listener attached to the search list in onCreate.
   */
  private AbsListView.OnScrollListener scrollListener;

  /**
   * Defaults set here hold only until onCreate, which overwrites the mode, feature flags, term,
   * adapters and timeoutMillis; mode stays null until then.
   */
  public TabletEnrollmentScreen()
  {
    this.enrollmentAdapter = null;
    this.plannerListAdapter = null;
    this.cartAdapter = null;
    this.searchAdapter = null;
    this.emptyCoursesText = null;
    this.fromPlanner = false;
    this.plannerEnabled = false;
    this.swapEnabled = false;
    this.multiSelectMode = false;
    this.maxColumns = 3;
    this.endGraceMillis = 1778065408L;
    this.pageSize = 30;
    this.pageIndex = 1;
    this.loadingMore = false;
    this.timeoutMillis = 300;
    this.okListener = new ExitDialogListener(this);
    this.reloadListener = new ReloadDialogListener(this);
    this.successListener = new ExitOrSaveDialogListener(this);
    this.saveListener = new SaveDialogListener(this);
    this.waitlistConfirmListener = new GenericConfirmListener(this);
    this.waitingConfirmListener = new SecondConfirmListener(this);
    this.swapPromptListener = new SearchPromptListener(this);
    this.coReqListener = new CoReqClassesListener(this);
    this.dropConfirmListener = new EnrollSubmitListener(this);
    this.singleDropListener = new EnrollConfirmListener(this);
    this.multiDropListener = new ConfirmActionListener(this);
    this.scrollListener = new PagingScrollListener(this);
  }

  /**
   * Starts AddCourseTask for selectedClass and does nothing when no class is selected or the cart
   * is disabled. AppState.pendingClass is set first so the result dialog in showActionResult can
   * name the class.
   */
  final void addCourse()
  {
    if ((this.selectedClass == null) || (!shoppingCartEnabled))
      return;
    AppState.pendingClass = this.selectedClass;
    // The class's own acadCareer wins; a blank value falls back to the selected term's career, as
    // in each cart action here.
    String acadCareer = 
      (String)this.selectedClass.parseTable("acadCareer");
    if (HttpUtil.isBlank(acadCareer))
      acadCareer = AppState.selectedTerm.getAcadCareer();
    new AddCourseTask(this, modalDialog, this.serviceUrl, this.selectedClass, acadCareer).
      executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
  }

  /**
   * Reloads the shopping cart for the selected term on the thread pool, returning at once when the
   * cart is disabled.
   */
  final void loadCourses() {
    if (!shoppingCartEnabled) {
      return;
    }
    new ShoppingCartLoadTask(this, this.serviceUrl, AppState.selectedTerm.getTermNo(), true).
      executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
  }

  /**
   * Asks for confirmation before dropping selectedClass. A class with a relatedClassNo whose
   * related class is in AppState.courseList gets the co-requisite warning listing both classes,
   * answered by dropConfirmListener; when that related class is not found no dialog appears. A
   * class without a relatedClassNo gets the single-drop question answered by singleDropListener.
   * Any exception, including one from a null selectedClass, is printed and no dialog shows.
   */
  private void confirmDrop() {
    try {
      if (!HttpUtil.isBlank(this.selectedClass.getString("relatedClassNo"))) {
        ClassSection relatedClass = findRelatedClass(this.selectedClass);
        if (relatedClass != null) {
          String title = this.selectedClass.getClassTitle();
          // Titles of four or more words are shortened to their first three words plus the
          // section. Example: "ABC 101 LEC 01 Intro" with section "02" gives "ABC 101 LEC 02";
          // with a null section the fourth word stays, giving "ABC 101 LEC 01". Titles of three
          // words or fewer are used whole.
          String[] split = title.split(" ");
          String cSection = this.selectedClass.getClassSection();
          String firstSection = null;
          if (split.length > 3) {
            firstSection = split[0] + " " + split[1] + " " + split[2] + " " + (cSection == null ? split[3] : cSection);
          }
          else {
            firstSection = this.selectedClass.getClassTitle();
          }
          StringBuffer text = new StringBuffer();
          text.append(getString(R.string.coreq_drop_warning_msg));
          text.append("    " + firstSection + "\n");

          String newTitle = relatedClass.getClassTitle();
          split = newTitle.split(" ");
          cSection = relatedClass.getClassSection();
          String secondClass = null;
          if (split.length > 3) {
            secondClass = split[0] + " " + split[1] + " " + split[2] + " " + (cSection == null ? split[3] : cSection);
          }
          else
          {
            secondClass = relatedClass.getClassTitle();
          }
          text.append("    " + secondClass);

          modalDialog = DialogFactory.create(this, text.toString(), getString(R.string.yes), 
            getString(R.string.no), this.dropConfirmListener);

          modalDialog.show();
        }
      } else {
        StringBuffer text = new StringBuffer();
        text.append(getString(R.string.drop_warning_msg));
        text.append(" " + this.selectedClass.getClassTitle());
        modalDialog = DialogFactory.create(this, text.toString() + "?", getString(R.string.yes), 
          getString(R.string.no), this.singleDropListener);

        modalDialog.show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Gate before enrolling enrollClass. A numeric relatedCount above 1 stops with the
   * two-co-requisite message, so "2" stops while "1" or a non-numeric value goes on. A class with
   * a wait-list seat that isOpenForEnrollment gets a yes/no wait-list prompt answered by
   * waitingConfirmListener; otherwise waitlistRequired is cleared and enrollCourse runs at once.
   */
  private void checkEnrollment() {
    waitlistRequired = CurrentEnrollmentsTask.hasWaitListSeat(this.enrollClass);

    boolean hasTwoCoreq = false;

    String relatedCounCandidate = this.enrollClass.getString("relatedCount");
    if (!HttpUtil.isBlank(relatedCounCandidate))
      try {
        int relatedCount = Integer.parseInt(relatedCounCandidate);
        if (relatedCount > 1)
          hasTwoCoreq = true;
      }
      catch (NumberFormatException e)
      {
      }
    String message;
    if (hasTwoCoreq) {
      message = getString(R.string.two_coreq_restriction_msg);
      showOkMessage(message);
    }
    else if ((waitlistRequired) && (CurrentEnrollmentsTask.isOpenForEnrollment(this.enrollClass))) {
      modalDialog = DialogFactory.create(this, 
        this.enrollClass.getClassTitle() + " " + 
        getString(R.string.waiting_confirmation_msg) + "?", 
        getString(R.string.yes), 
        getString(R.string.no), this.waitingConfirmListener);

      modalDialog.show();
    }
    else
    {
      waitlistRequired = false;
      enrollCourse();
    }
  }

  /**
   * Sends enrollClass straight to AddWaitlistTask when it has no co-requisite or related
   * components, else opens TabletCoReqClassesScreen in "A" mode. AppState.pendingClass gets a new
   * ClassSection built from the class's data in both cases. Nothing happens when enrollClass is
   * null, and exceptions are only printed.
   */
  final void enrollCourse() {
    try {
      String message;
      if (this.enrollClass != null) {
        boolean hasCourseCoReq = false;
        boolean hasClassCoReq = false;
        boolean isAutoEnroll = false;
        boolean isRelatedEnroll = false;

        String hasRelatedEnroll = this.enrollClass.getString("hasRelatedEnrollClasses");
        String autoEnroll = this.enrollClass.getString("autoEnrollEnabled");

        // With a relatedClassNo and either flag string present, only the flags decide: an
        // autoEnrollEnabled value containing "Y" wins over hasRelatedEnrollClasses, and
        // classAutoEnrollList is not read. Example: relatedClassNo set, autoEnrollEnabled "N" and
        // hasRelatedEnrollClasses "Y" give a related enrollment.
        if ((!HttpUtil.isBlank(this.enrollClass.getString("relatedClassNo"))) && (
          (!HttpUtil.isBlank(autoEnroll)) || (!HttpUtil.isBlank(hasRelatedEnroll)))) {
          if (!HttpUtil.isBlank(autoEnroll) && autoEnroll.contains("Y")) {
            isAutoEnroll = true;
          }
          else if (!HttpUtil.isBlank(hasRelatedEnroll) && hasRelatedEnroll.contains("Y")) {
            isRelatedEnroll = true;
          }
        }
        else {
          // Otherwise each entry's recordType is matched without regard to case: AUTO, COURSE,
          // CLASS or RELATED set their flag, while null entries, blank types and other values are
          // skipped. Example: entries "course" and "Auto" set both hasCourseCoReq and
          // isAutoEnroll.
          Object[] autoClasses = this.enrollClass.getArray("classAutoEnrollList");
          if (autoClasses != null) {
            for (int i = 0; i < autoClasses.length; i++) {
              Hashtable classInfo = (Hashtable)autoClasses[i];
              if (classInfo == null) {
                continue;
              }
              String redType = (String)classInfo.get("recordType");
              if (HttpUtil.isBlank(redType)) {
                continue;
              }
              if (redType.equalsIgnoreCase("AUTO")) {
                isAutoEnroll = true;
              }
              else if (redType.equalsIgnoreCase("COURSE")) {
                hasCourseCoReq = true;
              }
              else if (redType.equalsIgnoreCase("CLASS")) {
                hasClassCoReq = true;
              }
              else {
                if (!redType.equalsIgnoreCase("RELATED"))
                  continue;
                isRelatedEnroll = true;
              }
            }
          }
        }

        // Any flag sends the user to the co-requisite screen; only a class with none goes straight
        // to the task.
        if ((!hasCourseCoReq) && (!hasClassCoReq) && (!isRelatedEnroll) && (!isAutoEnroll)){
          AppState.pendingClass = new ClassSection(
            this.enrollClass.getData());

          new AddWaitlistTask(this, modalDialog, this.serviceUrl, this.enrollClass, waitlistRequired)
          .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }else {
          AppState.pendingClass = new ClassSection(
            this.enrollClass.getData());

          TabletCoReqClassesScreen.clearSelections();

          Intent intent = new Intent(this, TabletCoReqClassesScreen.class);
          intent.putExtra(IntentExtras.classEnroll, "A");
          
          // Related or auto components get the multi-component banners; course or class
          // co-requisites get the all-corequisites banners with the search result statement.
          if ((isRelatedEnroll) || (isAutoEnroll)) {
            message = getString(R.string.enroll_top_msg_course_mcomponents);
            intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
            intent.putExtra(IntentExtras.bannerSecondTitle, message);
            intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.enroll_low_msg_course_mcomponents));
          }
          else {
            message = getString(R.string.enroll_top_msg_all_corequisites);
            intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
            intent.putExtra(IntentExtras.bannerSecondTitle, message);
            String message2 = getString(R.string.coreq_search_result_statement);
            intent.putExtra(IntentExtras.bannerThirdTitle, message2);
          }

          // The term number extra is left out when termNo is blank.
          if (!HttpUtil.isBlank(this.termNo)) {
            intent.putExtra(IntentExtras.classTermNo, this.termNo);
          }
          intent.putExtra("track", "CoRequisite");
          // Request code 2013 returns to onActivityResult, where result 1000 reloads enrollment
          // and 1100 opens the swap summary.
          startActivityForResult(intent, 2013);
          Tracker.getInstance().track("CoRequisite");
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same gate as checkEnrollment, but for a swap: the two-co-requisite message first, then the
   * wait-list prompt answered by waitlistConfirmListener, else swapCourse. Unlike checkEnrollment
   * it does not clear waitlistRequired before going on.
   */
  final void checkSwap() {
    waitlistRequired = CurrentEnrollmentsTask.hasWaitListSeat(this.enrollClass);
    boolean hasTwoCoreq = false;

    String relatedCounCandidate = this.enrollClass.getString("relatedCount");
    if (!HttpUtil.isBlank(relatedCounCandidate)) {
      try {
        int relatedCount = Integer.parseInt(relatedCounCandidate);
        if (relatedCount > 1)
          hasTwoCoreq = true;
      }
      catch (NumberFormatException e)
      {
      }
    }
    String s;
    if (hasTwoCoreq) {
      s = getString(R.string.two_coreq_restriction_msg);
      showOkMessage(s);
    }
    else if ((waitlistRequired) && (CurrentEnrollmentsTask.isOpenForEnrollment(this.enrollClass))) {
      modalDialog = DialogFactory.create(this, 
        this.enrollClass.getClassTitle() + " " + 
        getString(R.string.waiting_confirmation_msg) + "?", 
        getString(R.string.yes), 
        getString(R.string.no), this.waitlistConfirmListener);

      modalDialog.show();
    }
    else
    {
      swapCourse();
    }
  }

  /**
   * Stores a new ClassSection built from enrollClass's data in AppState.enrollSnapshot before
   * anything else, then classifies the snapshot with the same flag rules as enrollCourse. With no
   * co-requisites it opens SwapScreen under request code 2113; otherwise it opens the co-requisite
   * screen in "SW" mode under 2013. It does nothing when enrollClass is null.
   */
  final void swapCourse() {
    try {
      if (this.enrollClass != null) {
        boolean hasCourseCoReq = false;
        boolean hasClassCoReq = false;
        boolean isAutoEnroll = false;
        boolean isRelatedEnroll = false;
        AppState.enrollSnapshot = new ClassSection(this.enrollClass.getData());

        String hasRelatedEnroll = 
          AppState.enrollSnapshot.getString("hasRelatedEnrollClasses");

        String autoEnroll = 
          AppState.enrollSnapshot.getString("autoEnrollEnabled");

        if ((!HttpUtil.isBlank(AppState.enrollSnapshot.getString("relatedClassNo"))) && (
          (!HttpUtil.isBlank(autoEnroll)) || (!HttpUtil.isBlank(hasRelatedEnroll)))) {
          if (!HttpUtil.isBlank(autoEnroll) && autoEnroll.contains("Y")) {
            isAutoEnroll = true;
          }
          else if (!HttpUtil.isBlank(hasRelatedEnroll) && hasRelatedEnroll.contains("Y")) {
            isRelatedEnroll = true;
          }
        }
        else {
          Object[] autoClasses = AppState.enrollSnapshot.getArray("classAutoEnrollList");
          if (autoClasses != null) {
            for (int i = 0; i < autoClasses.length; i++) {
              Hashtable classInfo = (Hashtable)autoClasses[i];
              if (classInfo == null) {
                continue;
              }
              String redType = (String)classInfo.get("recordType");
              if (HttpUtil.isBlank(redType)) {
                continue;
              }
              if (redType.equalsIgnoreCase("AUTO")) {
                isAutoEnroll = true;
              }
              else if (redType.equalsIgnoreCase("COURSE")) {
                hasCourseCoReq = true;
              }
              else if (redType.equalsIgnoreCase("CLASS")) {
                hasClassCoReq = true;
              }
              else {
                if (!redType.equalsIgnoreCase("RELATED"))
                  continue;
                isRelatedEnroll = true;
              }
            }
          }
        }

        if ((!hasCourseCoReq) && (!hasClassCoReq) && (!isRelatedEnroll) && (!isAutoEnroll)) {
          Intent swapIntent = new Intent(this, SwapScreen.class);
          swapIntent.putExtra("track", "Swap Summary");
          startActivityForResult(swapIntent, 2113);
        } else {
          TabletCoReqClassesScreen.clearSelections();
          Intent intent = new Intent(this, TabletCoReqClassesScreen.class);
          intent.putExtra(IntentExtras.classEnroll, "SW");
          String message = null;
          if ((isRelatedEnroll) || (isAutoEnroll)){
            message = getString(R.string.enroll_top_msg_course_mcomponents);
            intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
            intent.putExtra(IntentExtras.bannerSecondTitle, message);
            intent.putExtra(IntentExtras.bannerThirdTitle, getString(R.string.enroll_low_msg_course_mcomponents));
          } else {
            message = getString(R.string.enroll_top_msg_all_corequisites);
            intent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_add_course));
            intent.putExtra(IntentExtras.bannerSecondTitle, message);
            String message2 = getString(R.string.coreq_search_result_statement);
            intent.putExtra(IntentExtras.bannerThirdTitle, message2);
          }

          if (!HttpUtil.isBlank(this.termNo)) {
            intent.putExtra(IntentExtras.classTermNo, this.termNo);
          }
          intent.putExtra("track", "CoRequisite");
          startActivityForResult(intent, 2013);
          Tracker.getInstance().track("CoRequisite");
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Enrolls every selected section through one MultiAddTask. Class numbers are joined with commas
   * in map iteration order, so keys 1001 and 1002 give "1001,1002"; the section passed is
   * whichever entry came last, and hasWaitList is true if any selected section has a wait-list
   * seat. An empty selection leaves role null, so the exception is printed and no task starts; the
   * task runs with execute, not on the thread pool.
   */
  private void enrollMultiple()
  {
    ClassSection enrollableClass = null;
    boolean hasWaitList = false;
    try {
      String role = null;
      for (Iterator iterator = selectedSections.entrySet().iterator(); iterator.hasNext(); ) { Map.Entry item = (Map.Entry)iterator.next();
        role = role == null ? (String)item.getKey() : role + "," + (String)item.getKey();
        enrollableClass = (ClassSection)item.getValue();
        if (CurrentEnrollmentsTask.hasWaitListSeat(enrollableClass)) {
          hasWaitList = true;
        }
      }
      // Removes one trailing comma, which the join only leaves when the last key itself ends with
      // one.
      if (role.endsWith(",")) {
        role = role.substring(0, role.length() - 1);
      }
      new MultiAddTask(this, modalDialog, this.serviceUrl, enrollableClass, role, hasWaitList)
      .execute(new Void[0]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Joins the titles of all selected sections with ",\n" for the multi-drop dialog, e.g. "Bio
   * 1,\nChem 2". With no selection message stays null, the endsWith call throws, the exception is
   * printed and null is returned.
   */
  static String joinSelectedTitles()
  {
    String message = null;
    try {
      for (Map.Entry item : (Set<Map.Entry>)selectedSections.entrySet())
        message = message == null ? ((ClassSection)item.getValue()).getClassTitle() : message + ",\n" + ((ClassSection)item.getValue()).getClassTitle();
      if (message.endsWith(",\n")) {
        message = message.substring(0, message.length() - 2);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return message;
  }

  /**
   * Drops all selected sections through one MultiDropTask: class numbers joined with commas as in
   * enrollMultiple, plus a new ClassSection built from the last iterated section's data; the last
   * argument is null. An empty selection fails inside the try and only prints.
   */
  final void dropMultiple()
  {
    ClassSection enrollableClass = null;
    try {
      String role = null;
      for (Iterator iterator = selectedSections.entrySet().iterator(); iterator.hasNext(); ) { Map.Entry item = (Map.Entry)iterator.next();
        role = role == null ? (String)item.getKey() : role + "," + (String)item.getKey();
        enrollableClass = (ClassSection)item.getValue();
      }
      if (role.endsWith(",")) {
        role = role.substring(0, role.length() - 1);
      }
      ClassSection dropCourse = new ClassSection(enrollableClass.getData());
      new MultiDropTask(this, modalDialog, this.serviceUrl, dropCourse, role, null)
      .execute(new Void[0]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes all selected sections from the cart through one MultiRemoveTask with the comma-joined
   * class numbers; the academic career comes from the last iterated section, falling back to the
   * selected term's.
   */
  private void removeSelectedFromCart()
  {
    try {
      ClassSection section = null;
      String position = null;
      for (Iterator iterator = selectedSections.entrySet().iterator(); iterator.hasNext(); ) { Map.Entry item = (Map.Entry)iterator.next();
        position = position == null ? (String)item.getKey() : position + "," + (String)item.getKey();
        section = (ClassSection)item.getValue();
      }
      if (position.endsWith(",")) {
        position = position.substring(0, position.length() - 1);
      }
      String acadCareer = (String)section.parseTable("acadCareer");
      if (HttpUtil.isBlank(acadCareer))
        acadCareer = AppState.selectedTerm.getAcadCareer();
      new MultiRemoveTask(this, modalDialog, this.serviceUrl, section, position, acadCareer).execute(new Void[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Offset of the last page to request for the given number of results; -1 when there are none.
  int pageOffset(int total) {
    // With pageSize 30: total 65 gives 2 full pages and 5 left over, so offset 60; total 60 has no
    // remainder, so offset 30, the start of the second full page; total 20 gives 0 and total 0
    // gives -1.
    int offset = 0;
    if (total > this.pageSize) {
      int fullPages = total / this.pageSize;
      int lastPage = total % this.pageSize;
      if (fullPages == 0)
        offset = this.pageSize;
      else if (lastPage == 0)
        offset = (fullPages - 1) * this.pageSize;
      else
        offset = fullPages * this.pageSize;
    }
    else
    {
      offset = total == 0 ? -1 : 0;
    }

    return offset;
  }

  /**
   * Builds a multi-line message: message first, then each non-blank string from the
   * "responseMessage" ObjectList, each ended by a newline. Example: "Failed" with ["Closed", ""]
   * gives "Failed\nClosed\n". If reading the list throws, for example because the value is not an
   * ObjectList, the whole result becomes defaultMessage.
   */
  private String buildResponseMessage(Hashtable data, String message, String defaultMessage) {
    StringBuffer response = new StringBuffer(message + "\n");
    try {
      ObjectList messageList = (ObjectList)data.get("responseMessage");
      if (messageList != null)
        for (int i = 0; i < messageList.size(); i++) {
          String item = (String)messageList.get(i);
          if (!HttpUtil.isBlank(item))
            response.append(item + "\n");
        }
    }
    catch (Exception e) {
      e.printStackTrace();
      response = new StringBuffer(defaultMessage);
    }
    return response.toString();
  }

  /**
   * Builds the overflow menu for the current mode in a new MenuPopup stored in contentPanel and
   * anchors it to the tapped view; with no items nothing is shown. The "Add To Shopping Cart" and
   * "Remove From Shopping Cart" texts are matched literally in onClick, so each pair must change
   * together.
   */
  private void showOverflowMenu(View view)
  {
    contentPanel = new MenuPopup(this);

    List items = new ArrayList();
    // In "E" without swap, drop appears when no course is selected or when the selected course's
    // isParent is blank or "Y". With swap enabled, one selection gives drop and swap, several give
    // drop only, and none give both.
    if (this.mode.equalsIgnoreCase("E")) {
      if (!this.swapEnabled) {
        if (AppState.selectedCourse != null) {
          String isParent = AppState.selectedCourse.getString("isParent");
          if ((HttpUtil.isBlank(isParent)) || ((!HttpUtil.isBlank(isParent)) && (isParent.equals("Y"))))
          {
            items.add(getString(R.string.drop_class_enrollment));
          }
        }
        else {
          items.add(getString(R.string.drop_class_enrollment));
        }
      }
      else if (!selectedSections.isEmpty()) {
        items.add(getString(R.string.drop_class_enrollment));
        if (selectedSections.size() == 1)
          items.add(getString(R.string.swap_class_enrollment));
      }
      else
      {
        items.add(getString(R.string.drop_class_enrollment));

        items.add(getString(R.string.swap_class_enrollment));
      }
    } else if (this.mode.equalsIgnoreCase("P")) {
      // Planner and search offer enroll plus the cart add when the cart is enabled; the cart view
      // offers enroll and removal, with a popup width of 330 instead of 310.
      items.add(getString(R.string.enroll));
      if (shoppingCartEnabled)
        items.add("Add To Shopping Cart");
      contentPanel.setWidth(310);
    } else if (this.mode.equalsIgnoreCase("SC")) {
      items.add(getString(R.string.enroll));
      items.add("Remove From Shopping Cart");
      contentPanel.setWidth(330);
    } else if (this.mode.equalsIgnoreCase("S")) {
      items.add(getString(R.string.enroll));
      if (shoppingCartEnabled)
        items.add("Add To Shopping Cart");
      contentPanel.setWidth(310);
    }

    if (items.size() > 0) {
      String[] list = new String[0];
      list = (String[])items.toArray(list);
      contentPanel.setItems(list);
      contentPanel.showAnchored(view);
    }
  }

  /**
   * Builds the class search for a planner course. The course's own termNo wins over the screen's,
   * blank fields are left out, and classType is always Y. AppState.searchParams is replaced
   * before ClassesLoadTask starts.
   */
  private void loadPlannerCourse(PlannerCourse course)
  {
    Hashtable criteria = new Hashtable();

    criteria.put("institution", getInstitution());

    criteria.put("acadCareer", AppState.selectedTerm.getAcadCareer());

    String tNo = course.getString("termNo");

    if (!HttpUtil.isBlank(tNo))
      criteria.put("termNo", tNo);
    else if (!HttpUtil.isBlank(this.termNo)) {
      criteria.put("termNo", this.termNo);
    }
    String cId = course.getCourseId();
    if (!HttpUtil.isBlank(cId))
      criteria.put("courseId", cId);
    String catNo = course.getCatalogNo();
    if (!HttpUtil.isBlank(catNo))
      criteria.put("catalogNo", catNo);
    String subject = course.getSubject();
    if (!HttpUtil.isBlank(subject)) {
      criteria.put("subject", subject);
    }
    criteria.put("classType", "Y");

    AppState.searchParams = new DataObject(new Hashtable());
    try {
      AppState.searchParams.setTable("searchparameters", criteria);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    // The criteria are logged at error level on every planner search.
    Log.e(" Planner Search Criteria == ", AppState.searchParams.toString());

    ConfigNode config = ContentLookup.enrollmentModule.getConfig();
    // termNo falls back to the selected term's number when blank, and serviceUrl is reread from
    // the enrollment config on each call.
    if (HttpUtil.isBlank(this.termNo))
      this.termNo = AppState.selectedTerm.getTermNo();
    this.serviceUrl = config.getValue("url");

    new ClassesLoadTask(this, this.serviceUrl, this.termNo, true).
      executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
  }

  /**
   * Moves delta steps through the terms sorted by begin date and loads enrollment for the result.
   * A blank id starts from the first term and an unknown id counts as index 0. The step applies
   * only while it stays below the length, so next at the last term stays there and reloads it,
   * while previous at the first term gives -1 and changes nothing but the arrow tint. Example:
   * terms A, B, C with id B and delta 1 select C, enabling prev and disabling next.
   */
  private void navigateCourse(String id, int delta)
  {
    String[] terms = (String[])AppState.termMap.keySet().
      toArray(new String[0]);
    Arrays.sort(terms, new TermBeginDateComparator());
    int index = 0;
    if ((terms != null) && (terms.length > 0)) {
      if (HttpUtil.isBlank(id)) {
        id = terms[0];
      }

      index = 0;
      // The scan does not stop at a match; map keys are unique, so at most one index matches.
      for (int i = 0; i < terms.length; i++) {
        if (id.equals(terms[i])) {
          index = i;
        }
      }

      if (terms.length > index + delta) {
        index += delta;
      }

      if (index > -1) {
        String termCode = terms[index];
        this.prevButton.setEnabled(index > 0);
        this.nextButton.setEnabled((index < terms.length - 1) && (index > -1));
        AppState.selectedTerm = ((Term)AppState.termMap.get(termCode));
        if ((AppState.selectedTerm != null) && 
          (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
        {
          this.termNo = AppState.selectedTerm.getTermNo();
        }

        // The title shows the term description, or the term code when it has none, and its tag
        // keeps the code for the next arrow press.
        if (AppState.selectedTerm != null) {
          String prev = AppState.selectedTerm.getTermDescr();
          if (prev == null)
            prev = termCode;
          this.titleText.setText(prev);
          this.titleText.setTag(termCode);
          loadEnrollmentForTerm();
        }
      }
    } else {
      this.prevButton.setEnabled(false);
      this.nextButton.setEnabled(false);
    }

    updateNavArrows();
  }

  /**
   * Starts a CourseSearchTask at offset only while pages is below totalCount and returns whether
   * it did. Example: totalCount 65 with pages 30 starts it; pages 65 does not. If the task cannot
   * start, loadingMore is reset so a later scroll can try again.
   */
  boolean loadMoreIfNeeded(int offset, int pages) {
    boolean loadMore = false;
    try {
      if (pages < this.totalCount) {
        new CourseSearchTask(this, this.serviceUrl, this.termNo, true, offset).execute(new Void[0]);
        loadMore = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.loadingMore = false;
    }
    return loadMore;
  }

  /**
   * Fills the details panel: sets the three wait-list views, then renders each field from the
   * enrollment_details field map into an HTML page in the WebView. In "E" the wait-list flag comes
   * from the selected course's enrollmentStatus being "W"; in other modes it comes from section,
   * and only when selectedClass is set. All three views are hidden first so a previous class's
   * indicator does not remain. Exceptions are printed and the panel keeps what it had.
   */
  void showClassDetails(ClassSection section)
  {
    try
    {
      boolean hasWaitListSeat = false;
      if (this.mode.equalsIgnoreCase("E")) {
        if (AppState.selectedCourse != null) {
          String enrollmentStatus = AppState.selectedCourse.getString("enrollmentStatus");
          if ((!HttpUtil.isBlank(enrollmentStatus)) && (enrollmentStatus.equalsIgnoreCase("W")))
            hasWaitListSeat = true;
        }
      }
      else if (this.selectedClass != null) {
        hasWaitListSeat = 
          CurrentEnrollmentsTask.hasWaitListSeat(section);
      }
      findViewById(R.id.waitlist_indicator_container_id).
        setVisibility(View.GONE);
      findViewById(R.id.waitlist_separator_id).
        setVisibility(View.GONE);
      findViewById(R.id.waitlist_class_indicator_id).
        setVisibility(View.GONE);
      if (hasWaitListSeat) {
        findViewById(R.id.waitlist_indicator_container_id).
          setVisibility(View.VISIBLE);
        findViewById(R.id.waitlist_separator_id).
          setVisibility(View.VISIBLE);
        findViewById(R.id.waitlist_class_indicator_id).
          setVisibility(View.VISIBLE);
      }
      Map map = CourseFormatter.getFieldMapForResource(this, 
        R.raw.enrollment_details);

      String BASE_STYLE_BEGIN = "<html><head></head><body><font color=\"#616161\">";

      String formatted = BASE_STYLE_BEGIN + "<br/>";
      for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) { Map.Entry entry = (Map.Entry)iterator.next();
        ArrayList list = (ArrayList)entry.getValue();
        if (list == null) {
          continue;
        }

        // Each record is formatted against a new ClassSection built from the section's data; blank
        // values are skipped, and for "note" newlines become <br> tags.
        for (VersionRecord record : (ArrayList<VersionRecord>)list) {
          String value = CourseFormatter.formatCourseColumnValue(this, 
            new ClassSection(section.getData()), record, false); if (HttpUtil.isBlank(value))
            continue;
          if (record.name.equalsIgnoreCase("note"))
            value = value.replace("\n", "<br>");
          // The record with index 1 becomes the title, with paint flag 0x8
          // (Paint.UNDERLINE_TEXT_FLAG) added and text size 16, and is not repeated in the HTML.
          if (record.index == 1) {
            TextView title = (TextView)findViewById(R.id.news_detail_title_id);
            int flags = title.getPaintFlags();
            title.setPaintFlags(flags | 0x8);
            title.setTextSize(16.0F);
            title.setText(Html.fromHtml(value));
          } else if (value.contains("||")) {
            String[] mlurls = value.split("\\|\\|");
            String mlformatted = null;
            for (int k = 0; k < mlurls.length; k++) {
              if (mlurls[k] == null) {
                continue;
              }
              if (HttpUtil.isBlank(mlformatted)) {
                mlformatted = "<font color=\"#000000\"><u><b>" + (HttpUtil.isBlank(record.label) ? " " : new StringBuilder().append(record.label).append(":").toString()) + "</b></u></font><br/>" + mlurls[k] + "<br/>";
              }
              else {
                mlformatted = mlformatted + "<br/>" + mlurls[k] + "<br/>";
              }
            }

            if (!HttpUtil.isBlank(mlformatted))
              formatted = formatted + mlformatted + "<br/>";
          }
          else {
            // Ordinary values are written as a bold underlined "label:" followed by the value and
            // two line breaks.
            formatted = formatted + "<font color=\"#000000\"><u><b>" + (HttpUtil.isBlank(record.label) ? " " : new StringBuilder().append(record.label).append(":").toString()) + "</b></u></font> " + value + "<br/><br/>";
          }
        }
      }

      formatted = formatted + "</font></body></html>";

      WebView webView = (WebView)findViewById(R.id.news_detail_description_id);
      // JavaScript stays off, the page loads with no base URL, and long presses on the view go to
      // onLongClick, which consumes them.
      webView.getSettings().setDefaultFontSize(14);
      webView.getSettings().setJavaScriptEnabled(false);
      webView.setFocusableInTouchMode(false);
      webView.setOnLongClickListener(this);
      webView.loadDataWithBaseURL(null, formatted, "text/html", "UTF-8", null);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same term stepping as navigateCourse, but for the cart: it sets navigatingNext and starts
   * ShoppingCartLoadTask for the new term instead of loading enrollment.
   */
  private void navigateCourseAndLoad(String id, int delta) {
    String[] terms = (String[])AppState.termMap.keySet().
      toArray(new String[0]);
    Arrays.sort(terms, new TermBeginDateComparator());
    int index = 0;
    if ((terms != null) && (terms.length > 0)) {
      if (HttpUtil.isBlank(id)) {
        id = terms[0];
      }

      index = 0;
      for (int i = 0; i < terms.length; i++) {
        if (id.equals(terms[i])) {
          index = i;
        }
      }

      if (terms.length > index + delta) {
        index += delta;
      }

      if (index > -1) {
        String termCode = terms[index];
        this.prevButton.setEnabled(index > 0);
        this.nextButton.setEnabled(index < terms.length - 1);
        navigatingNext = true;
        AppState.selectedTerm = ((Term)AppState.termMap.get(termCode));
        if ((AppState.selectedTerm != null) && 
          (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
        {
          this.termNo = AppState.selectedTerm.getTermNo();
        }

        if (AppState.selectedTerm != null) {
          String prev = AppState.selectedTerm.getTermDescr();
          if (prev == null)
            prev = termCode;
          this.titleText.setText(prev);
          this.titleText.setTag(termCode);
          new ShoppingCartLoadTask(this, this.serviceUrl, this.termNo, true).
            executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
      }
    } else {
      this.prevButton.setEnabled(false);
      this.nextButton.setEnabled(false);
    }

    updateNavArrows();
  }

  /**
   * Finds the first course in AppState.courseList whose subject equals id or whose uniqueId equals
   * key, both ignoring case and each only when its argument is not blank. Only in "E" does a match
   * become the selected course, redraw the list and start LoadCourseDetailsTask; no match, or
   * another mode, changes nothing.
   */
  void selectCourseById(String id, String key)
  {
    ClassSection course = null;
    ClassSection[] array = AppState.courseList.toArray(new ClassSection[0]);
    for (int i = 0; i < array.length; i++) {
      course = array[i];
      String subject = course.getSubject();
      String key2 = course.getString("uniqueId");
      if (((!HttpUtil.isBlank(id)) && (id.equalsIgnoreCase(subject))) || ((!HttpUtil.isBlank(key)) && (key.equalsIgnoreCase(key2)))) {
        break;
      }
      // Reset on each miss so the loop ends with null when nothing matches.
      course = null;
    }

    if ((course != null) && (this.mode.equalsIgnoreCase("E"))) {
      AppState.selectedCourse = course;
      if (this.enrollmentAdapter != null) {
        this.enrollmentAdapter.notifyDataSetChanged();
      }
      if ((AppState.selectedCourse != null) && (AppState.selectedTerm != null))
        new LoadCourseDetailsTask(this, this, false).execute(new Void[0]);
    }
  }

  /**
   * Shows the success dialog for an action named "drop", "addsc", "dropsc" or "add", case ignored,
   * each naming AppState.pendingClass and answered by successListener. Nothing is shown when
   * pendingClass is null or the action has another name; pendingClass is cleared in every case.
   */
  private void showActionResult(String action, boolean warning)
  {
    if (AppState.pendingClass != null)
      if (action.equalsIgnoreCase("drop")) {
        Tracker.getInstance().track("Dropped Course");
        modalDialog = DialogFactory.create(this, 
          getString(R.string.drop_success_msg) + "\n" + 
          AppState.pendingClass.getClassTitle(), 
          getString(R.string.ok), 
          null, this.successListener);

        modalDialog.show();
      }
      else if (action.equalsIgnoreCase("addsc")) {
        modalDialog = DialogFactory.create(this, 
          getString(R.string.add_shoppingcart_success_msg) + "\n" + 
          AppState.pendingClass.getClassTitle(), 
          getString(R.string.ok), 
          null, this.successListener);

        modalDialog.show();
      }
      else if (action.equalsIgnoreCase("dropsc")) {
        modalDialog = DialogFactory.create(this, 
          getString(R.string.drop_shoppingcart_success_msg) + "\n" + 
          AppState.pendingClass.getClassTitle(), 
          getString(R.string.ok), 
          null, this.successListener);

        modalDialog.show();
      } else if (action.equalsIgnoreCase("add")) {
        Tracker.getInstance().track("Added Course");
        // For "add" a class with a wait-list seat gets the wait-list success text, and warning
        // appends the added-with-warning sentence after a full stop.
        String message = getString(R.string.add_success_msg);
        if (CurrentEnrollmentsTask.hasWaitListSeat(AppState.pendingClass))
          message = getString(R.string.add_success_wailist_msg);
        message = message + "\n" + 
          AppState.pendingClass.getClassTitle();
        if (warning)
          message = message + ". " + 
            getString(R.string.added_with_warning_msg);
        modalDialog = DialogFactory.create(this, message, 
          getString(R.string.ok), 
          null, this.successListener);

        modalDialog.show();
      }

    AppState.pendingClass = null;
  }

  /**
   * Loads details through LoadCourseDetailsTask for a new ClassSection built from section's data,
   * with both flags false.
   */
  private void loadClassDetails(ClassSection section) {
    ClassSection course = new ClassSection(section.getData());
    new LoadCourseDetailsTask(this, this, course, false, false).execute(new Void[0]);
  }

  /**
   * Same term stepping for the planner: it clears AppState.loadedItems first, sets navigatingPrev,
   * and starts EnrollmentLoadTask with the institution and the new term's career.
   */
  private void navigatePlannerCourse(String id, int delta) {
    String[] terms = (String[])AppState.termMap.keySet().
      toArray(new String[0]);
    Arrays.sort(terms, new TermBeginDateComparator());
    AppState.loadedItems.clear();
    int index = 0;
    if ((terms != null) && (terms.length > 0)) {
      if (HttpUtil.isBlank(id)) {
        id = terms[0];
      }

      index = 0;
      for (int i = 0; i < terms.length; i++) {
        if (id.equals(terms[i])) {
          index = i;
        }
      }

      if (terms.length > index + delta) {
        index += delta;
      }

      if (index > -1) {
        String termCode = terms[index];
        this.prevButton.setEnabled(index > 0);
        this.nextButton.setEnabled(index < terms.length - 1);
        navigatingPrev = true;
        AppState.selectedTerm = ((Term)AppState.termMap.get(termCode));
        if ((AppState.selectedTerm != null) && 
          (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
        {
          this.termNo = AppState.selectedTerm.getTermNo();
        }

        if (AppState.selectedTerm != null) {
          String prev = AppState.selectedTerm.getTermDescr();
          if (prev == null)
            prev = termCode;
          this.titleText.setText(prev);
          this.titleText.setTag(termCode);
          new EnrollmentLoadTask(this, this.serviceUrl, getInstitution(), 
            AppState.selectedTerm.getAcadCareer(), termNo, true).
            executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
      }
    } else {
      this.prevButton.setEnabled(false);
      this.nextButton.setEnabled(false);
    }

    updateNavArrows();
  }

  /**
   * Looks up the section named by relatedClassNo in AppState.courseList by class number, ignoring
   * case, and returns a new ClassSection built from the first match's data. Returns null when the
   * number is blank, nothing matches or an exception occurs.
   */
  private ClassSection findRelatedClass(ClassSection section) {
    ClassSection left = null;
    try
    {
      String relatedNo = 
        (String)section.parseTable("relatedClassNo");
      if (!HttpUtil.isBlank(relatedNo)) {
        for (Iterator iterator = AppState.courseList.iterator(); iterator.hasNext(); ) {
          ClassSection match = (ClassSection)iterator.next();
          String mNo = match.getClassNo();
          if ((HttpUtil.isBlank(mNo)) || (!mNo.equalsIgnoreCase(relatedNo))) {
            continue;
          }
          left = new ClassSection(
            match.getData());
          break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return left;
  }

  /**
   * Delta 0 keeps the index, so this reloads the term with that code, or the first term when the
   * code is blank or unknown.
   */
  void refreshCourse(String id) {
    navigateCourse(id, 0);
  }

  /**
   * Puts the screen back in "E" mode: paging reset, course list shown, other lists and panels
   * hidden, the classes tab selected and the course selection cleared. Coming from "S" or "P" the
   * default term becomes selected, checked before mode changes. With redraw the first course is
   * selected and its details loaded, or the empty message is shown when the list is empty.
   */
  private void resetPanels(boolean redraw) {
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;
    this.coursesList.setVisibility(View.VISIBLE);
    setHeaderButtonsVisible(true, true, true);
    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.plannerDetailsPanel.setVisibility(View.GONE);
    this.prevButton.setVisibility(View.VISIBLE);
    this.nextButton.setVisibility(View.VISIBLE);
    this.emptyPanel.setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_planner_classes_list_id)).
      setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_search_classes_list_id)).
      setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_shoppingcart_classes_list_id)).
      setVisibility(View.GONE);
    if ((this.mode.equalsIgnoreCase("S")) || 
      (this.mode.equalsIgnoreCase("P"))) {
      if (AppState.defaultTerm != null) {
        AppState.selectedTerm = AppState.defaultTerm;
        this.termNo = AppState.selectedTerm.getTermNo();
        String prev = AppState.selectedTerm.getTermDescr();
        if (prev == null)
          prev = "";
        this.titleText.setText(prev);
        this.titleText.setTag(this.termNo);
      }
    }

    ((Button)findViewById(R.id.enrollment_classes_buttom_id)).setSelected(true);

    findViewById(R.id.enrollment_planner_buttom_id).setSelected(false);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).setSelected(false);
    this.mode = "E";
    AppState.selectedCourse = null;
    this.selectedClass = null;
    this.enrollmentAdapter.notifyDataSetChanged();
    if (redraw)
    {
      if (this.enrollmentAdapter.getCount() > 0) {
        AppState.selectedCourse = ((ClassSection)this.enrollmentAdapter.getItem(0));
        if ((AppState.selectedCourse != null) && 
          (AppState.selectedTerm != null))
          new LoadCourseDetailsTask(this, this, false).execute(new Void[0]);
      } else {
        this.enrollmentAdapter.notifyDataSetChanged();

        if (this.emptyMessageText != null) {
          String term = getString(R.string.msg_no_enrollment_term);
          if (AppState.selectedTerm != null)
            term = AppState.selectedTerm.getTermDescr();
          this.emptyMessageText.setText(getString(R.string.msg_no_enrollment_classes) + " " + 
            term);
        }
        this.emptyPanel.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Selects the term with the given code and updates the title and arrows without stepping and
   * without loading anything; its callers start their own loads.
   */
  private void selectCourseSilently(String id) {
    String[] terms = (String[])AppState.termMap.keySet().
      toArray(new String[0]);
    Arrays.sort(terms, new TermBeginDateComparator());
    int index = 0;
    if ((terms != null) && (terms.length > 0)) {
      if (HttpUtil.isBlank(id)) {
        id = terms[0];
      }

      index = 0;
      for (int i = 0; i < terms.length; i++) {
        if (id.equals(terms[i])) {
          index = i;
        }
      }

      if (index > -1) {
        String termCode = terms[index];
        this.prevButton.setEnabled(index > 0);
        this.nextButton.setEnabled((index < terms.length - 1) && (index > -1));
        AppState.selectedTerm = ((Term)AppState.termMap.get(termCode));
        if ((AppState.selectedTerm != null) && 
          (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
        {
          this.termNo = AppState.selectedTerm.getTermNo();
        }

        if (AppState.selectedTerm != null) {
          String prev = AppState.selectedTerm.getTermDescr();
          if (prev == null)
            prev = termCode;
          this.titleText.setText(prev);
          this.titleText.setTag(termCode);
        }
      }
    } else {
      this.prevButton.setEnabled(false);
      this.nextButton.setEnabled(false);
    }

    updateNavArrows();
  }

  /**
   * While loading, hides the detail container and shows the progress view, the loading text and
   * the empty container; when done, does the opposite and leaves the no-courses text behind. 8 and
   * 0 are View.GONE and View.VISIBLE. Skipped once the activity is finishing.
   */
  void setDetailsLoading(boolean loading) {
    if (isFinishing())
      return;
    try
    {
      findViewById(R.id.class_detail_container_id).
        setVisibility(loading ? 8 : 0);
      findViewById(R.id.detailsProgress).setVisibility(loading ? 0 : 8);

      TextView message = (TextView)findViewById(R.id.infoMsg);
      message.setVisibility(loading ? 0 : 8);
      message.setText(loading ? getString(R.string.courses_loading_msg) : getString(R.string.msg_no_courses));
      findViewById(R.id.empty_container).
        setVisibility(loading ? 0 : 8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows an OK-only dialog answered by okListener and keeps it in modalDialog.
   */
  private void showOkMessage(String message)
  {
    modalDialog = DialogFactory.create(this, message, 
      getString(R.string.ok), null, this.okListener);

    modalDialog.show();
  }

  /**
   * Shows or hides the loading footer on the search list; does nothing while searchList is null.
   */
  void setFooterVisible(boolean visible) {
    if (this.searchList != null)
      if (visible)
        this.searchList.addFooterView(this.footerView);
      else
        this.searchList.removeFooterView(this.footerView);
  }

  /**
   * Shows an information-icon dialog and schedules DismissDialogTimerTask on a new Timer to run
   * once after 4500 ms, handing the task the timer as well.
   */
  private void showTimedMessage(String message)
  {
    modalDialog = DialogFactory.createIconDialog(this, message, 
      R.drawable.action_information);

    modalDialog.show();
    Timer timer = new Timer();
    timer.schedule(new DismissDialogTimerTask(this, timer), 4500L);
  }

  /**
   * Returns AppState.termCode, loading it from PreferenceStore under TERM_CODE when blank; it may
   * still return blank, which onCreate uses to decide whether to run EnrollmentPreCheckTask.
   */
  public static String getInstitution() {
    if (HttpUtil.isBlank(AppState.termCode)) {
      AppState.termCode = PreferenceStore.getInstance().get(IntentExtras.TERM_CODE);
    }
    return AppState.termCode;
  }

  /**
   * Sizes the search, cart and planner tab containers in the header row. Enabled tabs share the
   * width equally: cols starts at 3 and drops by one for a disabled cart or planner, and a
   * disabled tab gets weight 0. Example: cart on and planner off give cols 2 and weight 0.5 each.
   * When plannerVisible is false the search tab also gets weight 0.
   */
  final void applyColumnWeights()
  {
    // Width 0 with height -1 (MATCH_PARENT) lets the weight alone decide each width.
    LinearLayout.LayoutParams nullParams = new LinearLayout.LayoutParams(
      0, -1, 0.0F);
    int cols = 3;
    if (!shoppingCartEnabled)
      cols--;
    if (!plannerEnabled) {
      cols--;
    }
    float weight;
    switch (cols) {
    case 1:
      weight = 1.0F;
      break;
    case 2:
      weight = 0.5F;
      break;
    case 3:
      weight = 0.33F;
      break;
    default:
      weight = 1.0F;
      break;
    }

    LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0, -1, weight);

    if (!plannerVisible)
      actionParams = new LinearLayout.LayoutParams(0, -1, 0.0F);
    findViewById(R.id.enrollment_search_container_id).
      setLayoutParams(actionParams);

    if (!shoppingCartEnabled)
      findViewById(R.id.enrollment_shoppingcart_container_id).
        setLayoutParams(nullParams);
    else {
      findViewById(R.id.enrollment_shoppingcart_container_id).
        setLayoutParams(actionParams);
    }
    if (!plannerEnabled)
      findViewById(R.id.enrollment_planner_container_id).
        setLayoutParams(nullParams);
    else {
      findViewById(R.id.enrollment_planner_container_id).
        setLayoutParams(actionParams);
    }
    // With more than one tab the classes button uses gravity 21, Gravity.RIGHT |
    // Gravity.CENTER_VERTICAL; with exactly two tabs and the planner on, the planner button uses
    // 19, Gravity.LEFT | Gravity.CENTER_VERTICAL.
    if (cols > 1) {
      LinearLayout.LayoutParams params = 
        (LinearLayout.LayoutParams)findViewById(R.id.enrollment_classes_buttom_id).getLayoutParams();

      params.gravity = 21;
      findViewById(R.id.enrollment_classes_buttom_id).
        setLayoutParams(params);
    }
    if ((cols == 2) && (this.plannerEnabled)) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(R.id.enrollment_planner_buttom_id).getLayoutParams();

      params.gravity = 19;
      findViewById(R.id.enrollment_planner_buttom_id).
        setLayoutParams(params);
    }
    // A hidden planner also hides the planner and cart buttons; otherwise the header button set
    // depends on whether any courses are loaded.
    if (!plannerVisible) {
      setHeaderButtonsVisible(false, true, false);
      this.findViewById(R.id.enrollment_planner_buttom_id).setVisibility(View.GONE);
      this.findViewById(R.id.enrollment_shoppingcart_buttom_id).setVisibility(View.GONE);
    } else if (AppState.courseList.size() > 0) {
      setHeaderButtonsVisible(true, true, true);
    } else {
      setHeaderButtonsVisible(false, true, true);
    }
  }

  /**
   * Loads enrolled classes for the current term or shows why it cannot. With no termNo and no
   * default term number, it closes pendingDialog, clears skipAutoLoad and shows the no-enrollment
   * text. Otherwise it settles termNo and the selected term, starts EnrollmentMapTask while
   * courseCache is empty, and applies the appointment window.
   */
  private void loadEnrollmentForTerm() {
    plannerVisible = true;
    findViewById(R.id.enrollment_planner_buttom_id).setVisibility(View.VISIBLE);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).setVisibility(View.VISIBLE);
    if ((HttpUtil.isBlank(this.termNo)) && 
      ((AppState.defaultTerm == null) || 
      (HttpUtil.isBlank(AppState.defaultTerm.getTermNo())))) {
      if ((pendingDialog != null) && (pendingDialog.isShowing()))
        pendingDialog.dismiss();
      pendingDialog = null;
      skipAutoLoad = false;
      if (this.emptyMessageText != null) {
        String term = getString(R.string.msg_no_enrollment_term);
        if (AppState.selectedTerm != null)
          term = AppState.selectedTerm.getTermDescr();
        this.emptyMessageText.setText(getString(R.string.msg_no_enrollment_classes) + " " + 
          term);
      }
      this.emptyPanel.setVisibility(View.VISIBLE);
    }
    else {
      String id;
      // id is termNo when it is not null, else the default term's number, which then also fills a
      // blank termNo.
      if (this.termNo != null)
        id = this.termNo;
      else {
        id = AppState.defaultTerm.getTermNo();
      }
      if (HttpUtil.isBlank(this.termNo))
        this.termNo = id;
      if (AppState.selectedTerm == null) {
        AppState.selectedTerm = AppState.defaultTerm;
      }
      if (courseCache.isEmpty()) {
        new EnrollmentMapTask(this, this.serviceUrl, getInstitution(), 
          this.termNo, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
      }

      // Enrollment is only loaded once the term's appointment window has opened.
      Hashtable primary = (Hashtable)AppState.selectedTerm.parseTable("Appointment");
      if (primary != null) {
        long start = 
          DateFormatter.parseDateTime(
          (String)primary.get("start"));
        long end = 
          DateFormatter.parseDateTime(
          (String)primary.get("end"));
        // A missing end, parsed as 0, becomes start plus the fixed span 1778065408 ms.
        if (end == 0L)
          end = 1778065408L + start;
        // The first two branches both load the class list, so any time after start loads it; only
        // a time at or before start shows the opening message.
        if ((System.currentTimeMillis() > start) && 
          (System.currentTimeMillis() <= end)) {
          new LoadClassListTask(this, this, this.serviceUrl, id, this.fromPlanner).
            executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
        else if (System.currentTimeMillis() > start) {
          new LoadClassListTask(this, this, this.serviceUrl, id, this.fromPlanner).
            executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
        else {
          // Before the window opens, the start is written as "MM/dd/yyyy" and as "HH:mm" on a
          // 24-hour device or "hh:mm a" otherwise, replacing {0} and {1} in the enrollment-date
          // text; the course list is hidden and the columns recomputed.
          SimpleDateFormat fmt = new SimpleDateFormat();
          fmt.applyPattern("MM/dd/yyyy");
          String s = fmt.format(new Date(start));
          fmt.format(new Date(start));
          new DateFormat();
          boolean is24Hour = 
            DateFormat.is24HourFormat(this);
          fmt.applyPattern("hh:mm a");
          if (is24Hour) {
            fmt.applyPattern("HH:mm");
          }
          String sTime = 
            fmt.format(new Date(start));
          if (this.emptyMessageText != null) {
            this.emptyMessageText.setText(getString(R.string.msg_enrollment_date).
              replace("{0}", s).
              replace("{1}", sTime));
          }

          this.coursesList.setVisibility(View.GONE);
          this.emptyPanel.setVisibility(View.VISIBLE);

          plannerVisible = true;
          applyColumnWeights();
          if (pendingDialog != null)
          {
            if (pendingDialog.isShowing())
              pendingDialog.dismiss();
          }
          pendingDialog = null;
        }
      } else {
        // A term with no Appointment table loads at once.
        new LoadClassListTask(this, this, this.serviceUrl, id, this.fromPlanner).
          executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
      }
    }
  }

  /**
   * Switches to "P": resets paging and every selection, shows the planner panel and sets mode "P".
   * The first planner course is selected and searched through loadPlannerCourse; with no planner
   * courses the list and panel are hidden and the no-planner message is shown. The planner title
   * is set only when coming from "S" with a default term.
   */
  final void showPlanner() {
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;
    this.coursesList.setVisibility(View.GONE);
    setHeaderButtonsVisible(false, false, true);
    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.plannerDetailsPanel.setVisibility(View.VISIBLE);
    this.prevButton.setVisibility(View.VISIBLE);
    this.nextButton.setVisibility(View.VISIBLE);
    this.emptyPanel.setVisibility(View.GONE);
    this.selectedIndex = -1;
    this.selectedClass = null;
    this.enrollClass = null;
    this.plannerCourse = null;
    if ((this.mode.equalsIgnoreCase("S")) && 
      (AppState.defaultTerm != null)) {
      this.termNo = AppState.selectedTerm.getTermNo();
      String prev = AppState.selectedTerm.getTermDescr();
      if (prev != null)
        prev = getString(R.string.enrollment_planner_title) + " : " + prev;
      else {
        prev = getString(R.string.enrollment_planner_title);
      }
      this.titleText.setText(prev);
      this.titleText.setTag(this.termNo);
    }

    findViewById(R.id.enrollment_classes_buttom_id).setSelected(false);

    findViewById(R.id.enrollment_planner_buttom_id).setSelected(true);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).setSelected(false);
    ((ListView)findViewById(R.id.enrollment_search_classes_list_id)).
      setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_shoppingcart_classes_list_id)).
      setVisibility(View.GONE);
    this.plannerAdapter.notifyDataSetChanged();
    this.mode = "P";
    ListView listView = (ListView)findViewById(R.id.enrollment_planner_classes_list_id);
    if (this.plannerListAdapter.getCount() > 0) {
      listView.setVisibility(View.VISIBLE);
      this.plannerCourse = ((PlannerCourse)this.plannerListAdapter.getItem(0));
      loadPlannerCourse(this.plannerCourse);
    } else {
      listView.setVisibility(View.GONE);
      this.plannerListAdapter.notifyDataSetChanged();
      this.plannerDetailsPanel.setVisibility(View.GONE);
      if (this.emptyMessageText != null) {
        this.emptyMessageText.setText("             " + 
          getString(R.string.enrollment_no_planner_msg));
      }
      this.emptyPanel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Switches to "SC": resets paging, shows the cart list and sets mode "SC" last, so the title
   * update inside still sees the previous mode. The first cart item becomes selectedClass and its
   * details load through LoadCourseDetailsTask; an empty cart shows the no-cart message.
   */
  final void showShoppingCart() {
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;
    this.coursesList.setVisibility(View.GONE);
    if (this.multiSelectMode)
      setHeaderButtonsVisible(false, false, false);
    else {
      setHeaderButtonsVisible(true, false, true);
    }
    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.plannerDetailsPanel.setVisibility(View.GONE);
    this.prevButton.setVisibility(View.VISIBLE);
    this.nextButton.setVisibility(View.VISIBLE);
    this.emptyPanel.setVisibility(View.GONE);
    if ((this.mode.equalsIgnoreCase("S")) || 
      (this.mode.equalsIgnoreCase("P"))) {
      if (AppState.defaultTerm != null) {
        this.termNo = AppState.selectedTerm.getTermNo();
        String prev = AppState.selectedTerm.getTermDescr();
        if (prev == null)
          prev = "";
        this.titleText.setText(prev);
        this.titleText.setTag(this.termNo);
      }
    }

    findViewById(R.id.enrollment_classes_buttom_id).setSelected(false);

    findViewById(R.id.enrollment_planner_buttom_id).setSelected(false);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).setSelected(true);
    ((ListView)findViewById(R.id.enrollment_planner_classes_list_id)).
      setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_search_classes_list_id)).
      setVisibility(View.GONE);
    ListView listView = (ListView)findViewById(R.id.enrollment_shoppingcart_classes_list_id);
    this.selectedClass = null;
    if (this.cartAdapter.getCount() > 0) {
      listView.setVisibility(View.VISIBLE);
      this.selectedClass = ((ClassSection)this.cartAdapter.getItem(0));
      this.cartCourse = new ClassSection(this.selectedClass.getData());
      new LoadCourseDetailsTask(this, this, this.cartCourse, false, false).execute(new Void[0]);
    } else {
      listView.setVisibility(View.GONE);
      this.cartAdapter.notifyDataSetChanged();
      if (this.emptyMessageText != null) {
        this.emptyMessageText.setText("             " + 
          getString(R.string.msg_no_sc_classes));
        // The header buttons are set again for the empty cart only when emptyMessageText exists.
        setHeaderButtonsVisible(false, false, true);
      }
      this.emptyPanel.setVisibility(View.VISIBLE);
    }
    this.mode = "SC";
  }

  /**
   * Switches to "S": the term arrows are hidden, the title becomes the screen title while its tag
   * keeps termNo, and the search list shows whatever its adapter holds; no search starts here.
   */
  private void showSearch() {
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;
    this.coursesList.setVisibility(View.GONE);
    if (this.multiSelectMode)
      setHeaderButtonsVisible(false, false, false);
    else {
      setHeaderButtonsVisible(true, false, true);
    }
    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.plannerDetailsPanel.setVisibility(View.GONE);
    this.prevButton.setVisibility(View.GONE);
    this.nextButton.setVisibility(View.GONE);
    this.emptyPanel.setVisibility(View.GONE);
    findViewById(R.id.enrollment_classes_buttom_id).setSelected(false);

    findViewById(R.id.enrollment_planner_buttom_id).setSelected(false);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).setSelected(false);
    this.titleText.setText(this.screenTitle);
    this.titleText.setTag(this.termNo);
    ((ListView)findViewById(R.id.enrollment_planner_classes_list_id)).
      setVisibility(View.GONE);
    ((ListView)findViewById(R.id.enrollment_shoppingcart_classes_list_id)).
      setVisibility(View.GONE);
    if (this.searchList == null) {
      this.searchList = ((ListView)findViewById(R.id.enrollment_search_classes_list_id));
    }
    this.searchAdapter.getCount();
    this.searchList.setVisibility(View.VISIBLE);
    this.mode = "S";
  }

  /**
   * Checked before the menu in "E": false only when exactly one section is selected and its
   * isParent is "N", ignoring case. As a side effect a single selection also becomes
   * AppState.selectedCourse, as a new ClassSection built from its data.
   */
  private boolean isParentAllowed() {
    if (!selectedSections.isEmpty()) {
      if (selectedSections.size() == 1) {
        ClassSection section = (ClassSection)((Map.Entry)selectedSections.
          entrySet().iterator().next()).getValue();

        AppState.selectedCourse = new ClassSection(section.getData());
        if (AppState.selectedCourse != null) {
          String isParent = 
            AppState.selectedCourse.getString("isParent");
          if ((!HttpUtil.isBlank(isParent)) && 
            (isParent.equalsIgnoreCase("N")))
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Refresh chain in which each step returns when termNo is blank: with the planner on,
   * EnrollmentLoadTask; otherwise reloadSearch, which loads the cart when enabled and else runs
   * loadClassesForTerm, which starts CheckEnrollmentTask.
   */
  final void reloadCourseData() {
    if (HttpUtil.isBlank(this.termNo)) {
      return;
    }

    if (this.plannerEnabled)
      new EnrollmentLoadTask(this, this.serviceUrl, getInstitution(), 
        AppState.selectedTerm.getAcadCareer(), 
        this.termNo, true).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    else
      reloadSearch();
  }

  final void reloadSearch()
  {
    if (HttpUtil.isBlank(this.termNo)) {
      return;
    }

    if (shoppingCartEnabled) {
      new ShoppingCartLoadTask(this, this.serviceUrl, this.termNo, true).
        executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }
    else
      loadClassesForTerm();
  }

  final void loadClassesForTerm()
  {
    if (HttpUtil.isBlank(this.termNo))
    {
      return;
    }

    new CheckEnrollmentTask(this, this.serviceUrl, getInstitution()).
      executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
  }

  /**
   * Tints the arrow icons from their enabled state, so it must run after the enabled flags are
   * set, as each navigation method does last. Enabled arrows use the secondary overflow colour;
   * disabled ones use the third disabled button colour when the array has more than two entries,
   * else the text-button disabled colour. A LightingColorFilter with an add of 0 multiplies the
   * icon by the colour.
   */
  private void updateNavArrows()
  {
    LightingColorFilter primaryFilter = new LightingColorFilter(
      ThemeColors.getSecondaryActionBarOverflowColor(this), 0);

    int[] disabled = ThemeColors.getButtonDisabledColors(this);
    LightingColorFilter disabledFilter = null;
    if ((disabled != null) && (disabled.length > 2))
      disabledFilter = 
        new LightingColorFilter(
        disabled[2], 0);
    else {
      disabledFilter = new LightingColorFilter(
        ThemeColors.getTextButtonDisabledColor(this), 0);
    }
    Drawable left = 
      getResources().getDrawable(
      R.drawable.icon_action_prev);

    Drawable right = 
      getResources().getDrawable(
      R.drawable.icon_action_next);

    if (this.prevButton.isEnabled())
      left.setColorFilter(primaryFilter);
    else if (disabledFilter != null)
      left.setColorFilter(disabledFilter);
    if (this.nextButton.isEnabled())
      right.setColorFilter(primaryFilter);
    else if (disabledFilter != null)
      right.setColorFilter(disabledFilter);
    this.prevButton.setImageDrawable(left);
    this.nextButton.setImageDrawable(right);
  }

  /**
   * True when the section has any classAutoEnrollList array, even an empty one, or its
   * hasAutoEnroll or hasRelatedEnrollClasses value contains "Y". onCheckboxClicked uses it to keep
   * co-requisite sections out of multi-selection.
   */
  protected boolean requiresCoReq(ClassSection section)
  {
    Object[] autoClasses = 
      section.getArray("classAutoEnrollList");
    String autoEnroll = section.getString("hasAutoEnroll");
    String hasRelatedEnrollClasses = 
      section.getString("hasRelatedEnrollClasses");
    return (autoClasses != null) || 
      ((!HttpUtil.isBlank(autoEnroll)) && 
      (autoEnroll.contains("Y"))) || 
      ((!HttpUtil.isBlank(hasRelatedEnrollClasses)) && 
      (hasRelatedEnrollClasses.contains("Y")));
  }

  /**
   * Counts outstanding loads: each true adds one and each false subtracts one. The header progress
   * view appears when the count becomes 1 and disappears when it returns to 0. Example: two tasks
   * start (1, 2) and finish (1, 0), so the view shows once and hides once. Only the update is
   * under countLock; the reads after it are not.
   */
  @Override
  public void showProgress(boolean showProgress)
  {
    synchronized (countLock) {
      this.progressCount += (showProgress ? 1 : -1);
    }
    if (this.progressView == null)
      this.progressView = findViewById(R.id.header_progress_id);
    if (this.progressCount == 1)
      this.progressView.setVisibility(View.VISIBLE);
    else if (this.progressCount == 0)
      this.progressView.setVisibility(View.GONE);
  }

  @Override
  protected boolean isLoading()
  {
    return this.progressCount != 0;
  }

  /**
   * Zeroes the counter without touching the progress view.
   */
  @Override
  protected void resetProgress()
  {
    synchronized (countLock) {
      this.progressCount = 0;
    }
  }

  /**
   * Clears the stored USER_PASSWORD preference by setting it to null, then reports the intent's
   * "track" name to the side-bar activity when one exists; errors are only printed.
   */
  @Override
  protected void runPendingTask() {
    try {
      AppState.setPreference(this, IntentExtras.USER_PASSWORD, (String) null);
      if (AppState.sideBarActivity != null)
        AppState.sideBarActivity.trackScreen(
          getIntent().getStringExtra("track"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * In the side-bar layout finish does nothing; paths that must leave call super.finish directly,
   * such as the header left button and back without a dialog.
   */
  @Override
  public void finish()
  {
    if (!isSidebarLayout())
      super.finish();
  }

  /**
   * Reloads enrolled classes from scratch: clears AppState.courseList, resets paging and panels,
   * and finds the selected term by termNo in AppState.termList, ignoring case. With no termNo the
   * default term is used and its number copied to termNo. The appointment window then picks
   * between LoadClassListTask, passing true where loadEnrollmentForTerm passes fromPlanner, and
   * the opening-date message; unlike that method it does not hide the course list.
   */
  public void reloadEnrollment() {
    plannerVisible = true;
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;
    AppState.courseList.clear();
    if (this.enrollmentAdapter != null)
      this.enrollmentAdapter.notifyDataSetChanged();
    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.emptyPanel.setVisibility(View.GONE);

    if (!HttpUtil.isBlank(this.termNo)) {
      // selectedTerm is cleared first, so a termNo not found in termList leaves it null.
      AppState.selectedTerm = null;
      for (int i = 0; i < AppState.termList.size(); i++) {
        Term term = AppState.termList.get(i);
        if (term.getTermNo().equalsIgnoreCase(this.termNo)) {
          AppState.selectedTerm = term;
          break;
        }
      }
    } else {
      if (AppState.selectedTerm == null)
        AppState.selectedTerm = AppState.defaultTerm;
      this.termNo = AppState.selectedTerm.getTermNo();
    }

    findViewById(R.id.header_overflow_view_id).setVisibility(View.VISIBLE);
    Hashtable primary = (Hashtable)AppState.selectedTerm.parseTable("Appointment");
    if (primary != null) {
      long start = 
        DateFormatter.parseDateTime(
        (String)primary.get("start"));
      long end = 
        DateFormatter.parseDateTime(
        (String)primary.get("end"));
      if (end == 0L)
        end = 1778065408L + start;
      if ((System.currentTimeMillis() > start) && 
        (System.currentTimeMillis() <= end))
      {
        new LoadClassListTask(this, this, serviceUrl, termNo, true). 
          executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
      }
      else if (System.currentTimeMillis() > start) {
        new LoadClassListTask(this, this, serviceUrl, termNo, true). 
          executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
      }
      else {
        SimpleDateFormat fmt = new SimpleDateFormat();
        fmt.applyPattern("MM/dd/yyyy");
        String s = fmt.format(new Date(start));
        fmt.format(new Date(start));
        new DateFormat();
        boolean is24Hour = 
          DateFormat.is24HourFormat(this);
        fmt.applyPattern("hh:mm a");
        if (is24Hour) {
          fmt.applyPattern("HH:mm");
        }
        String sTime = 
          fmt.format(new Date(start));
        if (this.emptyMessageText != null) {
          this.emptyMessageText.setText(getString(R.string.msg_enrollment_date).
            replace("{0}", s).
            replace("{1}", sTime));
        }

        this.emptyPanel.setVisibility(View.VISIBLE);

        plannerVisible = true;
        applyColumnWeights();
        if (pendingDialog != null) {
          if (pendingDialog.isShowing())
            pendingDialog.dismiss();
        }
        pendingDialog = null;
      }
    } else {
      new LoadClassListTask(this, this, serviceUrl, termNo, true). 
        executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }
  }

  /**
   * True when an active network entry exists and is connected.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = 
      (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Handles the results of the search (2003), swap (2113) and co-requisite (2013) screens; each
   * branch acts on result code 1000.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 2003:
      // A search returning 1000 switches to "S", makes the selected term the default, syncs the
      // title and arrows, and starts CourseSearchTask for page 1 with the returned term number or
      // the selected term's. Any other result only leaves multi-select.
      if (resultCode == 1000) {
        ContentLookup.enrollmentModule.getConfig();
        this.termNo = data.getStringExtra(
          IntentExtras.classTermNo);
        if (HttpUtil.isBlank(this.termNo))
          this.termNo = AppState.selectedTerm.getTermNo();
        showSearch();
        AppState.defaultTerm = AppState.selectedTerm;
        selectCourseSilently(this.termNo);
        new CourseSearchTask(this, this.serviceUrl, this.termNo, true, 1).execute(new Void[0]);
        returnedFromActivity = true;
      }
      else
      {
        this.multiSelectMode = false;
      }

      break;
    case 2113:
      // After a swap the selection, progress count and panels are reset whatever the result; 1000
      // also reloads enrollment.
      this.multiSelectMode = false;
      resetProgress();
      selectedSections.clear();
      resetPanels(false);
      if (resultCode == 1000) {
        reloadEnrollment();
      }
      returnedFromActivity = true;
      break;
    case 2013:
      // A co-requisite result of 1000 resets and reloads the selected term; 1100 opens the swap
      // summary under 2113, so its result comes back through the swap branch.
      if (resultCode == 1000) {
        resetProgress();
        selectedSections.clear();
        this.termNo = AppState.selectedTerm.getTermNo();
        AppState.defaultTerm = AppState.selectedTerm;
        selectCourseSilently(this.termNo);
        resetPanels(false);
        reloadEnrollment();
        returnedFromActivity = true;
      }
      else if (resultCode == 1100) {
        Intent swapIntent = new Intent(this, SwapScreen.class);
        swapIntent.putExtra("track", "Swap Summary");
        startActivityForResult(swapIntent, 2113);
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back with a dialog open closes it and reloads the current term instead of leaving.
    // modalDialog is cleared either way.
    if ((modalDialog != null) && (modalDialog.isShowing())) {
      modalDialog.dismiss();
      resetPanels(false);
      refreshCourse(AppState.selectedTerm.getTermNo());
    }
    else {
      super.finish();
    }
    modalDialog = null;
  }

  /**
   * Handles a row checkbox. Checking a tagged row in multi-select "SC" or "S" selects the row and
   * loads its details; otherwise it toggles the section in selectedSections. A section that needs
   * co-requisites may only be the sole selection, and nothing may join a selected co-requisite
   * section; refusals show a timed warning. Example: with plain A selected, checking co-requisite
   * B warns; with co-requisite C selected, checking plain D warns.
   */
  public void onCheckboxClicked(View view) {
    String message = null;
    boolean checked = ((CheckBox)view).isChecked();
    Object tag = ((CheckBox)view).getTag();
    if ((checked) && (tag != null)) {
      message = getString(R.string.multi_enroll_warning_statement);
      if (this.mode.equalsIgnoreCase("E")) {
        message = getString(R.string.multi_drop_warning_statement);
      }
      if (this.multiSelectMode) {
        if ((this.mode.equalsIgnoreCase("SC")) || (this.mode.equalsIgnoreCase("S"))) {
          this.selectedClass = ((ClassSection)tag);
          ClassSection course = new ClassSection(this.selectedClass.getData());
          new LoadCourseDetailsTask(this, this, course, false, true).execute(new Void[0]);
        }
      }
      else {
        ClassSection section = 
          tag instanceof ClassSection ? new ClassSection(((ClassSection)tag).getData()) : (ClassSection)tag;

        // Sections without a class number are ignored; a section already present is removed
        // instead, and if that empties the map the selected course falls back to a new
        // ClassSection built from enrollClass.
        if (section.getClassNo() != null)
          if (selectedSections.containsKey(section.getClassNo())) {
            selectedSections.remove(section.getClassNo());
            if (selectedSections.isEmpty())
              AppState.selectedCourse = new ClassSection(this.enrollClass.getData());
          }
          else if (requiresCoReq(section)) {
            if (selectedSections.isEmpty()) {
              selectedSections.put(section.getClassNo(), section);
            }
            else
              showTimedMessage(message);
          }
          else if (selectedSections.size() == 1) {
            ClassSection oldSection = (ClassSection)((Map.Entry)selectedSections.
              entrySet().iterator().next()).getValue();
            if (requiresCoReq(oldSection)) {
              message = getString(R.string.multi_coreq_enroll_warning_statement);
              if (this.mode.equalsIgnoreCase("E")) {
                message = getString(R.string.multi_coreq_drop_warning_statement);
              }
              showTimedMessage(message);
            } else {
              selectedSections.put(section.getClassNo(), section);
            }
          }
          else {
            selectedSections.put(section.getClassNo(), section);
          }
        // The list for the current mode is redrawn so its checkboxes reflect the map.
        if (this.mode.equalsIgnoreCase("E")) {
          if (this.enrollmentAdapter != null)
            this.enrollmentAdapter.notifyDataSetChanged();
        }
        else if (this.cartAdapter != null) {
          this.cartAdapter.notifyDataSetChanged();
        }
      }
    }
    else if (tag != null) {
      // Unchecking removes the section; an empty map then resets the selected course from
      // enrollClass, even when the section was not present.
      ClassSection section = 
        tag instanceof ClassSection ? new ClassSection(((ClassSection)tag).getData()) : (ClassSection)tag;

      if (section.getClassNo() != null) {
        if (selectedSections.containsKey(section.getClassNo())) {
          selectedSections.remove(section.getClassNo());
        }
        if (selectedSections.isEmpty())
          AppState.selectedCourse = new ClassSection(this.enrollClass.getData());
      }
    }
  }

  /**
   * Dispatches clicks by view id. When no term is selected but the default term has a number, the
   * default term is selected first, so each branch below sees it.
   */
  @Override
  public void onClick(View view)
  {
    if ((AppState.selectedTerm == null) && 
      (AppState.defaultTerm != null) && 
      (!HttpUtil.isBlank(AppState.defaultTerm.getTermNo())))
    {
      AppState.selectedTerm = AppState.defaultTerm;
    }
    switch (view.getId())
    {
    // The left header button closes with super.finish, skipping the side-bar check in finish.
    case R.id.header_button_left_id:
      super.finish();
      break;
    case R.id.enrollment_search_container_id:
    case R.id.header_search_view_id:
      // Search opens only with a selected term; its result returns as request code 2003.
      if (AppState.selectedTerm != null) {
        Intent searchIntent = new Intent(this, EnrollmentSearchScreen.class);
        searchIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_search_title));
        searchIntent.putExtra("track", "Enrollment Search");
        searchIntent.putExtra("cleartop", false);
        startActivityForResult(searchIntent, 2003);
      }
      break;
    case R.id.header_refresh_view_id:
      // Refresh is ignored during multi-select, while any load is counted, or without a term.
      if ((!this.multiSelectMode) && (!isLoading()) && 
        (AppState.selectedTerm != null)) {
        selectedSections.clear();
        resetPanels(false);
        reloadEnrollment();
      }
      break;
    case R.id.header_overflow_view_id:
      // In "E" the menu is withheld when the single selected section is not a parent; other modes
      // always show it.
      if (this.mode.equalsIgnoreCase("E")) {
        if (isParentAllowed())
          showOverflowMenu(view);
      }
      else showOverflowMenu(view);
      break;
    case R.id.sidebar_header_prev_view_id:
    case R.id.header_title_prev_button_id:
    case R.id.sidebar_header_next_view_id:
    case R.id.header_title_next_button_id:
      // Either arrow clears the loaded course, item and search lists, then moves by -1 for the two
      // previous ids and 1 for the two next ids through the cart, planner or enrollment stepping
      // method of the current mode; enrollment mode also resets the panels first.
      AppState.courseList.clear();
      AppState.loadedItems.clear();
      AppState.searchResults.clear();
      if (this.plannerAdapter != null) {
        this.plannerAdapter.clear();
      }
      int delta = ((view.getId() == R.id.sidebar_header_prev_view_id) || 
        (view.getId() == R.id.header_title_prev_button_id)) ? -1 : 1;

      if (this.mode.equalsIgnoreCase("SC")) {
        if (this.cartAdapter != null) {
          this.cartAdapter.notifyDataSetChanged();
        }
        navigateCourseAndLoad((String)this.titleText.getTag(), delta);
      } else if (this.mode.equalsIgnoreCase("P")) {
        if (this.plannerListAdapter != null) {
          this.plannerListAdapter.notifyDataSetChanged();
        }
        navigatePlannerCourse((String)this.titleText.getTag(), delta);
      } else {
        if (this.enrollmentAdapter != null) {
          this.enrollmentAdapter.notifyDataSetChanged();
        }
        resetPanels(false);
        navigateCourse((String)this.titleText.getTag(), delta);
      }
      break;
    case R.id.enrollment_classes_buttom_id:
      if (!AppState.termList.isEmpty()) {
        this.multiSelectMode = false;
        selectedSections.clear();
        // Leaving the cart or planner clears the course list and sets fromPlanner and
        // skipAutoLoad; fromPlanner stays true only while refreshCourse runs and starts its load.
        if ((this.mode.equalsIgnoreCase("SC")) || 
          (this.mode.equalsIgnoreCase("P"))) {
          AppState.courseList.clear();
          if (this.enrollmentAdapter != null) {
            this.enrollmentAdapter.notifyDataSetChanged();
          }
          this.fromPlanner = true;
          skipAutoLoad = true;
        }
        resetPanels(false);
        if (AppState.selectedTerm != null) {
          refreshCourse(AppState.selectedTerm.getTermNo());
        }
        this.fromPlanner = false;
      }
      break;
    case R.id.enrollment_planner_buttom_id:
      selectedSections.clear();
      if (this.plannerListAdapter != null) {
        this.plannerListAdapter.notifyDataSetChanged();
      }
      if (AppState.selectedTerm != null) {
        this.multiSelectMode = false;
        showPlanner();
      }

      break;
    case R.id.enrollment_shoppingcart_buttom_id:
      selectedSections.clear();
      if (this.cartAdapter != null) {
        this.cartAdapter.notifyDataSetChanged();
      }
      if (AppState.selectedTerm != null) {
        this.multiSelectMode = false;
        showShoppingCart();
      }

      break;
    // A class item opens the class web view with the service URL and class title through
    // super.startActivity, bypassing this class's startActivity override and so the side-bar
    // launcher. AppState.detailCourse gets a new ClassSection built from the class's data.
    case R.id.classes_list_item_id:
      setHeaderButtonsVisible(true, false, true);
      this.selectedClass = ((ClassSection)view.getTag());
      AppState.detailCourse = new ClassSection(
        this.selectedClass.getData());

      this.plannerAdapter.notifyDataSetChanged();

      Intent webIntent = new Intent(this, TabletClassesWebViewScreen.class);
      webIntent.putExtra(IntentExtras.webUrl, this.serviceUrl);
      webIntent.putExtra(IntentExtras.bannerTitle, this.selectedClass.getClassTitle());
      webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      super.startActivity(webIntent);
      break;
    case R.id.radio_selected_id:
      setHeaderButtonsVisible(true, false, true);
      this.selectedClass = ((ClassSection)view.getTag());
      this.plannerAdapter.notifyDataSetChanged();
      break;
    // Row taps load details for that row in each mode; in "P" the planner course is searched
    // through loadPlannerCourse and the grid selection is reset.
    case R.id.courses_list_item_id:
      if (this.mode.equalsIgnoreCase("E")) {
        AppState.selectedCourse = ((ClassSection)view.getTag());
        if (this.enrollmentAdapter != null) {
          this.enrollmentAdapter.notifyDataSetChanged();
        }
        if ((AppState.selectedCourse != null) && 
          (AppState.selectedTerm != null)) {
          new LoadCourseDetailsTask(this, this, false).execute(new Void[0]);
        }
      }
      else if (this.mode.equalsIgnoreCase("SC")) {
        this.selectedClass = ((ClassSection)view.getTag());
        if (this.cartAdapter != null) {
          this.cartAdapter.notifyDataSetChanged();
        }
        ClassSection cartItem = new ClassSection(this.selectedClass.getData());
        new LoadCourseDetailsTask(this, this, cartItem, false, false).execute(new Void[0]);
      }
      else if (this.mode.equalsIgnoreCase("P")) {
        this.selectedIndex = -1;
        this.plannerCourse = ((PlannerCourse)view.getTag());
        if (this.plannerListAdapter != null) {
          this.plannerListAdapter.notifyDataSetChanged();
        }
        loadPlannerCourse(this.plannerCourse);
      }
      else if (this.mode.equalsIgnoreCase("S")) {
        this.selectedClass = ((ClassSection)view.getTag());
        ClassSection newCourse = new ClassSection(this.selectedClass.getData());
        if (this.searchAdapter != null) {
          this.searchAdapter.notifyDataSetChanged();
        }
        new LoadCourseDetailsTask(this, this, newCourse, false, false).execute(new Void[0]);
      }

      break;
    case R.id.selected_checkbox_id:
      onCheckboxClicked(view);
      break;
    case R.id.popup_list_item_id:
      // Menu items act only when no load is counted; the popup is dismissed first, then the item's
      // text picks the action.
      if (!isLoading()) {
        if (contentPanel.isShowing()) {
          contentPanel.dismiss();
        }
        String item = (String)view.getTag();
        // Drop in "E": one selected section, or with no selection the current class falling back
        // to the selected course, goes through confirmDrop; several selections get the multi-drop
        // question answered by multiDropListener.
        if ("Drop Class".equals(item)) {
          if (this.mode.equalsIgnoreCase("E")) {
            if (!selectedSections.isEmpty()) {
              if (selectedSections.size() == 1) {
                this.selectedClass = 
                  ((ClassSection)((Map.Entry)selectedSections.
                  entrySet().iterator().next()).getValue());
                if (this.selectedClass != null) {
                  AppState.pendingClass = this.selectedClass;
                  confirmDrop();
                }
              }
              else {
                modalDialog = DialogFactory.create(this, getString(R.string.multi_drop_warning_msg) + "\n " + 
                  joinSelectedTitles(), 
                  getString(R.string.yes), 
                  getString(R.string.no), this.multiDropListener);
                modalDialog.show();
              }
            } else {
              if ((this.selectedClass == null) && (AppState.selectedCourse != null)) {
                this.selectedClass = new ClassSection(
                  AppState.selectedCourse.getData());
              }

              if (this.selectedClass != null) {
                AppState.pendingClass = this.selectedClass;
                confirmDrop();
              }
            }
          }
        } else if ("Enroll".equals(item)) {
          // Enroll: one selection becomes enrollClass and goes through checkEnrollment, several go
          // to enrollMultiple; with no selection the existing enrollClass is used, or in "P" the
          // selected class.
          if (!selectedSections.isEmpty()) {
            if (selectedSections.size() == 1) {
              this.selectedClass = 
                ((ClassSection)((Map.Entry)selectedSections.
                entrySet().iterator().next()).getValue());

              this.enrollClass = this.selectedClass;
              checkEnrollment();
            } else {
              enrollMultiple();
            }
          }
          else if (this.enrollClass != null) {
            checkEnrollment();
          } else if ((this.selectedClass != null) && 
            (this.mode.equalsIgnoreCase("P"))) {
            this.enrollClass = this.selectedClass;
            checkEnrollment();
          }
        }
        else if ("Add To Shopping Cart".equals(item)) {
          if (this.selectedClass != null) {
            AppState.pendingClass = this.selectedClass;
            String acadCareer = 
              (String)this.selectedClass.parseTable("acadCareer");
            if (HttpUtil.isBlank(acadCareer))
              acadCareer = AppState.selectedTerm.getAcadCareer();
            // A numeric relatedCount above 1 blocks the cart add with the two-co-requisite
            // message, while a non-numeric count allows it. Example: "2" blocks, "1" adds.
            int classCount = 0;
            String count = AppState.pendingClass.getString("relatedCount");
            if (!HttpUtil.isBlank(count)) {
              try {
                classCount = Integer.parseInt(count);
                if (classCount > 1)
                  classCount = 1;
                else
                  classCount = 0;
              }
              catch (NumberFormatException e)
              {
              }
            }
            String message;
            if (classCount != 0) {
              message = getString(R.string.two_coreq_restriction_msg);
              showOkMessage(message);
            } else {
              new AddToCartTask(this, modalDialog, this.serviceUrl, this.selectedClass, 
                acadCareer).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }
          }
        }
        else if ("Remove From Shopping Cart".equals(item)) {
          // Cart removal: one selection, or with none the current class, goes to DropFromCartTask;
          // several go to removeSelectedFromCart.
          if (!selectedSections.isEmpty()) {
            if (selectedSections.size() == 1) {
              this.selectedClass = 
                ((ClassSection)((Map.Entry)selectedSections.
                entrySet().iterator().next()).getValue());

              if (this.selectedClass != null) {
                AppState.pendingClass = this.selectedClass;
                String acadCareer = 
                  (String)this.selectedClass.parseTable("acadCareer");
                if (HttpUtil.isBlank(acadCareer))
                  acadCareer = AppState.selectedTerm.getAcadCareer();
                new DropFromCartTask(this, modalDialog, this.serviceUrl, this.selectedClass, 
                  acadCareer).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
              }
            } else {
              removeSelectedFromCart();
            }
          }
          else if (this.selectedClass != null) {
            AppState.pendingClass = this.selectedClass;
            String acadCareer = (String)this.selectedClass.parseTable("acadCareer");
            if (HttpUtil.isBlank(acadCareer))
              acadCareer = AppState.selectedTerm.getAcadCareer();
            new DropFromCartTask(this, modalDialog, this.serviceUrl, this.selectedClass, 
              acadCareer).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
          }
        }
        else if (getString(R.string.swap_class_enrollment).
          equals(item)) {
          // Swap shows a dialog whose two buttons carry the shopping-cart and class-search swap
          // titles, answered by swapPromptListener; the selected course fills in when no class is
          // selected.
          if ((this.selectedClass == null) && 
            (AppState.selectedCourse != null)) {
            this.selectedClass = new ClassSection(
              AppState.selectedCourse.getData());
          }
          if (this.selectedClass != null) {
            modalDialog = DialogFactory.create(this, 
            getString(R.string.replace_swapping_msg), 
              getString(R.string.swap_replace_shoppingcart_title), 
              getString(R.string.swap_replace_classsearch_title), this.swapPromptListener);

            modalDialog.show();
          }
        }
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.screen_courses_enrollment);
    this.items = new ArrayList();
    ConfigNode config = 
      ContentLookup.enrollmentModule.getConfig();
    String title = getIntent().
      getStringExtra(IntentExtras.bannerTitle);
    // The intent's banner title wins, else the enrollment title string; requiresAuthentication and
    // fromPlanner come from the modulePrivate and refresh extras.
    if (!HttpUtil.isBlank(title))
      screenTitle = title;
    requiresAuthentication = 
      getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
    if (screenTitle == null)
      screenTitle = getString(R.string.enrollment_title);
    String backString = 
      getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
    this.fromPlanner = getIntent().getBooleanExtra(
      IntentExtras.refresh, false);
    getIntent().getFlags();
    if (backString == null)
      getString(R.string.enrollment_back_label_button);
    setHeader(screenTitle, this);
    this.extraCourseId = null;
    this.extraUniqueKey = null;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.extraCourseId = extras.getString(IntentExtras.EXTRA_COURSE_SERVER_ID);
      this.extraUniqueKey = extras.
        getString(IntentExtras.EXTRA_UNIQUE_ID);
    }
    // The list and detail field configurations are loaded before any adapter is created.
    CourseFormatter.loadConfigResource(this, 
      R.raw.enrollment_list);

    CourseFormatter.loadConfigByName(this, "enrollment_sc_list");

    CourseFormatter.loadConfigByName(this, "enrollment_classes_list");

    CourseFormatter.loadConfigResource(this, 
      R.raw.enrollment_details);

    this.titleText = ((TextView)findViewById(R.id.header_title_id));
    this.prevButton = 
      ((ImageView)findViewById(R.id.sidebar_header_prev_view_id));
    this.prevButton.setVisibility(View.VISIBLE);
    this.prevButton.setContentDescription(getString(R.string.enrollment_previous_course_content_desc));

    this.prevButton.setEnabled(false);
    this.prevButton.setOnClickListener(this);
    this.nextButton = 
      ((ImageView)findViewById(R.id.sidebar_header_next_view_id));
    this.nextButton.setVisibility(View.VISIBLE);
    this.nextButton.setEnabled(false);
    this.nextButton.setOnClickListener(this);
    this.nextButton.setContentDescription(getString(R.string.enrollment_next_course_content_desc));

    // The static selection map outlives instances and is emptied on each create.
    if (selectedSections == null) {
      selectedSections = new HashMap();
    }
    selectedSections.clear();
    setHeaderButtonsVisible(true, true, true);
    resetProgress();
    this.emptyMessageText = 
      ((TextView)findViewById(R.id.empty_section_details_id));

    this.emptyCoursesText = 
      ((TextView)findViewById(R.id.enrollment_courses_empty));
    this.emptyCoursesText.setVisibility(View.GONE);
    this.enrollmentDetailsPanel = 
      ((LinearLayout)findViewById(R.id.enrollment_section_details_id));

    this.plannerDetailsPanel = 
      ((LinearLayout)findViewById(R.id.planner_section_details_id));

    this.emptyPanel = 
      ((LinearLayout)findViewById(R.id.enrollment_empty_section_details_id));

    this.enrollmentDetailsPanel.setVisibility(View.GONE);
    this.plannerDetailsPanel.setVisibility(View.GONE);
    this.emptyPanel.setVisibility(View.GONE);
    this.coursesList = ((ListView)findViewById(R.id.enrollment_courses_list_id));
    this.enrollmentAdapter = new CourseListAdapter(this);
    this.coursesList.setAdapter(this.enrollmentAdapter);

    ListView plannerList = (ListView)findViewById(R.id.enrollment_planner_classes_list_id);
    this.plannerListAdapter = new PlannerCourseListAdapter(this);
    plannerList.setAdapter(this.plannerListAdapter);

    ListView cartList = (ListView)findViewById(R.id.enrollment_shoppingcart_classes_list_id);
    this.cartAdapter = new ShoppingCartAdapter(this);
    cartList.setAdapter(this.cartAdapter);

    this.timeoutMillis = 
      DateFormatter.getMaxResultsWhenPaging();

    this.footerView = 
      ((LinearLayout)getLayoutInflater().
      inflate(R.layout.directory_listview_footer, 
      null));
    this.footerView.setOnClickListener(null);
    this.footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    this.searchList = 
      ((ListView)findViewById(R.id.enrollment_search_classes_list_id));
    this.searchList.setOnScrollListener(this.scrollListener);
    this.searchAdapter = new ClassesAdapter(this);
    // On older Android releases a footer could only be added before setAdapter; adding it first
    // and removing it right after lets setFooterVisible add it again later.
    this.searchList.addFooterView(this.footerView);
    this.searchList.setAdapter(this.searchAdapter);
    this.searchList.removeFooterView(this.footerView);
    this.pageIndex = 1;
    this.totalCount = 0;
    this.loadingMore = false;

    this.plannerGrid = 
      ((GridView)findViewById(R.id.planner_grid_id));

    Point size = new Point();
    Display display = getWindowManager().getDefaultDisplay();
    display.getSize(size);
    // The planner grid uses a single column one third of the screen width wide.
    this.plannerGrid.setColumnWidth(size.x / 3);
    this.plannerGrid.setNumColumns(1);
    this.plannerGrid.setOnItemClickListener(this);
    this.plannerAdapter = new EnrollmentClassesAdapter(this, this);
    this.plannerGrid.setAdapter(this.plannerAdapter);
    findViewById(R.id.enrollment_classes_buttom_id).
      setOnClickListener(this);
    findViewById(R.id.enrollment_planner_buttom_id).
      setOnClickListener(this);
    findViewById(R.id.enrollment_shoppingcart_buttom_id).
      setOnClickListener(this);

    // Cart, planner and swap features are on only when their config value is "true", ignoring
    // case; each flag is reset to false before its value is read.
    this.serviceUrl = config.getValue("url");
    shoppingCartEnabled = false;
    String enabled = config.getValue("shoppingCart");
    if ((!HttpUtil.isBlank(enabled)) && 
      (enabled.equalsIgnoreCase("true"))) {
      shoppingCartEnabled = true;
    }
    this.plannerEnabled = false;
    enabled = config.getValue("enablePlanner");
    if ((!HttpUtil.isBlank(enabled)) && 
      (enabled.equalsIgnoreCase("true"))) {
      this.plannerEnabled = true;
    }
    // termNo comes from the selected term, else from the default term, which then also becomes
    // selected.
    if ((AppState.selectedTerm != null) && 
      (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
    {
      this.termNo = AppState.selectedTerm.getTermNo();
    }
    else if ((AppState.defaultTerm != null) && 
      (!HttpUtil.isBlank(AppState.defaultTerm.getTermNo())))
    {
      this.termNo = AppState.defaultTerm.getTermNo();
      AppState.selectedTerm = AppState.defaultTerm;
    }

    // Columns are sized after both feature flags are read; mode starts as "E".
    applyColumnWeights();
    this.mode = "E";
    if (courseCache == null)
      courseCache = new HashMap();
    this.swapEnabled = false;
    enabled = config.getValue("enableSwapClass");
    if ((!HttpUtil.isBlank(enabled)) && 
      (enabled.equalsIgnoreCase("true"))) {
      this.swapEnabled = true;
    }
    String term = getIntent().
      getStringExtra(IntentExtras.classTermNo);
    // A term number in the intent opens search mode directly with page 1 of CourseSearchTask.
    // Without one, a blank institution runs EnrollmentPreCheckTask; otherwise TermsLoadTask runs,
    // with skipAutoLoad set when terms are already loaded and the screen was not opened from the
    // planner.
    if (!HttpUtil.isBlank(term)) {
      this.mode = "S";
      this.termNo = term;
      this.serviceUrl = config.getValue("url");
      new CourseSearchTask(this, this.serviceUrl, this.termNo, true, 1).
        executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }
    else if (HttpUtil.isBlank(getInstitution())) {
      new EnrollmentPreCheckTask(this, this, this.serviceUrl, false, this.fromPlanner).
        executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }
    else {
      if ((!AppState.termList.isEmpty()) && (!this.fromPlanner))
        skipAutoLoad = true;
      new TermsLoadTask(this, this, this.serviceUrl, false, this.fromPlanner).
        executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }
  }

  /**
   * Any dialog that reports its dismissal here finishes the screen, which the finish override
   * ignores in the side-bar layout.
   */
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    finish();
  }

  /**
   * Only planner grid items with the news container id select a class; other views are ignored.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    switch (view.getId())
    {
    case R.id.news_container_id:
      this.selectedClass = ((ClassSection)view.getTag());
      this.selectedIndex = position;
      this.plannerAdapter.notifyDataSetChanged();
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A long press on the menu key is swallowed.
    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.isLongPress())) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Consumes every long press, including those on the details web view.
   */
  @Override
  public boolean onLongClick(View view) {
    return true;
  }

  /**
   * On each resume the default term becomes selected again when it has a number, and AppState's
   * cached primary and secondary values are dropped. Multi-select search only redraws; planner,
   * cart or a just-returned result only redraws the cart list in "SC"; otherwise the panels reset
   * and the term reloads unless a load is counted. returnedFromActivity is cleared at the end
   * whatever branch ran.
   */
  @Override
  protected void onResume() {
    super.onResume();
    AppState.cachedPrimary = null;
    AppState.cachedSecondary = null;
    if ((AppState.defaultTerm != null) && 
      (!HttpUtil.isBlank(AppState.defaultTerm.getTermNo())))
    {
      this.termNo = AppState.defaultTerm.getTermNo();
      AppState.selectedTerm = AppState.defaultTerm;
    }
    if ((this.mode.equalsIgnoreCase("S")) && (this.searchAdapter != null) && (this.multiSelectMode)) {
      this.searchAdapter.notifyDataSetChanged();
    }
    else if (((!this.mode.equalsIgnoreCase("S")) && (!this.mode.equalsIgnoreCase("E"))) || (returnedFromActivity)) {
      if ((this.mode.equalsIgnoreCase("SC")) && 
        (this.cartAdapter != null)) {
        this.cartAdapter.notifyDataSetChanged();
      }
    }
    else {
      resetPanels(false);
      if (!isLoading()) {
        if (AppState.selectedTerm != null) {
          refreshCourse(this.termNo);
        }
        else if (AppState.courseList.isEmpty()) {
          if (AppState.selectedTerm != null) {
            String term = getString(R.string.msg_no_enrollment_term);
            term = AppState.selectedTerm.getTermDescr();
            this.emptyMessageText.setText(getString(R.string.msg_no_enrollment_classes) + " " + 
              term);
          }
          else
          {
            this.emptyMessageText.setText("                   " + 
              getString(R.string.enrollment_no_term_msg));
          }
        }
        else {
          this.emptyPanel.setVisibility(View.GONE);
        }
      }
      if (this.enrollmentAdapter != null)
        this.enrollmentAdapter.notifyDataSetChanged();
    }

    returnedFromActivity = false;
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // onActivityResult sets returnedFromActivity before onResume, which clears it: hosted in the side
    // bar, the result comes even before this onStart, so the flag is not cleared here.
    navigatingNext = false;
    navigatingPrev = false;
    this.multiSelectMode = false;
    // termNo follows the selected term, else the default term, which then becomes selected too.
    if ((AppState.selectedTerm != null) && 
      (!HttpUtil.isBlank(AppState.selectedTerm.getTermNo())))
    {
      this.termNo = AppState.selectedTerm.getTermNo();
    }
    else if ((AppState.defaultTerm != null) && 
      (!HttpUtil.isBlank(AppState.defaultTerm.getTermNo())))
    {
      this.termNo = AppState.defaultTerm.getTermNo();
      AppState.selectedTerm = AppState.defaultTerm;
    }
  }

  /**
   * In the side-bar layout with a side-bar activity present, activities are launched through that
   * activity; otherwise they start normally.
   */
  @Override
  public void startActivity(Intent intent) {
    if ((isSidebarLayout()) && (AppState.sideBarActivity != null))
      AppState.sideBarActivity.launch(intent);
    else
      super.startActivity(intent);
  }

  // Names the helper tasks and dialog listeners call.
  static void setProgressVisible(TabletEnrollmentScreen screen, boolean visible) { screen.setDetailsLoading(visible); }
  static ClassSection findClassSection(TabletEnrollmentScreen screen, ClassSection section) { return screen.findRelatedClass(section); }
  static void showMessage(TabletEnrollmentScreen screen, String message) { screen.showOkMessage(message); }
  static String buildErrorMessage(TabletEnrollmentScreen screen, Hashtable data, String message, String defaultMessage) { return screen.buildResponseMessage(data, message, defaultMessage); }
  /**
   * exitScreen reloads enrollment instead of closing the screen, and showLoginScreen and
   * requestLogin both end in runPendingTask.
   */
  void exitScreen() { reloadEnrollment(); }
  void showLoginScreen() { runPendingTask(); }
  void requestLogin() { showLoginScreen(); }
  /**
   * requestSetup reruns EnrollmentPreCheckTask with the current service URL and planner flag.
   */
  void requestSetup() { new EnrollmentPreCheckTask(this, this, this.serviceUrl, false, this.fromPlanner).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null); }
  void reloadShoppingCart() { loadCourses(); }
  void onActionCompleted(String action, boolean warning) { showActionResult(action, warning); }
  void showErrorMessage(String message) { showOkMessage(message); }
  /**
   * showEnrollments redraws the "E" view and selects its first course, loading its details.
   */
  void showEnrollments() { resetPanels(true); }
  void updateEnrollActions() { setHeaderButtonsVisible(true, true, true); }
}
