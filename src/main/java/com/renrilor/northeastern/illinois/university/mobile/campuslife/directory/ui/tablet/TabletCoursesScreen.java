/*
 * Runs the tablet courses screen, where a user picks a term and a course and can open that
 * course's map, calendar export, discussions or bookstore page. onCreate reads the courses module
 * config into static and instance fields, builds the shared bookstore campus set, styles the
 * header and starts a background load of courses grouped by term. The term picker, the title popup
 * and the task callbacks then choose a term and a course through selectTermAt and
 * setSelectedCourse. Both write the choice into AppState and pass it on to the fragment tagged
 * "TabletCoursesFragmentScreen". The title view also holds state: its plain tag is the current
 * term key, and two keyed tags hold the term code and term description, which the bookstore
 * matching reads later.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionTermStartDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionTermStartDateDescComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.b.a.a.storage.LocalCache;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.school.model.DirectoryEntry;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;
import com.school.app.module.MapsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * The activity is its own listener for dialogs, header clicks, popup list clicks, image loads and
 * task results, and it sends most results on to the courses fragment found by its tag.
 */
public class TabletCoursesScreen extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener, ImageCallback, TaskListener, ResultListener {
  /**
   * Holds the campus choice dialog built by showCampusChoice. It is static, so all instances share
   * it.
   */
  private static Dialog campusD;
  /**
   * Starts from the config value "private", is then replaced by the intent extra in onCreate, and
   * is passed to every CoursesScreenLoadTask.
   */
  static boolean isPrivate = false;
  public static String coursesUrl;
  private String bookstoreUrl;
  private ConfigNode[] bookstoreConfigs;
  static int calendarDays = 365;
  TextView titleView;
  TextView termView;
  private CourseInfo selectedCourse;
  private PopupWindow coursePopup;
  public static boolean purchasedTextbooksVisible = false;
  String bookstoreMemberId;
  public static int selectedCampusIndex = 0;
  /**
   * Starts as the config value "bookstoreActiveTermId". A pending bookstore term or a matched
   * campus entry can replace it. It may hold a comma-separated list, which resolveTermChoice
   * narrows to one entry.
   */
  public static String bookstoreTermId;
  private ImageLoader imageLoader;
  public String bookstoreId;
  private String bannerTitle;
  /**
   * Set true while a forced reload runs, and cleared at the end of every selectTermAt call,
   * including failed ones.
   */
  protected static boolean isRefreshing = false;
  /**
   * CRN from the launching intent. selectTermAt tries to select that course in the chosen term and
   * clears the field only when a match is found.
   */
  private String pendingCrn;
  protected static String courseExtra;
  private IntentFilter announcementFilter = null;
  private NoOpReceiver updateReceiver = null;
  /**
   * Action codes that onProgressChanged compares against its argument: 1 opens the bookstore and 2
   * loads discussions.
   */
  public static int bookstoreAction = 1;
  public static int discussionsAction = 2;
  private boolean useCrn = false;
  boolean refreshRequested = false;
  /**
   * Set in onCreate when AppState asks for the bookstore to open. The next selectTermAt then uses
   * bookstorePendingTerm as its key and triggers the bookstore action.
   */
  private boolean bookstoreSelectPending = false;
  private String bookstorePendingTerm = null;
  /**
   * True when at least one of the announcements, assignments, discussions, grades or roster
   * sections is enabled in config.
   */
  boolean hasVisibleSections = false;

  @Override
  public void syncIfNeeded() {
    // Hands off to performSync, so any caller of the override gets the password reset and the
    // tracking call as well.
    performSync();
  }

