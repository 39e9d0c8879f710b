/*
 * Shows one course in a five-page ViewPager that cannot be swiped: roster 0, grades 1,
 * announcements 2, assignments 3 and discussions 4. Pages change only through tab header taps and
 * calls in code, and row taps and fragment callbacks open detail screens. onCreate takes the
 * course from AppState.currentCourse and builds the image loader, pager and header buttons;
 * updateVisibleTabs then reads the courses module config to decide which tabs show, how wide they
 * are and which one is selected, and onResume repeats that after working out the instructor flag.
 * applyTabSelection recolours the headers, shows or hides the new-post button and runs the badge
 * updaters. Several fields are static, so the chosen tab, course and visibility flags outlive one
 * instance, and chosen items reach other screens mostly through AppState fields.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.school.model.Assignment;
import com.school.model.AssignmentList;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.DirectoryEntry;
import com.school.model.FeedEntry;
import com.school.model.RosterEntry;
import com.school.app.module.MapsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.EnablePagingViewPager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Serves as the click listener for tab headers, header buttons and list rows, as the ImageCallback
 * that fragments use for thumbnails, and as the TaskListener whose onWarning turns a fragment's
 * selection into a detail screen.
 */
public class CoursesDetailScreen extends FragmentActivity implements View.OnClickListener,
           AdapterView.OnItemClickListener, ImageCallback, TaskListener {
   
   /**
    * Copied from AppState.currentCourse in onCreate; because it is static it still holds the last
    * opened course after this screen closes. The badge updaters, search, onWarning and the map
    * button read it.
    */
   public static CourseInfo courseInfo;
   /**
    * Set in onCreate only when AppState.coursesConfig has a non-blank private value; otherwise it
    * keeps whatever an earlier instance left.
    */
   public static boolean isPrivate = false;
   /**
    * Cleared in onCreate, then set by updateVisibleTabs when the showDefaultGradeValue config
    * parses as true.
    */
   public static boolean showDefaultGrade = false;
   public static int defaultTab = 0;
   private static int daysInYear = 365;
   /**
    * Tab visibility flags set by updateVisibleTabs from config. That method only ever sets them to
    * true, so as statics they stay true for later instances. The badge updaters, onHeaderInit and
    * onCancelled check them to skip hidden tabs.
    */
   public static boolean hasRoster = false;
   public static boolean hasAssignments = false;
   public static boolean hasDiscussions = false;
   public static boolean hasGrades = false;
   public static boolean hasAnnouncements = false;
   /**
    * Index of the highlighted tab, 0 to 4 in pager order, or -1 while none is chosen. onCreate
    * resets it, and detail launches record their tab so that updateVisibleTabs highlights it again
    * on resume.
    */
   private static int selectedIndex = -1;
   /**
    * Header button that opens a new threaded-discussion post. It stays null until onCreate looks
    * it up, which happens after the first updateVisibleTabs call.
    */
   private ImageView newPostButton;
   private ImageView mapsButton;
   /**
    * The courses module url config value; search and onWarning append an encoded course or section
    * id and a page path to it.
    */
   String baseUrl;
   
   private CoursesDetailPagerAdapter pagerAdapter;
   private ImageLoader imageLoader;

   boolean refreshRequested = false;           
   boolean pendingLoad = false; 
   
   private EnablePagingViewPager viewPager = null;
   private Hashtable tableCache = new Hashtable();
   private final int tabCount = 5;
   
   /**
    * Recomputed in each onResume from the course's IsInstructor value, so it is still false while
    * onCreate runs.
    */
   private boolean isInstructor = false;
   /**
    * Read from postReplyDiscussionsDisabled config; while true, applyTabSelection never makes the
    * new-post button visible.
    */
   private boolean replyDisabled = false;
   
   /**
    * Highlights one tab header and refreshes the badges. Every label first gets the unselected
    * colour, then the switch gives the chosen tab the focus colour and the selected icon filter;
    * all five icons are reloaded from resources with their filter on each call. An index outside 0
    * to 4, such as -1 when no tab is visible, leaves every header unselected. Any exception, such
    * as a missing view, is printed and skips the remaining steps.
    */
   private void applyTabSelection (final int tabSelection) {
		selectedIndex = tabSelection;

		try {
			int textColor = ThemeColors.getTextButtonFocusColor(CoursesDetailScreen.this);
			int iconFocusColor = ThemeColors.getSecondaryActionBarOverflowColor(CoursesDetailScreen.this);
			
			// Selected icons are multiplied by the focus colour with nothing added; unselected
			// icons are multiplied by the overflow colour and use a separate add value.
			LightingColorFilter selectedColorFilter = new LightingColorFilter(textColor, 0x00);
			LightingColorFilter deSelectedColorFilter = new LightingColorFilter(iconFocusColor, 0xFF000000);
			
			
			TextView roasterText = (TextView) findViewById(R.id.roaster_action_text_id);
			roasterText.setTextColor(iconFocusColor);
			
		      
		      
		    TextView grades = (TextView) findViewById(R.id.grades_action_text_id);
		    grades.setTextColor(iconFocusColor);
		      
		      
		      
		    TextView announcementsText = (TextView) findViewById(R.id.announcements_action_text_id);
		    announcementsText.setTextColor(iconFocusColor);
		      
		      
		       
		    TextView assignments = (TextView) findViewById(R.id.assignments_action_text_id);
		    assignments.setTextColor(iconFocusColor);
		      
		      
		        
		    TextView discussions = (TextView) findViewById(R.id.discussions_action_text_id);
		    discussions.setTextColor(iconFocusColor);
			      
			      
		    // Each icon starts with the unselected filter, and the switch swaps in the selected
		    // filter for exactly one tab.
		    LightingColorFilter roaster = deSelectedColorFilter;
		    LightingColorFilter grade = deSelectedColorFilter;
		    LightingColorFilter announcements = deSelectedColorFilter;
		    LightingColorFilter assignmentsFilter = deSelectedColorFilter;
		    LightingColorFilter discussionsFilter = deSelectedColorFilter;
		    
		    switch (tabSelection) {
			      case 0 : roasterText.setTextColor(textColor); 
			    	  	   // newPostButton is still null during the first call from onCreate,
			    	  	   // because updateVisibleTabs runs before the button is looked up; that
			    	  	   // is why every case checks it.
			    	  	   if (newPostButton != null)
			    	  		   newPostButton.setVisibility(View.GONE);
				    	   roaster = selectedColorFilter;
				    	   
				    	   
				    	   break;
			      
			      case 1 : grades.setTextColor(textColor);
			    	  	   if (newPostButton != null) 
			    	  		   newPostButton.setVisibility(View.GONE);
				    	   grade = selectedColorFilter;
				    	   
				    	   break;
			      
			      case 2 : announcementsText.setTextColor(textColor);
						   if (newPostButton != null)
				    	  	   newPostButton.setVisibility(View.GONE);
				    	   announcements = selectedColorFilter;
				    	   break;
			      
			      case 3 : assignments.setTextColor(textColor);
			    	  if (newPostButton != null)
	    	  		   newPostButton.setVisibility(View.GONE);
					   assignmentsFilter = selectedColorFilter;
			    	   break;
			      
			      case 4 : discussions.setTextColor(textColor);
			      
			    	  	   // On discussions the button is shown only for V2 discussions, to an
			    	  	   // instructor, when replies are allowed; otherwise its visibility stays
			    	  	   // as the previous call left it.
			    	  	   if (AppState.discussionsV2) {
					    	   if (newPostButton != null) {
					    		   if (isInstructor && !replyDisabled)
					    			   newPostButton.setVisibility(View.VISIBLE);
					    	   }
			    	  	   }
				    	   discussionsFilter = selectedColorFilter;
			    	   
				    	   break;
		    }
		      
		      ImageView dimage = (ImageView) findViewById(R.id.roaster_action_image_id);
		      Drawable drwRoaster = getResources().getDrawable(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.drawable.img_ico_roster);
		      drwRoaster.setColorFilter(roaster);
		      dimage.setImageDrawable(drwRoaster);
		      
		      ImageView gradeImg = (ImageView) findViewById(R.id.grades_action_image_id);
		      Drawable drwGrade = getResources().getDrawable(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.drawable.img_ico_grades);
		      drwGrade.setColorFilter(grade);
		      gradeImg.setImageDrawable(drwGrade);
		      
		      ImageView announcementsImg = (ImageView) findViewById(R.id.announcements_action_image_id);
		      Drawable drwAnnouncements = getResources().getDrawable(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.drawable.img_ico_announcements);
		      drwAnnouncements.setColorFilter(announcements);
		      announcementsImg.setImageDrawable(drwAnnouncements);
		      
		      ImageView assignmentsImg = (ImageView) findViewById(R.id.assignments_action_image_id);
		      Drawable drwAssignments = getResources().getDrawable(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.drawable.img_ico_assignments);
		      drwAssignments.setColorFilter(assignmentsFilter);
		      assignmentsImg.setImageDrawable(drwAssignments);
		      
		      ImageView discussionsImg = (ImageView) findViewById(R.id.discussions_action_image_id);
		      Drawable drwDiscussions = getResources().getDrawable(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.drawable.img_ico_dicussions);
		      drwDiscussions.setColorFilter(discussionsFilter);
		      discussionsImg.setImageDrawable(drwDiscussions);
		      
		      roasterText.setText(getString(R.string.roster));
		      grades.setText(getString(R.string.grades));
		      announcementsText.setText(getString(R.string.announcements));
		      assignments.setText(getString(R.string.assignments));
		      discussions.setText(getString(R.string.discussions));
		      
		      // Badges are refreshed on every selection; each updater returns at once when there
		      // is no course or its tab is hidden.
		      updateGradesCount();
		      updateAnnouncementsCount();
		      updateAssignmentsCount();
		      updateDiscussionsCount();
		      
		} catch (Exception ex) {
			ex.printStackTrace();
		}
   }
   
   public static boolean isAvatarShown() {
	   // True only when the courses config has a showAvatar value that Boolean.parseBoolean
	   // accepts, that is "true" in any letter case; a missing value gives false.
	   return (ContentLookup.coursesModule.getConfig().getString("showAvatar") == null) ? false : Boolean.parseBoolean(ContentLookup.coursesModule.getConfig().getString("showAvatar"));
   }
   
   /**
    * Get the visible tabs and configure them
    */
   private void updateVisibleTabs() {
	   
	   // Tabs are checked in the order announcements, assignments, discussions, grades, roster,
	   // and the first visible one becomes selectedIndex while it is still -1. For example, with
	   // only grades and roster enabled the default is 1; with announcements enabled a fresh
	   // screen always starts on 2.
	   ConfigNode config = ContentLookup.coursesModule.getConfig();
	   
	   if (parseBoolean(config.getString("announcementsvisible"), false)) {
		   
		   hasAnnouncements = true;
		   LinearLayout announcementsContainer = (LinearLayout)findViewById(R.id.announcements_container_id);
		   // Each visible header gets a spoken description that joins the tab name and the open
		   // string with '?', and gets this activity as its click listener; hidden headers get
		   // neither.
		   announcementsContainer.setContentDescription(getString(R.string.announcements) + "?" + getString(R.string.talkback_global_open_string));
		   announcementsContainer.setOnClickListener(this);
		   
		   if (selectedIndex < 0)
			   selectedIndex = 2;
	   }
	   
	   if (parseBoolean(config.getString("assignmentsvisible"), false)) {
		   
		   hasAssignments = true;
		   LinearLayout assignmentContainer = (LinearLayout)findViewById(R.id.assignments_container_id);
		   assignmentContainer.setContentDescription(getString(R.string.assignments) + "?" + getString(R.string.talkback_global_open_string));
		   assignmentContainer.setOnClickListener(this);
		   
		   if (selectedIndex < 0)
			   selectedIndex = 3;
		   
	   }
			   
	   
	   if (parseBoolean(config.getString("discussionsvisible"), false)) {
		   
		   hasDiscussions = true;
		   LinearLayout discussionContainer = (LinearLayout)findViewById(R.id.discussions_container_id);
		   discussionContainer.setContentDescription(getString(R.string.discussions) + "?" + getString(R.string.talkback_global_open_string));
		   discussionContainer.setOnClickListener(this);
		   
		   if (selectedIndex < 0)
			   selectedIndex = 4;
	   }
	   
	   	   
	   if (parseBoolean(config.getString("gradesvisible"), false)) {
		   
		   hasGrades = true;
		   LinearLayout gradesContainer = (LinearLayout)findViewById(R.id.grades_container_id);
		   gradesContainer.setContentDescription(getString(R.string.grades) + "?" + getString(R.string.talkback_global_open_string));
		   gradesContainer.setOnClickListener(this);
		   
		   if (selectedIndex < 0)
			   selectedIndex = 1;
		   
	   }
	   
	   if (parseBoolean(config.getString("rostervisible"), false)) {
		   
		   hasRoster = true;
		   LinearLayout rosterContainer = (LinearLayout)findViewById(R.id.roaster_container_id);
		   rosterContainer.setContentDescription(getString(R.string.roster) + "?" + getString(R.string.talkback_global_open_string));
		   rosterContainer.setOnClickListener(this);
		   
		   if (selectedIndex < 0)
			   selectedIndex = 0;
		   
	   }
	   
	   if (parseBoolean(config.getString("showDefaultGradeValue"), false)) {
		   showDefaultGrade = true;
	   }
	   
	   // This local count shadows the tabCount field; it starts at five and loses one for each
	   // hidden tab.
	   int tabCount = 5;
	   // do we have all tabs visible? - adjust the weight on this screen
	   LinearLayout.LayoutParams zerowidth = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
	   
	   if (!hasRoster)
		   tabCount--;
	   if (!hasGrades)
		   tabCount--;
	   if (!hasAnnouncements)
		   tabCount--;
	   if (!hasAssignments)
		   tabCount--;
	   if (!hasDiscussions)
		   tabCount--;
	   
	   // When all five tabs are visible, the layout's own params are kept unchanged.
	   if (tabCount < 5) {
		   
		   float weight1 = 0f;
		   float weight2 = 0f;
		   
		   // The weights keep the visible headers close to a total of five. One tab gets 5; two
		   // tabs get 2 x 2.5 = 5; three get 3 x 1.66 = 4.98; four with announcements get 1.40 + 3
		   // x 1.20 = 5.0; four without get 4 x 1.25 = 5.0. With no tab visible the default case
		   // applies, but every header is then zero width anyway.
		   switch(tabCount) {
		   
		      case 1 : 
		    	  			weight1 = 5f;
		    	  			weight2 = 5f;
		    	  			break;
		   
		      case 2 : 
		    	  			weight1 = 2.50f;
		    	  			weight2 = 2.50f;
		    	  			break;
		   
		      case 3 : 
		    	  			weight1 = 1.66f;
		    	  			weight2 = 1.66f;
		    	  			break;
		   
		      case 4 : 
		    	  			if (hasAnnouncements) {
		    	  				weight1 = 1.40f;
		    	  				weight2 = 1.20f;
		    	  			} else {
		    	  				weight1 = 1.25f;
		    	  				weight2 = 1.25f;
		    	  			}
		    	  			
		    	  			break;
		   
		      default :
		    	  			weight1 = 1.0f;
		    	  			weight2 = 1.0f;
		    	  			break;
		   }
		   
		   
		   // Announcements is the only header given the wide weight; the others share the narrow
		   // one, and the two differ only in the four-tab case.
		   LinearLayout.LayoutParams narrow = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, weight2);   
		   LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
		   
		   if (!hasRoster) 
			   findViewById(R.id.roaster_container_id).setLayoutParams(zerowidth);
		   else
			   findViewById(R.id.roaster_container_id).setLayoutParams(narrow);
		   
		   if (!hasGrades)
 			   findViewById(R.id.grades_container_id).setLayoutParams(zerowidth);
 		   else
 			   findViewById(R.id.grades_container_id).setLayoutParams(narrow);
		   
		   if (!hasAnnouncements)
 			   findViewById(R.id.announcements_container_id).setLayoutParams(zerowidth);
 		   else
 			   findViewById(R.id.announcements_container_id).setLayoutParams(wide);
		   
		   if (!hasAssignments)
 			   findViewById(R.id.assignments_container_id).setLayoutParams(zerowidth);
 		   else
 			   findViewById(R.id.assignments_container_id).setLayoutParams(narrow);
		   
		   if (!hasDiscussions)
 			   findViewById(R.id.discussions_container_id).setLayoutParams(zerowidth);
 		   else
 			   findViewById(R.id.discussions_container_id).setLayoutParams(narrow);
	   }
	   // This runs even when no tab is visible; selectedIndex is then -1 and no header is
	   // highlighted.
	   applyTabSelection(selectedIndex);
   }
   
   
	/**
	 * Clears the preference stored under IntentExtras.authPassword, then passes this screen's
	 * launching intent on. In a sidebar layout with a sidebar activity, that activity's
	 * onTrackDestroyed gets the intent's track extra; otherwise the intent goes into
	 * HomeScreen.pendingIntent and this screen finishes. Only syncIfNeeded calls it, and
	 * exceptions are printed.
	 */
	private void openCourseFromIntent() {
		try {
			
			AppState.setPreference(this, IntentExtras.authPassword, (String) null);
			
			if (isSidebarLayout() && AppState.sideBarActivity != null) {
				
				AppState.sideBarActivity.onTrackDestroyed(getIntent().getStringExtra("track"));
				
			} else {
				HomeScreen.pendingIntent = getIntent();
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
   
   private void updateAnnouncementsCount () {
	   
	   // Unlike the other badge updaters, this one keys on the course id and uses the section id
	   // only when the course id is blank. It counts new items among announcements already held in
	   // AppState.announcementCache, so a course with nothing cached counts zero.
	   if (courseInfo == null || !hasAnnouncements)
		   return;
	   
	   int count = 0;
	   String courseId = courseInfo.getCourseId();
	   
	   if (HttpUtil.isBlank(courseId))
		   courseId = courseInfo.getSectionId();
	   
	   if (AppState.announcementCache.containsKey(courseId)) {
		   
		   FeedEntry[] feeds = (FeedEntry[])AppState.announcementCache.get(courseId);
		   
		   if (feeds != null) {
			   count = CoursesAnnouncementsScreen.countNewAnnouncements(this, feeds);
		   }
	   }
	   
	   // Only the badge background and shadow change, and the text is not set. A count of zero
	   // clears the background; any other count draws count_shape tinted with the badge colour,
	   // and SRC_IN keeps the shape's alpha while replacing its colour.
	   TextView module = (TextView) findViewById(R.id.announcements_count);
	   
	   if (module != null) {
		   					   
		   if (count == 0) {
			   	   module.setBackgroundDrawable(null);
			   	   module.setBackgroundColor(Color.TRANSPARENT);
			   	   
		   } else {
   			   
			   Drawable countDrawable = getResources().getDrawable(R.drawable.count_shape);
			   countDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(this), PorterDuff.Mode.SRC_IN);
			   module.setBackgroundDrawable(countDrawable);
			   module.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getModuleIconShadowColor(this));
		   }
	   }
 }
   
 private void updateGradesCount () {
	 
	 // Uses the same badge logic as the announcements updater, but the count comes from
	 // CampusLifeBadges and is keyed by section id.
	 if (courseInfo == null || !hasGrades)
		 return;
	 
	 int count = CampusLifeBadges.countNewGrades(courseInfo.getSectionId(), this);
	 
	 TextView module = (TextView) findViewById(R.id.grades_count);
	   
	 if (module != null) {
		   					   
		   if (count == 0 ) {
			   	   module.setBackgroundDrawable(null);
			   	   module.setBackgroundColor(Color.TRANSPARENT);
			   	   
		   } else {
   			   
			   Drawable countDrawable = getResources().getDrawable(R.drawable.count_shape);
			   countDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(this), PorterDuff.Mode.SRC_IN);
			   module.setBackgroundDrawable(countDrawable);
			   module.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getModuleIconShadowColor(this));
		   }
	   }
 }
   
 private void updateAssignmentsCount () {
	   
	   // Uses the same badge logic, with the count of new assignments for the section from
	   // CampusLifeBadges.
	   if (courseInfo == null || !hasAssignments)
		   return;
	   
	   int count = CampusLifeBadges.countNewAssignments(courseInfo.getSectionId(), this);
	   
	   TextView module = (TextView) findViewById(R.id.assignments_count);
	   
	   if (module != null) {
		   					   
		   if (count == 0) {
			   	   module.setBackgroundDrawable(null);
			   	   module.setBackgroundColor(Color.TRANSPARENT);
			   	   
		   } else {
   			   
			   Drawable countDrawable = getResources().getDrawable(R.drawable.count_shape);
			   countDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(this), PorterDuff.Mode.SRC_IN);
			   module.setBackgroundDrawable(countDrawable);
			   module.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getModuleIconShadowColor(this));
		   }
	   }
  }
 
 private void updateDiscussionsCount () {
	   
	   // Uses the same badge logic, with the count of new discussions for the section from
	   // CampusLifeBadges.
	   if (courseInfo == null || !hasDiscussions)
		   return;
	   
	   int count = CampusLifeBadges.countNewDiscussions(courseInfo.getSectionId(), this);
	   
	   TextView module = (TextView) findViewById(R.id.discussions_count);
	   
	   if (module != null) {
		   					   
		   if (count == 0) {
			   	   module.setBackgroundDrawable(null);
			   	   module.setBackgroundColor(Color.TRANSPARENT);
			   	   
		   } else {
   			   
			   Drawable countDrawable = getResources().getDrawable(R.drawable.count_shape);
			   countDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(this), PorterDuff.Mode.SRC_IN);
			   module.setBackgroundDrawable(countDrawable);
			   module.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getModuleIconShadowColor(this));
		   }
	   }
 }
 
   /**
    * Opens the tab named by the pageName extra, matched case-insensitively against entries of
    * IntentExtras.typeAbbreviations, but only if that tab is visible. Roster has no match here.
    * pageName is cleared even when nothing matched, so a later call does not jump again.
    */
   @Override
   public void onHeaderInit ()
   {
	   try {
		   
		   if (!HttpUtil.isBlank(pageName)) {
			   
			   // The entry-to-tab mapping is fixed: entry 9 opens grades, 1 announcements, 2
			   // assignments, and 4 or 5 discussions. Each branch moves the pager without
			   // animation when it exists and highlights the header either way.
			   if (hasGrades && pageName.equalsIgnoreCase(IntentExtras.typeAbbreviations[9])) {
				   if (viewPager != null)
					   viewPager.setCurrentItem(1, false);
				   
				   applyTabSelection(1);
				   selectedIndex = 1;
				   
				   Tracker.getInstance().track(Tracker.COURSES_GRADES);
			   } else if (hasAnnouncements && pageName.equalsIgnoreCase(IntentExtras.typeAbbreviations[1])){
				   if (viewPager != null)
					   viewPager.setCurrentItem(2, false);
				   applyTabSelection(2);
				   selectedIndex = 2;
				   
				   Tracker.getInstance().track(Tracker.COURSES_ANNOUNCEMENT);
			   } else if (hasAssignments && pageName.equalsIgnoreCase(IntentExtras.typeAbbreviations[2])){
				   if (viewPager != null)
					   viewPager.setCurrentItem(3, false);
				   applyTabSelection(3);
				   selectedIndex = 3;
				   
				   Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT);
			   } else if (hasDiscussions && (pageName.equalsIgnoreCase(IntentExtras.typeAbbreviations[4]) || pageName.equalsIgnoreCase(IntentExtras.typeAbbreviations[5]))) {
				   if (viewPager != null)
					   viewPager.setCurrentItem(4, false);
				   applyTabSelection(4);
				   selectedIndex = 4;
				   
				   Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
			   }
			   
			   // make sure you clear this out
			   pageName = null;
		   }
		   
	} catch (Exception ex) {
		ex.printStackTrace();
	 }
   }
   
	/**
	 * Reloads the pager page whose title matches both title and one of the five tab names,
	 * ignoring case. It builds the page's URL and passes it, with the section id, to that page's
	 * fragment, which must implement LoginCallback. Roster URLs use the section id and no term;
	 * the others use the course id and a termcode query. For course id C1 and term T1, the title
	 * Grades gives baseUrl + "/C1/grades?termcode=T1". The loop stops at the first match, and no
	 * match or no adapter does nothing.
	 */
	public void search(String title) {
		
		try {
			if (pagerAdapter == null)
				return;
			
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
			
				String tabTitle = pagerAdapter.getPageTitle(i).toString();
				String targetUrl = null;
				
				if (tabTitle.equalsIgnoreCase(getString(R.string.roster)) && tabTitle.equalsIgnoreCase(title)) {
					
					targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getSectionId()) + "/roster";
					LoginCallback loginCallback = (LoginCallback) pagerAdapter.getItem(i);
					loginCallback.onLogin (targetUrl, courseInfo.getSectionId(), true, true);
					break;
					
				} else if (tabTitle.equalsIgnoreCase(getString(R.string.grades)) && tabTitle.equalsIgnoreCase(title)) {
					
					targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getCourseId()) + "/grades?termcode=" + HttpUtil.urlEncode(courseInfo.getTermCode());
					LoginCallback loginCallback = (LoginCallback) pagerAdapter.getItem(i);
					loginCallback.onLogin (targetUrl, courseInfo.getSectionId(), true, true);
					break;
					
				} else if (tabTitle.equalsIgnoreCase(getString(R.string.announcements)) && tabTitle.equalsIgnoreCase(title)) {
					
					targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getCourseId()) + "/announcements?termcode=" + HttpUtil.urlEncode(courseInfo.getTermCode());
					LoginCallback loginCallback = (LoginCallback) pagerAdapter.getItem(i);
					loginCallback.onLogin (targetUrl, courseInfo.getSectionId(), true, true);
					break;
					
				} else if (tabTitle.equalsIgnoreCase(getString(R.string.assignments)) && tabTitle.equalsIgnoreCase(title)) {
					
					targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getCourseId()) + "/assignments?termcode=" + HttpUtil.urlEncode(courseInfo.getTermCode());
					LoginCallback loginCallback = (LoginCallback) pagerAdapter.getItem(i);
					loginCallback.onLogin (targetUrl, courseInfo.getSectionId(), true, true);
					break;
					
				} else if (tabTitle.equalsIgnoreCase(getString(R.string.discussions)) && tabTitle.equalsIgnoreCase(title)) {
					
					String endPoint = AppState.discussionsV2 ? "discussions2" : "discussions";
					targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getCourseId()) + "/" + endPoint + "?termcode=" + HttpUtil.urlEncode(courseInfo.getTermCode());
					LoginCallback loginCallback = (LoginCallback) pagerAdapter.getItem(i);
					loginCallback.onLogin (targetUrl, courseInfo.getSectionId(), true, true);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
   
	@Override
	public void loadImage(String url, ImageView imageView) {
		imageLoader.loadImage(url, imageView);
	}
   
	/**
	 * Of the TaskListener callbacks only onWarning acts; progress, error, completion and success
	 * reports are ignored.
	 */
	@Override
	public void onProgressChanged(int status) {}

	@Override
	public void onError(Object results, int callerId) {}

	@Override
	public void onCompleted(boolean busy) {}

	@Override
	public void onSuccess(Object results, int callerId) {}

	@Override
	public void onWarning(Object results, int callerId) {
		
		try {
			
			// This test stands apart from the chain below, which callerId 4 cannot match.
			if (callerId == 4) { // discussions
			    
				// results serves only as a non-null check here. V2 discussions open the threaded
				// screen on the discussions2 URL; otherwise the selected feed entry is shown as an
				// announcement detail, the same way callerId 2 does.
				if (AppState.discussionsV2 && results != null) {
						
						String targetUrl = baseUrl + "/" + HttpUtil.urlEncode(courseInfo.getCourseId()) + "/discussions2?termcode=" + HttpUtil.urlEncode(courseInfo.getTermCode());
						
				    	Intent intent = new Intent(this, ThreadDiscussionScreen.class);
				        intent.putExtra (IntentExtras.parentTitle, getString(R.string.back));
				        intent.putExtra (IntentExtras.screenTitle, getString(R.string.empty_msg));
				        intent.putExtra (IntentExtras.sectionId, courseInfo.getSectionId()); 
				        intent.putExtra (IntentExtras.contentUrl, targetUrl);
				        
				        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target screen
				        // and closes the screens above it, instead of stacking another copy.
				        intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(intent);
				        selectedIndex = 4;
				        
				        
				        Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
				} else if (AppState.selectedFeed != null) {
					    	
				    	// The list is emptied first so that it holds exactly the one chosen entry.
				    	AppState.selectedAnnouncements.clear();
				    	AppState.selectedAnnouncements.add(AppState.selectedFeed);
				    	
				    	Intent intent = new Intent(this, CourseAnnouncementDetailScreen.class);
				        intent.putExtra (IntentExtras.parentTitle, getString(R.string.back));
				        intent.putExtra (IntentExtras.screenTitle, getString(R.string.empty_msg));
				        intent.putExtra (IntentExtras.detailFlag, false);
				        intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtra("viaScreen", "Courses");
				        startActivity(intent);
				        selectedIndex = 4;
				        
				        Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
				}
			}

			// roster contact details
			if (callerId == 0 && AppState.selectedContact != null) {
				
				String title = getString(R.string.contact_detail);
				// The title reads faculty only when isFaculty is "true" in any case; a blank or
				// any other value gives student. The intent carries no contact; the detail screen
				// has only what AppState.selectedContact already holds.
				String faculty = AppState.selectedContact.getString("isFaculty");
				String modeTitle = (!HttpUtil.isBlank(faculty) && "true".equalsIgnoreCase(faculty)) ? getString(R.string.faculty_string) : getString(R.string.student_string);
				
				Intent intent = new Intent(this, DirectoryDetailScreen.class);
				intent.putExtra(IntentExtras.screenTitle, modeTitle);
				
				// The avatar placeholder is passed only when the config shows avatars.
				if (isAvatarShown())
					intent.putExtra(IntentExtras.placeholderImage, R.drawable.avatar);
				
				intent.putExtra(IntentExtras.detailType, IntentExtras.rosterDetailType);
				intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				selectedIndex = 0;
				
				Tracker.getInstance().track("Courses Roster Detail");
				
		     } else if (callerId == 3 && AppState.selectedAssignment != null) {
		    	 
		    	// The one selected assignment becomes a one-element AppState.assignments array, so
		    	// item index 0 points at it.
		    	ArrayList source = new ArrayList();
		    	source.add(AppState.selectedAssignment);
		    	AppState.assignments = (Assignment[])source.toArray(new Assignment[0]);
		           
		    	
		    	Intent intent = new Intent(this, CoursesAssignmentsDetailScreen.class);
		    	intent.putExtra(IntentExtras.itemIndex, 0);
		       	intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       	
		      	startActivity(intent);
		      	selectedIndex = 3;
		      	
		      	Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
		      
		      // announcement details
		      } else if (callerId == 2 && AppState.selectedFeed != null) {  
		    	
			    	  AppState.selectedAnnouncements.clear();
			    	  AppState.selectedAnnouncements.add(AppState.selectedFeed);
			          
		           	  Intent intent = new Intent(this, CourseAnnouncementDetailScreen.class);
		           	  intent.putExtra (IntentExtras.parentTitle, getString(R.string.back));
		           	  intent.putExtra (IntentExtras.screenTitle, getString(R.string.empty_msg));
		           	  intent.putExtra (IntentExtras.detailFlag, false); 
		           	  intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           	 intent.putExtra("viaScreen", "Courses");
		           	  startActivity(intent);
		           	  selectedIndex = 2;
		           	  
		           	  Tracker.getInstance().track("Courses Announcements Details");
		           	
		      }
		   } catch (Exception ex) {
			   	ex.printStackTrace();
		   }
	}
	
	@Override
	public void onCancelled() {
		
		if (hasGrades)
			updateGradesCount();
		
		if (hasAnnouncements)
			updateAnnouncementsCount();
		
		if (hasAssignments)
			updateAssignmentsCount();
		
		if (hasDiscussions)
			updateDiscussionsCount();

		if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) || CoursesScreen.isMapAvailable()) {
			if (!AppState.buildingsByTerm.isEmpty()) {
	 			mapsButton.setOnClickListener(this);
	 			mapsButton.setVisibility(View.VISIBLE);
	 		}
		}

	}

   @Override
   public void syncIfNeeded () {
      openCourseFromIntent();
   }
   
   @Override
   public void onClick(View clickedView) {
	   
	   switch (clickedView.getId()) {
	   
	      case R.id.roaster_container_id : 
	    	  if (viewPager != null)
	    		  viewPager.setCurrentItem(0, false);
			  applyTabSelection(0);
			  
			  Tracker.getInstance().track(Tracker.COURSES_ROSTER);
	    	  break;
	      
	      case R.id.grades_container_id : 
	    	  if (viewPager != null) {
	    		  
	    		  // Before grades are shown, the page-1 fragment marks all grades notified; the
	    		  // cast relies on the adapter placing a GradesFragment at that index.
	    		  GradesFragment gradesFragment = (GradesFragment)pagerAdapter.getItem(1);
	    		  
	    		  if (gradesFragment != null) {
	        		  gradesFragment.markAllNotified();
	        		  
	    		  }
	    		  viewPager.setCurrentItem(1, false);
	    	  }
			  applyTabSelection(1);
			  
			  Tracker.getInstance().track(Tracker.COURSES_GRADES);
			  
	    	  break;
	      
	      case R.id.announcements_container_id : 
	    	  
	    	  if (viewPager != null)
	    		  viewPager.setCurrentItem(2, false);
			  applyTabSelection(2);
			  
			  Tracker.getInstance().track(Tracker.COURSES_ANNOUNCEMENT);
	    	  break;
	      
	      case R.id.assignments_container_id : 
	    	  
	    	  if (viewPager != null)
	    		  viewPager.setCurrentItem(3, false);
			  applyTabSelection(3);
			  
			  Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT);
	    	  break;
	      
	      case R.id.discussions_container_id : 
	    	  
	    	  if (viewPager != null) {
	    		  
	    		  // Page 4 may hold either discussions fragment type. The plain one caches its
	    		  // discussions, the threaded one marks all notified, and any other type is just
	    		  // shown.
	    		  Fragment discussionFragment = pagerAdapter.getItem(4);
	    		  
	    		  if (discussionFragment != null) {
	    			  if (discussionFragment instanceof DiscussionsFragment) {
        		  
	    				  ((DiscussionsFragment)discussionFragment).cacheDiscussions();
	    			  } else if (discussionFragment instanceof ThreadedDiscussionsFragment)
	    				  ((ThreadedDiscussionsFragment)discussionFragment).markAllNotified();
	    		  }
	    		  
	    		  viewPager.setCurrentItem(4, false);
	    	  }
			  
	    	  applyTabSelection(4);
			  Tracker.getInstance().track(Tracker.COURSES_DISCUSSIONS);
	    	  break;
	      
	     case R.id.header_button_left_id : 
	     case R.id.action_header_navigation_id :
	    	 
	    	  finish();
		      	  
	    	  break;
	      
	    // Refresh reloads the current page by passing its title to search; a blank title does
	    // nothing.
	    case R.id.header_refresh_view_id : 
	    	
	    	   if (viewPager != null) {
		    	  String itemTitle = pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString();
		    	  if (!HttpUtil.isBlank(itemTitle)) {
		    		  search (itemTitle);
		    	  }
	    	   }
	    	  break;
	    	  
	    case R.id.header_optional_view_id : 
    	
	    	   // The new-post screen is opened whatever tab is showing, and tab 4 is recorded.
	    	   Intent intent = new Intent(this, PostThreadDiscussionDetailScreen.class);
	    	   intent.putExtra (IntentExtras.screenTitle, getString(R.string.new_threaded_discussion_forum));
	    	   intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       startActivity(intent);
		       selectedIndex = 4;
		       Tracker.getInstance().track("New Post Thread Discussion");
    	  break;
    	  
	    case R.id.header_maps_gps_button_id : 
	    	
	    	 // intent was declared in the previous case; switch cases share one scope, so this
	    	 // case assigns it before use.
	    	 intent = new Intent(this, CoursesMapScreen.class);
	    	 intent.putExtra (IntentExtras.screenTitle, getString(R.string.courses_map_label));
	    	 
	    	 // courseInfo must be set here; the term and section extras are added only when they
	    	 // are non-blank.
	    	 String term = courseInfo.getTermCode();
	    	 
	    	 if (!HttpUtil.isBlank(term))
	    		 intent.putExtra(IntentExtras.mapTermCode, term);
	    	 
	    	 String secId = courseInfo.getSectionId();
	    	 
	    	 if (!HttpUtil.isBlank(secId))
	    		 intent.putExtra(IntentExtras.mapSectionId, secId);
	    	 
	    	 intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       
			 startActivity(intent);
			 
			 // The current page is remembered so the same tab is highlighted again on resume.
			 selectedIndex = viewPager.getCurrentItem();
			 
			 Tracker.getInstance().track(Tracker.COURSES_MAP_VIEW);	
	    	
	    	  break;
	      
	      case R.id.list_text_id : // displays the roster details
	    	  
	    	  // The tag must be a RosterEntry. directoryModule.getConfig() runs before the user name
	    	  // check, so it runs even when the toast is shown.
	    	  RosterEntry rosterEntry = (RosterEntry) clickedView.getTag();
	          String userName = rosterEntry.getUserName();
	          
	          ContentLookup.directoryModule.getConfig();
	          
	          if (!HttpUtil.isBlank(userName)) {
	        	  
		           // A DirectoryEntry is built from the roster row, with blank names replaced by
		           // empty strings and the user name as id. FullName always puts a space between
		           // the two parts, so a blank first name and last name L give " L". The entry
		           // goes to AppState.selectedContact, not into the intent.
		           Hashtable hash = new Hashtable();
		           
		           String firstName = rosterEntry.getFirstName();
		           String lastName = rosterEntry.getLastName();
		           
		           hash.put ("LastName", HttpUtil.isBlank(lastName) ? "" : lastName);
		           hash.put ("FirstName", HttpUtil.isBlank(firstName) ? "" : firstName);
		           hash.put ("FullName", (HttpUtil.isBlank(firstName) ? "" : firstName) + " " + (HttpUtil.isBlank(lastName) ? "" : lastName));
		           hash.put ("id", rosterEntry.getUserName());
		           
		           DirectoryEntry contactEntry = new DirectoryEntry(hash);
		           AppState.selectedContact = contactEntry;
		           

		           Intent dIntent = new Intent(this, DirectoryDetailScreen.class);
		           dIntent.putExtra(IntentExtras.screenTitle, getString(R.string.contact_detail));
		           dIntent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           startActivity(dIntent);
		           
		           Tracker.getInstance().track("Courses Roster Detail");
	          
	          } else {
	        	  Toast.makeText(this, getString(R.string.no_username_found_msg), Toast.LENGTH_SHORT).show();
	          }
	          
	    	  break;
	    	  
	    	  
	    case R.id.list_item_id:
	    	  	
	    		// handle display of assignments
	    		Object tag = clickedView.getTag();
	    		
	    		// Assignment rows carry the whole list, and the row's R.id.INDEX tag picks the
	    		// item, falling back to 0 when it is absent. Feed rows open the news detail titled
	    		// Discussions, and rows with any other tag do nothing.
	    		if (tag instanceof AssignmentList) {
	
		      		AssignmentList assignment = (AssignmentList) tag;		      		
		      		AppState.assignments = assignment.getAssignments();
		      		
		      		Intent assignmentIntent = new Intent(this, CoursesAssignmentsDetailScreen.class);
		      		Integer index = (Integer) clickedView.getTag(R.id.INDEX);
		      		
		      		assignmentIntent.putExtra(IntentExtras.itemIndex, index == null ? 0 : index.intValue());
		      		assignmentIntent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    	
		      		startActivity(assignmentIntent);
		      		
		      		Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
	    	      
	    		} else if (tag instanceof FeedEntry) {
	    			
	    	    	AppState.selectedFeed = (FeedEntry)clickedView.getTag();
	    		    		
		      		Intent announcementIntent = new Intent(this, NewsDetailScreen.class);
		      		
		      		if (isAvatarShown())
		      			announcementIntent.putExtra(IntentExtras.placeholderImage, R.drawable.avatar);
		      		
		      		announcementIntent.putExtra (IntentExtras.parentTitle, getString(R.string.back));
		      		announcementIntent.putExtra (IntentExtras.screenTitle, getString(R.string.discussions));
		      		announcementIntent.putExtra (IntentExtras.detailFlag, false);
		      		announcementIntent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		      		startActivity(announcementIntent);		
		      		Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
	    		}
	    	 
		      break;
	   }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
	   // Builds the screen from AppState.currentCourse. With no current course it finishes at
	   // once, and Android then goes to onDestroy without onResume, which is why onDestroy checks
	   // imageLoader for null. Otherwise the order matters: replyDisabled is read before
	   // updateVisibleTabs, the new-post button is looked up afterwards, and onHeaderInit runs
	   // only once the tab flags exist, so pageName can jump only to a visible tab.
	   super.onCreate(savedInstanceState);
	   
	   NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	   // Cancels any notification posted with the id R.id.notifications.
	   notificationManager.cancel(R.id.notifications);
	   
	   // requestWindowFeature must come before setContentView, or Android throws.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   
	   setContentView(R.layout.screen_courses_detail);
	   
	   courseInfo = AppState.currentCourse;
	   
	   if (courseInfo == null)
		   finish();
	   else {
		   if (accessibilityEnabled)
			   delaySeconds = 4;
         //Courses cache
         ImageCache imageCache = new ImageCache(this, "thumbs");
         imageCache.configure(this, 0.25f);
         
         // selectedIndex is static, so resetting it lets updateVisibleTabs pick the first visible
         // tab for this course instead of the previous screen's tab.
         selectedIndex = -1;
         
         imageLoader = new ImageLoader(this, 100, 80);
         imageLoader.setPlaceholder(R.drawable.avatar);
         imageLoader.setImageFadeIn(false);
         
         imageLoader.addImageCache(this, imageCache);
        
         String itemTitle = getIntent().getStringExtra(IntentExtras.screenTitle);
         String parentTitle = getIntent().getStringExtra(IntentExtras.parentTitle);
         if (parentTitle == null)
        	 parentTitle = getString(R.string.courses);
         
         pageName = null;
         refreshRequested = getIntent().getBooleanExtra(IntentExtras.refreshRequested, false);   
         
         
         // optional tab to open on start
         pageName = getIntent().getStringExtra(IntentExtras.pageName);
         
         setHeaderWithActions(itemTitle, parentTitle, this);
		   setHeaderButtons(false, true, false);
	
 		   baseUrl = ContentLookup.coursesModule.getConfig().getString("url"); 		   
 		   
 		   // Reset because the field is static; updateVisibleTabs sets it again from config.
 		   showDefaultGrade = false;
 		   
 		   //Some courses can be private
 		  if (AppState.coursesConfig != null) {
 			  
 	           String priv = AppState.coursesConfig.getString("private");
 	           
 	          if (!HttpUtil.isBlank(priv))
 	             isPrivate = "true".equals(priv);
 		  }
	      
	      pagerAdapter = new CoursesDetailPagerAdapter(this, getSupportFragmentManager());
	      
	      viewPager = (EnablePagingViewPager)findViewById(R.id.pager);
	      // With swiping disabled, only header taps and calls in code change pages. The offscreen
	      // limit of 5 keeps every page's fragment created rather than destroyed when it is off
	      // screen.
	      viewPager.setPagingEnabled(false);
	      viewPager.setOffscreenPageLimit(5);
	      viewPager.setAdapter(pagerAdapter);
	      
	      
	      // Read before updateVisibleTabs because applyTabSelection checks it when deciding on the
	      // new-post button.
	      replyDisabled = parseBoolean(ContentLookup.coursesModule.getConfig().getString("postReplyDiscussionsDisabled"), false);
		  
	      updateVisibleTabs();
		  
	      int selectedIconColor = ThemeColors.getSecondaryActionBarOverflowColor(this);
		  // Both header icons are tinted with the overflow colour, multiplied with nothing added.
		  LightingColorFilter selectedIconFilter = new LightingColorFilter(selectedIconColor, 0x00);
		      
		  
		  newPostButton = (ImageView) findViewById(R.id.header_optional_view_id);
		  Drawable newPostDrawable = getResources().getDrawable(R.drawable.ic_action_new);
		  newPostDrawable.setColorFilter(selectedIconFilter);
		  newPostButton.setImageDrawable(newPostDrawable);
		  // Hidden until applyTabSelection shows it on the discussions tab.
		  newPostButton.setVisibility(View.GONE);
	   	  newPostButton.setOnClickListener(this);
		  
		  mapsButton = (ImageView)findViewById(R.id.header_maps_gps_button_id);
		  
		  Drawable mapsDrawable = getResources().getDrawable(R.drawable.ic_action_map);
		  mapsDrawable.setColorFilter(selectedIconFilter);
		  mapsButton.setImageDrawable(mapsDrawable);
		  
		  // The map button appears only when a maps module exists or CoursesScreen reports maps,
		  // and building data per term is already loaded. Otherwise LinkBuildingsTask is started,
		  // and onCancelled repeats the same check. Without either condition the button keeps its
		  // layout visibility and gets no listener.
		  if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) || CoursesScreen.isMapAvailable()) {

			  if (!AppState.buildingsByTerm.isEmpty()) {

			  	mapsButton.setOnClickListener(this);
			  	mapsButton.setVisibility(View.VISIBLE); 
			  	mapsButton.setContentDescription(getString(R.string.talkback_map_button_string));
			  } else {

			  	new LinkBuildingsTask(this, false).execute();
			  }
		  }
	      
	      if (viewPager != null) {
	    	  
	    	  // onHeaderInit may move the pager and change selectedIndex for pageName; either way
	    	  // the pager then shows selectedIndex.
	    	  if (!HttpUtil.isBlank(pageName)) {
	    		  onHeaderInit();
	    	  }
	    	  viewPager.setCurrentItem(selectedIndex, false);
	      }
	   }
   }

   @Override
	public void onDestroy() {
	   
	   // Closes the image cache before teardown; imageLoader is null when onCreate finished early.
	   if (imageLoader != null)
		   imageLoader.closeCache();
	   
	   super.onDestroy();
	}

   /**
    * Does nothing; list rows are handled by onClick through their tags.
    */
   @Override
   public void onItemClick(AdapterView adapterView, View clickedView, int position, long id) {
   }
   
   @Override
   public void onPause() {
	   
	   // Pauses image loading while the screen is hidden; onResume unpauses it.
	   if (imageLoader != null)
      	  imageLoader.setPaused(true);
	   
	   super.onPause();
   }

   @Override
   public void onResume() {
	   super.onResume();
	   
	   // determine if the user is an instructor of the current course
	   isInstructor = false;
	   
	   if (courseInfo != null) {
		   
		   // IsInstructor counts only when it is "true" in any case after trimming; no course, or
		   // a blank value, leaves the flag false.
		   String instructor = courseInfo.getString("IsInstructor");
		   
		   if (!HttpUtil.isBlank(instructor) && "true".equalsIgnoreCase(instructor.trim()))
			   isInstructor = true;
	   }
	   
	   // Re-running updateVisibleTabs highlights selectedIndex again, which a detail launch may
	   // have set, and refreshes the badges after a return from other screens.
	   updateVisibleTabs();
	   
	   if (imageLoader != null)
	      imageLoader.setPaused(false);
   }
}
