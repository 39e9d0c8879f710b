/*
 * Shows the grades for each course of one term, one expandable list per course. onCreate reads the
 * term from the intent and fills courseTitles from AppState.coursesByTerm. If AppState.gradebooks
 * is empty, it also starts a GradesLoadTask. loadCourseLists, run from onResume, builds or reuses
 * a view for each course that has grades and appends those grades to AppState.courseGrades.
 * emptyText shows when no course has any grades. A load counter, changed through setLoading,
 * blocks refreshes and onResume rebuilds while it is non-zero. A tablet modal raises DeviceUtils'
 * active count in onCreate and lowers it in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.app.AppContext;
import com.school.model.CourseInfo;
import com.school.model.Grade;
import com.school.model.Gradebook;
import com.net.http.util.HttpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CoursesGradesScreen extends AbstractScreen implements OnClickListener {

  /**
   * Holds the theme's primary text color from onCreate; it is static, so every instance shares the
   * last value set.
   */
  private static int columnCount;

  /**
   * Taken from the intent's classTermNo; if blank, it is set to the first course's term code.
   */
  String selectedSection;

  TextView emptyText;

  private LinearLayout emptyContainer;
  LinearLayout courseContainer;

  /**
   * A TreeMap, so courses appear in key order. The key is the section id or, if blank, the course
   * id; the value is the display title.
   */
  private Map<String, Object> courseTitles = new TreeMap<String, Object>();
  /**
   * Caches view holders under the same keys, so a reload updates existing lists instead of adding
   * duplicate views.
   */
  private Map<String, CourseGradesViewHolder> courseViews = new HashMap<String, CourseGradesViewHolder>();

  private LayoutInflater inflater;

  private int loadingCount2;
  
  private String firstNonEmpty(String _str, String _alt) {
    return !HttpUtil.isBlank(_str) ? _str : _alt;
  }

  // Keeps a running count of pending loads and shows the progress views while loading.
  void setLoading(boolean loading) {
    // Does nothing once the activity is finishing. Example: two true calls followed by one false
    // call leave the count at 1, so isLoading stays true.
    if (!isFinishing()) {
      loadingCount2 += loading ? 1 : -1;
      if (loadingCount2 < 0) {
        loadingCount2 = 0;
      }

      final View prog = findViewById(R.id.progress);
      prog.setVisibility(loading ? View.VISIBLE : View.GONE);

      final View lblMsg = findViewById(R.id.lblMsg);
      lblMsg.setVisibility(loading ? View.VISIBLE : View.GONE);

      emptyContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Blank keys are ignored. Otherwise the key is stored as its own value, and
   * AppState.notificationMap is saved under IntentExtras.mapNotification.
   */
  static void rememberKey(String key) {
    if (!HttpUtil.isBlank(key)) {
      CampusLifeBadges.getNotificationMap(AppContext.context).put(key, key);
      CampusLifeBadges.saveNotificationMap(AppContext.context, IntentExtras.mapNotification, (Hashtable) AppState.notificationMap);
    }
  }

  /**
   * Courses without a gradebook or with no grades are skipped. Any exception for one course is
   * printed, and the loop continues with the next.
   */
  final void loadCourseLists() {
	boolean emp = true;
	try {
		for (Map.Entry<String, Object> entry : courseTitles.entrySet()) {
		  Gradebook gradebook = (Gradebook) AppState.gradebooks.get(entry.getKey());
		  
		  if (gradebook != null) {
		    Grade[] grades = gradebook.getGrades();
		    if (grades != null && grades.length > 0) {
		      emp = false;
		      
		      CourseGradesViewHolder holder = courseViews.get(entry.getKey());
		      // For a cached holder only the adapter is replaced; no new view is added.
		      if (holder != null) {
		    	try {
		    	  ListView list = (ListView) holder.labelView.findViewById(android.R.id.list);
		          list.setAdapter(new CoursesGradesAdapter(this, grades));
		          Collections.addAll(AppState.courseGrades, grades);
		    	} catch (Exception e) {
		    	  e.printStackTrace();
		    	}
		      } else {
		    	try {
		    	  holder = new CourseGradesViewHolder();
		    	  // Both the title header and the title text carry the ListView in tag
		    	  // list_parent_container_id.
		    	  holder.labelView = inflater.inflate(R.layout.widget_dashboard_course_list, null);
		          holder.valueView = holder.labelView.findViewById(R.id.course_list_expander_title_id);

		          TextView title = (TextView) holder.valueView.findViewById(R.id.course_list_expander_title_text_id);
		          title.setText(entry.getValue().toString());
		          title.setOnClickListener(this);

		          ListView list = (ListView) holder.labelView.findViewById(android.R.id.list);
		          holder.valueView.setTag(R.id.list_parent_container_id, list);
		          list.setVisibility(View.VISIBLE);
		          title.setTag(R.id.list_parent_container_id, list);
		          list.setAdapter(new CoursesGradesAdapter(this, grades));

		    	  // Added to the container, then cached under its key for later reloads.
		    	  courseContainer.addView(holder.labelView);
		          courseViews.put(entry.getKey().toString(), holder);
		          Collections.addAll(AppState.courseGrades, grades);
		    	} catch (Exception e) {
		    	  e.printStackTrace();
		    	}
		      }
		    }
		  }
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Visible only when no course produced any grades.
	emptyText.setVisibility(emp ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean isLoading() {
    return loadingCount2 != 0;
  }

  // implementation for OnClickListener.onClick
  @Override
  public void onClick(View view) {
    // The header back and left buttons and the tablet modal frame close the screen. Refresh is
    // ignored while loading; otherwise it drops cached views and starts a fresh GradesLoadTask.
    switch (view.getId()) {
    case R.id.action_header_navigation_id:
    case R.id.header_button_left_id:
    case R.id.tablet_modal_frame:
      finish();
      break;
    case R.id.header_refresh_view_id:
      if (!isLoading()) {
        courseViews.clear();
        new GradesLoadTask(this, this, DashboardScreen.feedUrl, true).execute();
      }
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_dashboard_courses);

    String buttonTitle = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
    if (buttonTitle == null) {
      buttonTitle = getString(R.string.courses);
    }

    // A tablet modal gets a close label and raises the active count, which onDestroy lowers again.
    if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
      DeviceUtils.getInstance().increaseActiveCount();
      setupHeader(getString(R.string.grades), getString(R.string.close), this);
	} else {
      setupHeader(getString(R.string.grades), buttonTitle, this);
	}

    setHeaderButtonsVisible(false, true, false);

    columnCount = ThemeColors.getPrimaryTextColor(this);

    inflater = getLayoutInflater();
    courseContainer = (LinearLayout) findViewById(R.id.dashboard_courses_container_id);

    emptyContainer = (LinearLayout) findViewById(R.id.dashboard_courses_empty);
    emptyText = (TextView) findViewById(R.id.dashboard_empty_text);
    emptyText.setText(getString(R.string.msg_no_grades));

    // Cleared so the map holds only this term's courses.
    courseTitles.clear();

    String termId = getIntent().getStringExtra(IntentExtras.courseSectionTerm);
    selectedSection = getIntent().getStringExtra(IntentExtras.classTermNo);

    if (termId != null) {
      TreeSet tempList = (TreeSet) AppState.coursesByTerm.get(termId);
      if (tempList != null) {
        CourseInfo[] courseArray = (CourseInfo[]) tempList.toArray(new CourseInfo[] {});
        for (int i = 0; i < courseArray.length; i++) {
          String name = courseArray[i].getCourseCode();
          String value = null;
          if (name == null) {
            value = courseArray[i].getTitle();
          } else {
            value = name + " - " + firstNonEmpty(courseArray[i].getTitle(), "");
          }

          String key = courseArray[i].getSectionId();
          if (HttpUtil.isBlank(key)) {
            key = courseArray[i].getCourseId();
          }

          if (HttpUtil.isBlank(selectedSection)) {
            selectedSection = courseArray[i].getTermCode();
          }

          // Courses sharing a key keep only the last title.
          courseTitles.put(key, value);
        }

        // Grades are fetched only when no gradebooks are held yet; otherwise onResume builds from
        // the data already in AppState.
        if (AppState.gradebooks.isEmpty()) {
          courseViews.clear();
          AppState.courseGrades.clear();
          courseContainer.removeAllViews();
          // removeAllViews also removed emptyText, so it is put back at the top.
          courseContainer.addView(emptyText, 0);
          new GradesLoadTask(this, this, DashboardScreen.feedUrl, true).execute();
        }
      }
    }
    View cont = findViewById(R.id.tablet_modal_frame);
    View closeButton = findViewById(R.id.tablet_modal_content);
    if(cont!=null && closeButton!=null) {
      cont.setOnClickListener(this);
      closeButton.setOnClickListener(this);
	}
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the views and the shared AppState.courseGrades list when the screen ends.
    courseContainer.removeAllViews();
    AppState.courseGrades.clear();
    if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
      DeviceUtils.getInstance().decreaseActiveCount();
	}
  }

  @Override
  protected void onPause() {
    // Views are removed only when the activity is really finishing, not on an ordinary pause.
    if (isFinishing()) {
      courseContainer.removeAllViews();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When no load is pending, everything is rebuilt from scratch: the cache and shared grade list
    // are cleared before loadCourseLists refills them.
    if (!isLoading()) {
      courseViews.clear();
      AppState.courseGrades.clear();
      courseContainer.removeAllViews();
      courseContainer.addView(emptyText, 0);
      loadCourseLists();
    }
  }
}