  public void performSync() {
    // Runs the base sync first, then clears the stored auth password preference, then reports the
    // intent's "track" extra to the sidebar activity. Any exception is printed and dropped.
    try {
      super.syncIfNeeded();
      AppState.setPreference(this, IntentExtras.authPassword, null);
      if (AppState.sideBarActivity != null) {
        AppState.sideBarActivity.track(getIntent().getStringExtra("track"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The loader is created in onCreate. It is paused in onPause and resumed here, so image work
    // stops while the screen is hidden.
    if (this.imageLoader != null) {
      this.imageLoader.setPaused(false);
    }

  }

  @Override
  public void onPause() {
    if (this.imageLoader != null) {
      this.imageLoader.setPaused(true);
    }

    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void loadImage(String url, ImageView imageView) {
    // Uses the loader built in onCreate, so it must not be called before onCreate has run.
    this.imageLoader.loadImage(url, imageView);
  }

  @Override
  public void onError(Object o, int requestCode) {
  }

  @Override
  public void onCancelled() {
    try {
      // A cancelled task still makes the attached fragment rebuild its course list.
      TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
      if(screen != null) {
        screen.refreshCoursesList();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onResult(DirectoryEntry result, int code) {
    try {
      // Stores the contact globally, then sends it through onSuccess with request code 0.
      AppState.selectedContact = result;
      this.onSuccess(result, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onSuccess(Object result, int requestCode) {
    try {
      // A non-null result goes to the fragment as a selected item. A null result asks the fragment
      // to show details for the request code. Nothing happens when the fragment is not attached.
      TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
      if(screen != null && screen.isAdded()) {
        if(result != null) {
          screen.onItemSelected(result, requestCode);
        } else {
          screen.showDetailsForType(requestCode);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onMessage(String message, int requestCode) {
  }

  @Override
  public void onFailure(DirectoryEntry result, int requestCode) {
  }

  @Override
  public void onWarning(Object o, int requestCode) {
    try {
      // Forwards the warning object as a selection even when it is null, unlike onSuccess, which
      // branches on null.
      TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
      if(screen != null && screen.isAdded()) {
        screen.onItemSelected(o, requestCode);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Builds the course part of the bookstore post data. When useCrn is set and a CRN exists, the
   * result is "&courseRefId1=<CRN>". Otherwise subject MATH, course 101 and section 02 give
   * "&division1=&department1=MATH&course1=101&section1=02". Returns "" when the fields are missing
   * and null when reading them throws.
   */
  private String buildCourseQuery() {
    // Starts as the empty string, so a null selected course or incomplete fields give "", which
    // openBookstore treats as "nothing to look up".
    String result = "";

    try {
      if(this.selectedCourse != null) {
        String courseNum = this.selectedCourse.getField("CourseNumber");
        String sectionNum = this.selectedCourse.getField("SectionNumber");
        String subjCode = this.selectedCourse.getField("SubjectCode");
        String crn = this.selectedCourse.getField("CRN");
        if(this.useCrn && !HttpUtil.isBlank(crn)) {
          result = "&courseRefId1=" + crn;
        } else if(!HttpUtil.isBlank(subjCode) && !HttpUtil.isBlank(courseNum) && !HttpUtil.isBlank(sectionNum)) {
          result = "&division1=&department1=" + subjCode + "&course1=" + courseNum + "&section1=" + sectionNum;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }

    return result;
  }

  /**
   * Launches the bookstore page for the selected course. It needs bookstoreMemberId and
   * bookstoreTermId to be resolved first, which onProgressChanged does. The cached bookstore data
   * is dropped so the web view starts fresh.
   */
  final void openBookstore() {
    try {
      AppState.bookstoreCache = null;
      String query = this.buildCourseQuery();
      // A blank or null query (missing fields, or an exception in buildCourseQuery) shows the "no
      // bookstore option" dialog instead of opening the page.
      if(!HttpUtil.isBlank(query)) {
        String webUrl = this.bookstoreUrl;
        String querystring = this.resolveTermChoice(bookstoreTermId);
        String mapId = querystring;
        // A campus-specific bookstoreId takes priority over the resolved term for termDir. For
        // example, member "12", term "F24", no bookstoreId and query "&courseRefId1=555" give
        // "merfnbr=12&termDir=F24&courseRefId1=555".
        if(!HttpUtil.isBlank(this.bookstoreId)) {
          mapId = this.bookstoreId;
        }

        String postData = "merfnbr=" + this.bookstoreMemberId + "&termDir=" + mapId + query;
        String trackingParam = this.getString(R.string.BOOKSTORE_TRACKING);
        // The tracking string resource counts as absent when blank or literally "null". Otherwise
        // it is appended as a parameter name followed by the member id again.
        if(!HttpUtil.isBlank(trackingParam) && !trackingParam.equals("null")) {
          postData = postData + "&" + trackingParam + this.bookstoreMemberId;
        }

        Intent i = new Intent(this, TabletSmallWebViewScreen.class);
        i.putExtra(IntentExtras.linkTitle, this.getString(R.string.buybooks));
        i.putExtra(IntentExtras.shareTitle, this.getString(R.string.buybooks));
        i.putExtra(IntentExtras.webUrl, webUrl);
        i.putExtra(IntentExtras.displayDetails, 0);
        if(!HttpUtil.isBlank(postData)) {
          i.putExtra(IntentExtras.postData, postData);
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing web view activity on the stack instead of
        // stacking a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(i);
        Tracker.getInstance().track("CoursesBookStore");
      } else {
        DialogFactory.createConfirmDialog(this, this.getString(R.string.courses_bookstore_empty_option), this.getString(R.string.ok), null, new DialogDismissListener(this)).show();
      }
    } catch (Exception e) {
    }

  }

  /**
   * The yes button is handled by SyncDialogListener; cancel only closes the dialog.
   */
  private void confirmAddToCalendar() {
    DialogFactory.createConfirmDialog(this, this.getString(R.string.courses_calendar_warning_msg), this.getString(R.string.yes), this.getString(R.string.cancel), new SyncDialogListener(this)).show();
  }

  /**
   * The argument is an action code, not a progress amount. For bookstoreAction it resolves the
   * member, term and bookstore ids from AppState.bookstoreCampuses and opens the bookstore. For
   * discussionsAction it loads discussions for the selected course.
   */
  @Override
  public void onProgressChanged(int progress) {
    if(bookstoreAction == progress) {
      // These tags are the term code and term description that selectTermAt stores on the title
      // view. Matching against bookstore entries fails until a term has been selected.
      String uri = (String)this.titleView.getTag(R.id.header_title_id);
      String url = (String)this.titleView.getTag(R.id.bookstore_label_id);
      String buildingsUrl = null;

      if(ContentLookup.mapsModule.getConfig() != null) {
        buildingsUrl = ContentLookup.mapsModule.getConfig().getValue("buildingsUrl");
      }

      String campusName;
      // The campus-aware path runs only when the maps module exists and its buildingsUrl has at
      // least two characters. Otherwise the term-only matching in the else branch is used.
      if(ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && !HttpUtil.isBlank(buildingsUrl) && buildingsUrl.length() >= 2) {
        // Restores a saved campus before deciding whether the user must choose one.
        if(AppState.selectedCampus == null) {
          this.loadCampusSelection();
        }

        if(!AppState.campuses.isEmpty()) {
          // With exactly one campus it is always taken, replacing any saved choice. With several
          // campuses and none chosen, the chooser is shown, and this pass then opens nothing
          // because selectedCampus is still null.
          if(AppState.selectedCampus != null || AppState.campuses.size() <= 1) {
            if(AppState.campuses.size() == 1) {
              AppState.selectedCampus = AppState.campuses.get(0);
            }
          } else {
            this.showCampusChoice();
          }
        } else {
          // No campuses are known, so a background task takes over that case.
          CampusUnavailableTask i = new CampusUnavailableTask(this);
          i.execute(new Void[0]);
        }

        if(AppState.selectedCampus != null) {
          campusName = AppState.selectedCampus.getCampusName();
          // Takes the first entry in the set's order that passes. The break at the end of the loop
          // body is reached only after an entry has been accepted.
          Iterator campuses = AppState.bookstoreCampuses.iterator();

          while(campuses.hasNext()) {
            BookstoreCampus campus = (BookstoreCampus)campuses.next();
            // An entry with no termId and no dates is a campus-wide default. It applies only when
            // a term id is already known, it matches on campus name alone, and it keeps the
            // current term.
            if(HttpUtil.isBlank(campus.termId) && campus.termStart == 0L && campus.termEnd == 0L && !HttpUtil.isBlank(bookstoreTermId)) {
              if(HttpUtil.isBlank(campus.campusName) || HttpUtil.isBlank(campusName) || HttpUtil.isBlank(campus.memberId) || !campus.campusName.equalsIgnoreCase(campusName)) {
                continue;
              }

              this.bookstoreMemberId = campus.memberId;
              if(!HttpUtil.isBlank(campus.bookstoreId)) {
                this.bookstoreId = campus.bookstoreId;
              }
            } else {
              // A term-bound entry must contain the term code or the description as a substring.
              // For example, termId "F24-North" matches term code "F24". It must also name the
              // selected campus, ignoring case.
              if(HttpUtil.isBlank(campus.termId) || (!campus.termId.contains(uri) && !campus.termId.contains(url))) {
                continue;
              }

              if(HttpUtil.isBlank(campus.campusName) || HttpUtil.isBlank(campusName) || HttpUtil.isBlank(campus.memberId) || !campus.campusName.equalsIgnoreCase(campusName)) {
                continue;
              }

              this.bookstoreMemberId = campus.memberId;
              // Unlike the campus-wide case, a term-bound match also replaces the global term id
              // with the entry's own termId.
              bookstoreTermId = campus.termId;
              if(!HttpUtil.isBlank(campus.bookstoreId)) {
                this.bookstoreId = campus.bookstoreId;
              }
            }
            break;
          }

          // Nothing opens unless both ids ended up non-blank, for example when no entry matched
          // and config gave no defaults.
          if(!HttpUtil.isBlank(this.bookstoreMemberId) && !HttpUtil.isBlank(bookstoreTermId)) {
            this.openBookstore();
          }
        }
      } else {
        if(!AppState.bookstoreCampuses.isEmpty()) {
          // Without campus data, the match is the first entry whose termId equals the term code or
          // description, ignoring case.
          ArrayList matches = new ArrayList();
          Iterator campuses = AppState.bookstoreCampuses.iterator();

          while(campuses.hasNext()) {
            BookstoreCampus campus = (BookstoreCampus)campuses.next();
            if(!HttpUtil.isBlank(campus.termId) && (campus.termId.equalsIgnoreCase(uri) || campus.termId.equalsIgnoreCase(url))) {
              matches.add(campus);
            }
          }

          // Falls back to the first entry in the set's order when no termId matches. An entry
          // without a memberId leaves the earlier ids in place.
          BookstoreCampus chosen = AppState.bookstoreCampuses.first();
          if(!matches.isEmpty()) {
            chosen = (BookstoreCampus)matches.get(0);
          }

          if(!HttpUtil.isBlank(chosen.memberId)) {
            this.bookstoreMemberId = chosen.memberId;
            if(!HttpUtil.isBlank(chosen.termId)) {
              bookstoreTermId = chosen.termId;
            }

            if(!HttpUtil.isBlank(chosen.bookstoreId)) {
              this.bookstoreId = chosen.bookstoreId;
            }
          }
        }

        if(!HttpUtil.isBlank(this.bookstoreMemberId) && !HttpUtil.isBlank(bookstoreTermId)) {
          this.openBookstore();
        }
      }
    } else if(discussionsAction == progress) {
      try {
        // Discussions are reloaded only when the fragment is attached and a course is selected.
        FragmentManager fm = this.getSupportFragmentManager();
        TabletCoursesFragment screen = (TabletCoursesFragment)fm.findFragmentByTag("TabletCoursesFragmentScreen");
        if(screen != null && screen.isAdded()) {
          if(this.selectedCourse != null) {
            screen.loadDiscussions(this.selectedCourse, true);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Narrows a comma-separated term list to the first item containing the current term code or
   * description. For example, "F24-A,S25-B" with code "S25" gives "S25-B". A value without commas,
   * blank tags or no match returns the input unchanged, and a null input comes back as null.
   */
  private String resolveTermChoice(String termPath) {
    String result = termPath;

    try {

      if(termPath.contains(",")) {
        String uri = (String)this.titleView.getTag(R.id.header_title_id);
        String tc = (String)this.titleView.getTag(R.id.bookstore_label_id);
        if(HttpUtil.isBlank(uri) || HttpUtil.isBlank(tc)) {
          return result;
        }

        String[] vals = termPath.split(",");

        for(int i = 0; i < vals.length; ++i) {
          String val = vals[i];
          if(val.contains(uri) || val.contains(tc)) {
            result = val;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * The map screen gets the current term key as its title and reads the course from
   * AppState.currentCourse, so that field is set before the launch.
   */
  private void openCourseMap() {
    Intent i = new Intent(this, TabletCourseMapDialog.class);
    i.putExtra("title", (String)this.titleView.getTag());
    AppState.currentCourse = this.selectedCourse;
    this.startActivity(i);
  }

  /**
   * True when the first meeting's building id equals, ignoring case, the "X-D-BLDG-ID" of any
   * building loaded for the current term key. The map button is shown only in that case.
   */
  private boolean hasBuildingOnMap() {
    if(this.selectedCourse != null) {
      SectionMeetings meetings = this.selectedCourse.getMeetings();
      String bId = null;
      if(meetings != null) {
        SectionMeeting[] sm = meetings.getSectionMeetings();
        if(sm != null) {
          MeetingLocation loc = sm[0].getLocation();
          if(loc != null) {
            bId = loc.getBuildingId();
          }
        }
      }

      if(!HttpUtil.isBlank(bId)) {
        TreeSet buildings = (TreeSet)AppState.buildingsByTerm.get(this.titleView.getTag());
        if(buildings != null) {
          Iterator iBuilding = buildings.iterator();

          while(iBuilding.hasNext()) {
            DiningHall dh = (DiningHall)iBuilding.next();
            String dhCampusId = dh.getField("X-D-BLDG-ID");
            if(!HttpUtil.isBlank(dhCampusId) && dhCampusId.equalsIgnoreCase(bId)) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * The fragment switches its split layout according to the task's boolean result.
   */
  @Override
  public void onCompleted(boolean result) {
    try {
      TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
      if(screen != null && screen.isAdded()) {
        screen.setSplitLayout(result);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onDestroy() {
    // Releases the loader's resources before the activity is torn down.
    if(this.imageLoader != null) {
      this.imageLoader.release();
    }

    super.onDestroy();
  }

  /**
   * Removes a cached response only if an entry exists under that key. Errors are printed and
   * ignored.
   */
  public static void clearCacheKey(String key) {
    try {
      if(LocalCache.getInstance().getEntry(key) != null) {
        LocalCache.getInstance().deleteKey(key);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Dismissing any dialog that uses this listener closes the whole screen unless the sidebar
   * layout is active.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    if(!this.isSidebarLayout()) {
      this.finish();
    }

  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
    case R.id.action_header_navigation_id:
    case R.id.header_button_left_id:
      this.finish();
      break;
    case R.id.header_title_id:
      // The plain tag is the current term key, so the popup lists the courses of the shown term.
      String tag = (String)this.titleView.getTag();
      this.showCoursePopup(tag, v);
      break;
    case R.id.header_refresh_view_id:
      // Ignored while a load is already showing progress. With no terms loaded, the tinted
      // dropdown arrow is put back on the title first.
      if(!this.isProgressShowing()) {
        if(AppState.coursesByTerm.isEmpty()) {
          LightingColorFilter filter = new LightingColorFilter(ThemeColors.getTextBannerColor(this), 0);
          Drawable drawable = this.getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
          drawable.setColorFilter(filter);
          this.titleView.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, drawable, (Drawable)null);
        }

        // Clears per-course cached responses for the current term and then empties the term map,
        // so the reload starts from nothing. The last argument true marks a forced load, where
        // onCreate passes false.
        this.clearTermCaches((String)this.titleView.getTag());
        this.titleView.setText(this.getString(R.string.courses));
        this.termView.setVisibility(View.GONE);
        isRefreshing = true;
        CoursesScreenLoadTask task = new CoursesScreenLoadTask(this, coursesUrl, isPrivate, true);
        task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
      }
      break;
    case R.id.header_optional_view_id:
      this.openCourseMap();
      break;
    case R.id.list_item_fragment_id:
      this.coursePopup.dismiss();
      // In the fragment-style row, the course is stored on the parent view's tag, not on the
      // clicked view.
      CourseInfo course = (CourseInfo)((View)v.getParent()).getTag();
      this.setSelectedCourse(course);
      Tracker.getInstance().track("Courses Detail");
      break;
    case R.id.header_spinner_view_id:
      this.showTermPicker(v);
      break;
    case R.id.header_second_optional_view_id:
      if(this.selectedCourse != null) {
        this.confirmAddToCalendar();
      }
      break;
    case R.id.popup_list_item_id:
      // The term picker popup is closed and the keyboard hidden before the term changes.
      if(this.titleBar.isShowing()) {
        this.titleBar.dismiss();
      }

      this.hideKeyboard();
      // The item tag is a term description. It is mapped back to a term key by comparing it,
      // ignoring case, with the description of each term's first course. With no match the term
      // stays the same.
      String termDesc = (String)v.getTag();
      String[] keys = AppState.coursesByTerm.keySet().toArray(new String[0]);
      String termKey = null;

      for(int i = 0; i < keys.length; ++i) {
        String sectionTermDesc = ((CourseInfo)((TreeSet)AppState.coursesByTerm.get(keys[i])).first()).getAttribute("SectionTermDescription");
        if(!HttpUtil.isBlank(sectionTermDesc) && termDesc.equalsIgnoreCase(sectionTermDesc)) {
          termKey = keys[i];
          break;
        }
      }

      if(!HttpUtil.isBlank(termKey)) {
        this.selectTerm(termKey);
      }
      break;
    default:
      break;
    }

  }

  /**
   * Lists term descriptions newest first, using the descending start-date comparator. A term whose
   * first course has no description is left out. The item matching the current term key is marked
   * as selected, and none is marked when nothing matches.
   */
  private void showTermPicker(View anchor) {
    this.titleBar = new MenuPopup(this);
    ArrayList item = new ArrayList();
    String tagName = null;
    String filterVal = (String)this.titleView.getTag();
    String[] sectionTermKey = AppState.coursesByTerm.keySet().toArray(new String[0]);
    Arrays.sort(sectionTermKey, new SectionTermStartDateDescComparator());

    for(int selectedTermKey = 0; selectedTermKey < sectionTermKey.length; ++selectedTermKey) {
      String sectionTermDesc = ((CourseInfo)((TreeSet)AppState.coursesByTerm.get(sectionTermKey[selectedTermKey])).first()).getAttribute("SectionTermDescription");
      if(!HttpUtil.isBlank(sectionTermDesc)) {
        if(filterVal.equalsIgnoreCase(sectionTermKey[selectedTermKey])) {
          tagName = sectionTermDesc;
        }

        item.add(sectionTermDesc);
      }
    }

    String[] items = (String[])item.toArray(new String[0]);
    this.titleBar.setItems(items);
    this.titleBar.setSelectedItem(tagName);
    this.titleBar.showAsDropDown(anchor);
  }

  /**
   * Points selectedCourse, AppState.currentCourse and CoursesDetailScreen.courseInfo at the same
   * course, so the detail views see the choice. Errors are printed and the remaining steps are
   * skipped.
   */
  private void setSelectedCourse(CourseInfo course) {
    try {
      this.selectedCourse = course;
      AppState.currentCourse = this.selectedCourse;
      CoursesDetailScreen.courseInfo = AppState.currentCourse;
      this.titleView.setText(this.selectedCourse.getCode() + " - " + this.selectedCourse.getTitle());
      // The map button is hidden first and shown again only when the first meeting has a building
      // name that appears among the term's mapped buildings.
      this.findViewById(R.id.header_optional_view_id).setVisibility(View.GONE);
      String building = null;
      SectionMeetings meetings = this.selectedCourse.getMeetings();
      if(meetings != null) {
        SectionMeeting[] sm = meetings.getSectionMeetings();
        if(sm != null && sm.length > 0) {
          MeetingLocation loc = sm[0].getLocation();
          if(loc != null) {
            building = loc.getBuildingName();
          }
        }
      }

      if(!HttpUtil.isBlank(building) && this.hasBuildingOnMap()) {
        this.findViewById(R.id.header_optional_view_id).setVisibility(View.VISIBLE);
      }

      TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
      if(screen != null && screen.isAdded()) {
        screen.selectCourse(this.selectedCourse);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // Looks up the course with the given CRN within a term.
  private CourseInfo findCourseByCrn(String crn, String termKey) {
    // Matches ignoring case and returns the first hit. It returns null when nothing matches or
    // when the search throws.
    CourseInfo result = null;

    try {
      CourseInfo[] courses = CoursesScreen.search(termKey);

      for(int i = 0; i < courses.length; ++i) {
        String courseCrn = courses[i].getCrn();
        if(!HttpUtil.isBlank(courseCrn) && courseCrn.equalsIgnoreCase(crn)) {
          return courses[i];
        }
      }

      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * An offset of 0 selects the given term itself.
   */
  void selectTerm(String key) {
    this.selectTermAt(key, 0);
  }

  /**
   * Selects the term that lies index positions from key in ascending start-date order, then picks
   * its course and updates the header. For example, with sorted keys [S24, F24, S25], key F24 and
   * index 1, it selects S25.
   */
  private void selectTermAt(String key, int index) {
    try {
      if(this.bookstoreSelectPending) {
        // A pending bookstore request overrides the requested term, so the bookstore opens for the
        // term it was asked for.
        key = this.bookstorePendingTerm;
      }

      this.findViewById(R.id.header_optional_view_id).setVisibility(View.GONE);
      String[] keys = AppState.coursesByTerm.keySet().toArray(new String[0]);
      Arrays.sort(keys, new SectionTermStartDateComparator());

      // Takes the last position equal to key. If key is missing it stays 0, which means the
      // earliest term.
      int idx = 0;
      for(int subMap = 0; subMap < keys.length; ++subMap) {
        if(key.equals(keys[subMap])) {
          idx = subMap;
        }
      }
      if(keys != null && keys.length > 0 && (idx + index) > -1) {
        key = keys[idx + index];
        // Selects the course with the pending CRN if this term has it, and clears its cached data
        // so fresh responses load. Otherwise, and on any error, it selects the term's first course
        // in the set's order.
        if(!HttpUtil.isBlank(this.pendingCrn)) {
          try {
            CourseInfo match = this.findCourseByCrn(this.pendingCrn, key);
            if(match != null) {
              this.selectedCourse = match;
              this.clearCourseCaches(this.selectedCourse);
              this.pendingCrn = null;
            } else {
              this.selectedCourse = (CourseInfo)((TreeSet)AppState.coursesByTerm.get(key)).first();
            }
          } catch (Exception e) {
            e.printStackTrace();
            this.selectedCourse = (CourseInfo)((TreeSet)AppState.coursesByTerm.get(key)).first();
          }
        } else {
          this.selectedCourse = (CourseInfo)((TreeSet)AppState.coursesByTerm.get(key)).first();
        }

        AppState.currentCourse = this.selectedCourse;
        CoursesDetailScreen.courseInfo = AppState.currentCourse;
        String sectionTermDesc1 = this.selectedCourse.getAttribute("SectionTermDescription");
        // This banner text is replaced a few lines below by the course code and title. The term
        // description is shown in termView instead.
        this.titleView.setText(this.bannerTitle + ": " + (sectionTermDesc1 != null?sectionTermDesc1:key));
        this.titleView.setTag(key);
        String termCode = this.selectedCourse.getTermCode();
        if(!HttpUtil.isBlank(termCode)) {
          // The term code and description tags must be set before the bookstore action below runs,
          // because its matching reads them.
          this.titleView.setTag(R.id.header_title_id, termCode);
        }

        if(!HttpUtil.isBlank(sectionTermDesc1)) {
          this.titleView.setTag(R.id.bookstore_label_id, sectionTermDesc1);
        }

        this.titleView.setText(this.selectedCourse.getCode() + " - " + this.selectedCourse.getTitle());
        this.termView.setText(sectionTermDesc1);
        this.termView.setVisibility(View.VISIBLE);
        String building = null;
        // The map button is considered only when the maps module or the courses map is available.
        if(ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) || CoursesScreen.isMapAvailable()) {
          if(this.selectedCourse.getMeetings() != null) {
            SectionMeeting[] meetings = this.selectedCourse.getMeetings().getSectionMeetings();
            if(meetings != null && meetings.length > 0) {
              MeetingLocation loc = meetings[0].getLocation();
              if(loc != null) {
                building = loc.getBuildingName();
              }
            }
          }

          if(!HttpUtil.isBlank(building) && this.hasBuildingOnMap()) {
            this.findViewById(R.id.header_optional_view_id).setVisibility(View.VISIBLE);
          }
        }

        TabletCoursesFragment screen = (TabletCoursesFragment)this.getSupportFragmentManager().findFragmentByTag("TabletCoursesFragmentScreen");
        // On the first selection the fragment is added. Later selections are passed to the
        // attached fragment.
        if(screen == null) {
          this.addCoursesFragment();
        } else {
          if (screen != null && screen.isAdded()) {
            screen.selectCourse(this.selectedCourse);
          }
        }

        // A pending bookstore open runs once and then both pending fields are cleared.
        if(this.bookstoreSelectPending) {
          this.onProgressChanged(bookstoreAction);
        }

        this.bookstoreSelectPending = false;
        this.bookstorePendingTerm = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs after success and after caught errors, so a reload never leaves the flag set.
    isRefreshing = false;
  }

  /**
   * Parses a strict MM/dd/yyyy date to local midnight. For example, "09/01/2024" gives the start
   * of that day. Setting HOUR to 0 with AM_PM 0 lands on 00:00. Text that does not parse gives 0,
   * the same value onProgressChanged treats as "no date".
   */
  private long parseDateMillis(String dateStr) {
    long ms = 0L;

    try {
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
      format.setLenient(false);
      Date d = format.parse(dateStr);
      ms = d.getTime();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(ms);
      calendar.set(Calendar.HOUR, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.AM_PM, 0);
      ms = calendar.getTimeInMillis();
    } catch (ParseException e) {
      e.printStackTrace();
      ms = 0L;
    }

    return ms;
  }

  /**
   * The tag used here is the one every lookup in this class uses to find the fragment.
   */
  private void addCoursesFragment() {
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    TabletCoursesFragment screen = new TabletCoursesFragment();
    transaction.add(R.id.container, screen, "TabletCoursesFragmentScreen");
    transaction.commit();
  }

  /**
   * Groups courses under localized label strings. "IsInstructor" equal to "true", after trimming
   * and ignoring case, goes under the teaching label. Anything else, including blank, goes under
   * the enrolled label. Each list keeps the input order, and a null array gives an empty map.
   */
  private Map groupCoursesByRole(CourseInfo[] courses) {
    HashMap map = new HashMap();
    if(courses != null) {
      for(int idx = 0; idx < courses.length; ++idx) {
        CourseInfo c = courses[idx];
        String val = c.getField("IsInstructor");
        String keyRes = this.getString(R.string.courses_enrolled_label);
        if(!HttpUtil.isBlank(val) && "true".equalsIgnoreCase(val.trim())) {
          keyRes = this.getString(R.string.courses_teaching_label);
        }

        ArrayList cl = (ArrayList)map.get(keyRes);
        if(cl != null) {
          cl.add(c);
        } else {
          cl = new ArrayList();
          cl.add(c);
          map.put(keyRes, cl);
        }
      }
    }

    return map;
  }

  private void showCoursePopup(String selectedKey, View anchor) {
    // Uses the current term key. With no courses found, no popup is shown.
    CourseInfo[] list = CoursesScreen.search((String)this.titleView.getTag());
    if(list != null && list.length > 0) {
      Map map = this.groupCoursesByRole(list);
      ExpandableListView l = new ExpandableListView(this);
      l.setBackgroundColor(Color.parseColor("#E6E6E6"));
      l.setGroupIndicator((Drawable)null);
      l.setOnGroupClickListener(new TabletCoursesGroupClickListener(this));
      CoursesExpandableAdapter adapter = new CoursesExpandableAdapter(this, this, map);
      l.setAdapter(adapter);
      l.setVisibility(View.VISIBLE);
      if(map.size() == 1) {
        l.setGroupIndicator((Drawable)null);
      }

      int count = adapter.getGroupCount();

      // Every group starts expanded, so all courses are visible at once.
      for(int p = 0; p < count; ++p) {
        l.expandGroup(p);
      }

      l.setOnItemClickListener(this);
      l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      l.setClickable(true);
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(10, 10, 10, 10);
      l.setLayoutParams(params);
      // -1 is opaque white as an ARGB int, and -2 for the popup width and height is WRAP_CONTENT.
      l.setDivider(new ColorDrawable(-1));
      l.setDividerHeight(1);
      l.setFocusable(true);
      this.coursePopup = new PopupWindow(this);
      this.coursePopup.setFocusable(true);
      this.coursePopup.setWidth(-2);
      this.coursePopup.setHeight(-2);
      this.coursePopup.setContentView(l);
      this.coursePopup.showAsDropDown(anchor);
    }

  }

  /**
   * For each course in the term that has a CRN, a pending assignment or grade update flag is
   * removed along with its cached response under
   * "<coursesUrl>/<courseId>/assignments?termcode=<termCode>" or the grades form. The announcement
   * response is cleared too, but its flag stays until the full clear.
   */
  private void clearTermCaches(String key) {
    try {
      if(!HttpUtil.isBlank(key) && AppState.coursesByTerm.containsKey(key)) {
        CourseInfo[] courses = CoursesScreen.search(key);

        for(int i = 0; i < courses.length; ++i) {
          CourseInfo c = courses[i];
          String crn = c.getCrn();
          if(!HttpUtil.isBlank(crn)) {
            String url;
            if(AppState.assignmentUpdates.containsKey(crn)) {
              AppState.assignmentUpdates.remove(crn);
              url = coursesUrl + "/" + HttpUtil.urlEncode(c.getCourseId()) + "/assignments?termcode=" + HttpUtil.urlEncode(c.getTermCode());
              clearCacheKey(url);
            }

            if(AppState.gradeUpdates.containsKey(crn)) {
              url = coursesUrl + "/" + HttpUtil.urlEncode(c.getCourseId()) + "/grades?termcode=" + HttpUtil.urlEncode(c.getTermCode());
              clearCacheKey(url);
              AppState.gradeUpdates.remove(crn);
            }

            if(AppState.announcementUpdates.containsKey(crn)) {
              url = coursesUrl + "/" + HttpUtil.urlEncode(c.getCourseId()) + "/announcements?termcode=" + HttpUtil.urlEncode(c.getTermCode());
              clearCacheKey(url);
            }
          }
        }
      }

      // Both maps are emptied even when key is blank or unknown, so every loaded term is dropped,
      // not only the current one.
      AppState.coursesByTerm.clear();
      AppState.announcementUpdates.clear();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Does the same per-course clearing as clearTermCaches for one course. Here the announcement
   * flag is left in place, because nothing clears the whole map afterward.
   */
  private void clearCourseCaches(CourseInfo course) {
    if(course != null) {
      try {
        String crn = course.getCrn();
        if(!HttpUtil.isBlank(crn)) {
          String url;
          if(AppState.assignmentUpdates.containsKey(crn)) {
            AppState.assignmentUpdates.remove(crn);
            url = coursesUrl + "/" + HttpUtil.urlEncode(course.getCourseId()) + "/assignments?termcode=" + HttpUtil.urlEncode(course.getTermCode());
            clearCacheKey(url);
          }

          if(AppState.gradeUpdates.containsKey(crn)) {
            url = coursesUrl + "/" + HttpUtil.urlEncode(course.getCourseId()) + "/grades?termcode=" + HttpUtil.urlEncode(course.getTermCode());
            clearCacheKey(url);
            AppState.gradeUpdates.remove(crn);
          }

          if(AppState.announcementUpdates.containsKey(crn)) {
            url = coursesUrl + "/" + HttpUtil.urlEncode(course.getCourseId()) + "/announcements?termcode=" + HttpUtil.urlEncode(course.getTermCode());
            clearCacheKey(url);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // Cancels the posted notification with the R.id.notifications id when the screen opens.
    NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(R.id.notifications);
    this.setContentView(R.layout.screen_courses);

    this.titleView = (TextView)this.findViewById(R.id.header_title_id);
    this.titleView.setOnClickListener(this);
    LightingColorFilter filter = new LightingColorFilter(ThemeColors.getTextBannerColor(this), 0);
    Drawable nav = this.getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
    nav.setColorFilter(filter);
    this.titleView.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, nav, (Drawable)null);
    this.termView = (TextView)this.findViewById(R.id.header_spinner_view_id);
    this.termView.setVisibility(View.GONE);
    this.termView.setOnClickListener(this);
    this.termView.setTextColor(ThemeColors.getTextBannerColor(this));
    LightingColorFilter filter1 = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
    // mutate() gives the term arrow its own drawable state before its separate tint is applied.
    Drawable termNav = this.getResources().getDrawable(R.drawable.img_nav_ico_dropdown).mutate();
    termNav.setColorFilter(filter1);
    this.termView.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, termNav, (Drawable)null);
    final ImageCache imageCache = new ImageCache(this, "thumbs");
    // The thumbnail cache may use a quarter of the memory the cache allows for itself.
    imageCache.setMemCacheSizePercent(this, 0.25F);
    this.imageLoader = new ImageLoader(this, 100, 80);
    this.imageLoader.setPlaceholder(R.drawable.avatar);
    this.imageLoader.setImageFadeIn(false);
    this.imageLoader.attachCache(this, imageCache);
    this.bookstoreSelectPending = false;
    this.bookstorePendingTerm = null;
    if(AppState.coursesConfig == null) {
      // Loads the bookstore config when it is missing, so the "private" value below can be read.
      CoursesScreen.loadBookstoreConfig();
    }

    if(AppState.coursesConfig != null) {
      String privateValue = AppState.coursesConfig.getValue("private");
      if(!HttpUtil.isBlank(privateValue)) {
        isPrivate = "true".equals(privateValue);
      }
    }

    this.refreshRequested = this.getIntent().getBooleanExtra(IntentExtras.refresh, false);
    this.pendingCrn = this.getIntent().getStringExtra(IntentExtras.courseCrn);
    courseExtra = this.getIntent().getStringExtra(IntentExtras.courseExtra);
    this.bannerTitle = this.getIntent().getStringExtra(IntentExtras.linkTitle);
    // The intent extra, which defaults to false, replaces any value taken from config a few lines
    // above.
    isPrivate = this.getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
    coursesUrl = ContentLookup.coursesModule.getConfig().getValue("url");
    this.setHeader(this.bannerTitle, this);
    this.setHeaderButtons(false, true, false);
    ImageView mapButton = (ImageView)this.findViewById(R.id.header_optional_view_id);
    nav = this.getResources().getDrawable(R.drawable.ic_action_map);
    nav.setColorFilter(filter1);
    mapButton.setImageDrawable(nav);
    mapButton.setVisibility(View.GONE);
    mapButton.setOnClickListener(this);
    ImageView calendarButton = (ImageView)this.findViewById(R.id.header_second_optional_view_id);
    nav = this.getResources().getDrawable(R.drawable.ic_action_addtocalendar);
    nav.setColorFilter(filter1);
    calendarButton.setImageDrawable(nav);
    calendarButton.setVisibility(View.VISIBLE);
    calendarButton.setOnClickListener(this);
    CourseFormatter.loadConfigResource(this, R.raw.courses_list);
    if(this.accessibilityEnabled) {
      this.headerIconId = R.id.sidebar_header_button_left_id;
      this.delaySeconds = 4;
      this.findViewById(R.id.sidebar_header_button_left_id).setContentDescription(this.getString(R.string.talkback_navigation_drawer_button_string));
      calendarButton.setContentDescription(this.getString(R.string.talkback_addtocalendar_button_string));
      mapButton.setContentDescription(this.getString(R.string.talkback_map_button_string));
      this.findViewById(R.id.header_refresh_view_id).setContentDescription(this.getString(R.string.talkback_global_refresh_string));
    }

    ConfigNode c = ContentLookup.coursesModule.getConfig();
    // parseBooleanOrDefault returns false for these flags when the value is missing.
    purchasedTextbooksVisible = parseBooleanOrDefault(c.getValue("purchasedTextbooksVisible"), false);
    this.useCrn = parseBooleanOrDefault(c.getValue("useCRN"), false);

    String storeUrl = c.getValue("bookstoreURL");
    String memberId = c.getValue("bookstoreMemberId");
    String activeTerm = c.getValue("bookstoreActiveTermId");
    ConfigNode[] memberConfigs = c.getNodes("bookstoreMemberIds");
    this.bookstoreUrl = storeUrl;
    this.bookstoreMemberId = memberId;
    bookstoreTermId = activeTerm;
    this.bookstoreConfigs = memberConfigs;
    if(PreferenceStore.getInstance().getValue(IntentExtras.campusPref) != null) {
      AppState.selectedCampus = new DiningHall(PreferenceStore.getInstance().getValue(IntentExtras.campusPref));
    }

    if(memberConfigs != null) {
      // Each member-id node becomes a BookstoreCampus added to the shared set. A missing or
      // unparseable term date stays 0, which marks a campus-wide entry in onProgressChanged. The
      // loop index is passed in as the entry's position.
      for(int iTermStart = 0; iTermStart < memberConfigs.length; ++iTermStart) {
        ConfigNode node = memberConfigs[iTermStart];
        String campusName = node.getValue("campusName");
        String mId = node.getValue("bookstoreMemberId");
        String termId = node.getValue("termId");
        String termStart = node.getValue("termStart");
        String termEnd = node.getValue("termEnd");
        String bookstoreId = node.getValue("bookstoreId");
        long start = 0L;
        long end = 0L;
        if(!HttpUtil.isBlank(termStart)) {
          start = this.parseDateMillis(termStart);
        }

        if(!HttpUtil.isBlank(termEnd)) {
          end = this.parseDateMillis(termEnd);
        }

        BookstoreCampus campus = new BookstoreCampus(campusName, mId, termId, start, end, iTermStart, bookstoreId);
        AppState.bookstoreCampuses.add(campus);
      }
    }

    // Purchased textbooks are hidden when no bookstore URL or no member list exists, whatever the
    // config flag says.
    if(HttpUtil.isBlank(storeUrl) || memberConfigs == null) {
      purchasedTextbooksVisible = false;
    }

    // A bookstore open requested elsewhere through AppState is taken over once here. The global
    // request is then cleared, so it is not repeated on the next launch.
    if(purchasedTextbooksVisible && AppState.openBookstorePending && !HttpUtil.isBlank(AppState.pendingBookstoreTerm)) {
      this.bookstoreSelectPending = true;
      this.bookstorePendingTerm = AppState.pendingBookstoreTerm;
      bookstoreTermId = this.bookstorePendingTerm;
      AppState.openBookstorePending = false;
      AppState.pendingBookstoreTerm = null;
      AppState.pendingBookstoreData = null;
    }

    String defaultGradeValue = c.getValue("showDefaultGradeValue");
    boolean showDefaultGrade = parseBooleanOrDefault(defaultGradeValue, false);
    // Only ever turns the default-grade display on. A false value leaves any earlier true in
    // place.
    if(showDefaultGrade) {
      CoursesDetailScreen.showDefaultGrade = true;
    }

    // A CRN together with a refresh request marks this load as a refresh, and the request is used
    // only once.
    if(!HttpUtil.isBlank(this.pendingCrn) && this.refreshRequested) {
      isRefreshing = true;
      this.refreshRequested = false;
    }

    this.announcementFilter = new IntentFilter();
    this.announcementFilter.addAction("UPDATE_ANNOUNCEMENT");
    // When none of the five section flags is true, the screen shows the "no courses" message and
    // hides the calendar button, progress and refresh. The load task below still starts.
    if(parseBooleanOrDefault(c.getValue("announcementsvisible"), false)) {
      this.hasVisibleSections = true;
    } else if(parseBooleanOrDefault(c.getValue("assignmentsvisible"), false)) {
      this.hasVisibleSections = true;
    } else if(parseBooleanOrDefault(c.getValue("discussionsvisible"), false)) {
      this.hasVisibleSections = true;
    } else if(parseBooleanOrDefault(c.getValue("gradesvisible"), false)) {
      this.hasVisibleSections = true;
    } else if(parseBooleanOrDefault(c.getValue("rostervisible"), false)) {
      this.hasVisibleSections = true;
    } else {
      calendarButton.setVisibility(View.GONE);
      TextView infoMsgView = (TextView)this.findViewById(R.id.infoMsg);
      infoMsgView.setVisibility(View.VISIBLE);
      infoMsgView.setText(this.getString(R.string.msg_no_courses));
      this.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
      this.findViewById(R.id.courseProgress).setVisibility(View.GONE);
      this.findViewById(R.id.header_refresh_view_id).setVisibility(View.GONE);
    }

    CoursesScreenLoadTask loadTask = new CoursesScreenLoadTask(this, coursesUrl, isPrivate, false);
    loadTask.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
  }

  @Override
  public void onItemClick(AdapterView<?> av, View view, int position, long id) {
    // Only rows with the list_item_id view react. The course is read from the row's own tag.
    switch(view.getId()) {
    case R.id.list_item_id:
      this.coursePopup.dismiss();
      CourseInfo contact = (CourseInfo)view.getTag();
      this.setSelectedCourse(contact);
      Tracker.getInstance().track("Courses Detail");
      break;
    default:
      break;
    }
  }

  private void loadCampusSelection() {
    // Rebuilds the selected campus from its saved preference string. Without a saved value, the
    // current selection is left unchanged.
    if(PreferenceStore.getInstance().getValue(IntentExtras.campusPref) != null) {
      AppState.selectedCampus = new DiningHall(PreferenceStore.getInstance().getValue(IntentExtras.campusPref));
    }

  }

  /**
   * Lists campus names in AppState order, resets the chosen index to 0 and shows the dialog.
   * CourseSelectListener handles the pick. With no campuses nothing is shown.
   */
  final void showCampusChoice() {
    if(!AppState.campuses.isEmpty()) {
      String[] names = new String[AppState.campuses.size()];

      for(int i = 0; i < AppState.campuses.size(); ++i) {
        DiningHall dh = AppState.campuses.get(i);
        names[i] = dh.getName();
      }

      campusD = DialogFactory.createChoiceDialog(this, names, new CourseSelectListener(this), this.getString(R.string.choose_campus_title));
      selectedCampusIndex = 0;
      campusD.show();
    }

  }
}
