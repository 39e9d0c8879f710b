package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletActionNotificationScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletAdmissionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDashboardScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletDirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletMapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletRssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletVideosNewsScreen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DeviceUtils class - capable of recognizing what device the app is using and make
 * appropriate actions according to the identify of the app being used provided as
 * well as maintaining the number of active tracks.
 */

public class DeviceUtils {

	private static final Map screenClassMap;
	
	/*
	 *  Maps the phone screen names to the tablet specific
	 *  screen classes that replace them
	 */
	static {
		Map m = new HashMap();
		m.put("ui.CoursesScreen", TabletCoursesScreen.class);
		m.put("ui.NewsScreen", TabletNewsScreen.class);
		m.put("ui.SportsNewsScreen", TabletSportsNewsScreen.class);
		m.put("ui.VideosNewsScreen", TabletVideosNewsScreen.class);
		m.put("ui.ImportantNosScreen", TabletImportantNosScreen.class);
		m.put("ui.MapsScreen", TabletMapsScreen.class);
		m.put("ui.DirectoryScreen", TabletDirectoryScreen.class);
		m.put("ui.DiningHallScreen", TabletDiningHallScreen.class);
		m.put("ui.AdmissionsScreen", TabletAdmissionsScreen.class);
		m.put("ui.RssFeedScreen", TabletRssFeedScreen.class);
		m.put("ui.EnrollmentScreen", TabletEnrollmentScreen.class);
		m.put("ui.DashboardScreen", TabletDashboardScreen.class);
		m.put("ui.NotificationsScreen", TabletActionNotificationScreen.class);
		screenClassMap = Collections.unmodifiableMap(m);
	}
	
	private static final String[] screenNames = 
	{
		"NotificationDetailScreen",
		"CourseAnnouncementDetailScreen",
		"ImportantNoDetailScreen",
		"LoginScreen",
		"CoursesAssignmentsDetailScreen",
		"InfoScreen",
		"SettingsScreen",
		"NewsDetailScreen",
		"DirectoryDetailScreen",
		"ModuleManagementScreen",
		"ModuleManagementDetailScreen",
		"BuildingDetailScreen",
		"EventDetailScreen",
		"CampusScreen",
		"RssFeedDetailScreen",
		"AdmissionsTeamDetailScreen",
		"CoursesAnnouncementsScreen",
		"TabletNewsWebScreen",
		"TabletVideosWebScreen",
		"DefaultHomeModuleManagementScreen",
		"EnrollmentSearchScreen",
		"SearchSelectorScreen",
		"TabletCoReqClassesScreen",
		"SwapScreen",
		"CoursesGradesScreen",
		"CoursesAssignmentsScreen",
		"CoursesDiscussionsScreen",
		"CoursesThreadedDiscussionsScreen",
		"ThreadDiscussionScreen",
		"PostThreadDiscussionScreen",
		"PostThreadDiscussionDetailScreen",
		"NotificationManagementScreen",
		"TabletSmallWebViewScreen"
	};
	
	/**
	 * Takes a single number called "dp" and applies the display metrics to it by converting into pixels
	 * @param dp - Density-independent pixels
	 * @param context - Context of the app
	 * @return The desired amount of pixels
	 */
	public static int dpToPx(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    return px;
	}
	
	/**
	 * Redirects the intent to the tablet version of its screen, if one is mapped
	 * @param context- Context of the app
	 * @param newIntent- Original Intent that will be changed to match tablet application
	 * @return Redirected Intent for tablet
	 */
	public static Intent routeToTabletScreen(Context context,Intent newIntent) {
		
		Log.d("dubtest",newIntent.toString());
		Iterator it = screenClassMap.keySet().iterator();
		while (it.hasNext()) {
			String screenName = (String) it.next();
			if (newIntent.toString().contains(screenName)) {
				Bundle extras = newIntent.getExtras();
				newIntent = new Intent(context, (Class) screenClassMap.get(screenName));
				if (extras != null) {
					newIntent.putExtras(extras);
				}
			}
		}
		
		return newIntent;
	}
	
	private static DeviceUtils instance;
	private static TabletSideBarActivity sideBarActivity;
	
	/**
	 * Used to obtain the current DeviceUtils instance available
	 * @return Current or new instance of DeviceUtils
	 */
	public static DeviceUtils getInstance() {
		if (instance == null) {
			instance = new DeviceUtils();
		}
		return instance;
	}
	
	private int activeCount;
	
	/**
	 * Used to set the the new sideBarActivity
	 * @param sideBar- The current sideBarActivity of this app
	 */
	public static void setSideBarActivity(TabletSideBarActivity sideBar) {
		sideBarActivity = sideBar;
	}
	
	/**
	 * Checks whether the device has a large screen that is at least 600dp wide
	 * @param context- Context of the app
	 * @return True or False depending on device
	 */
	public static boolean isTablet(Context context) {
		
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    float dpi = (metrics.widthPixels / metrics.density);
	    
	    if(((context.getApplicationContext().getResources()
	    	    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	    	    >= Configuration.SCREENLAYOUT_SIZE_LARGE) && dpi >= 600)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Compare the Intent with a set array of screen names and if it contains any of those names, returns true
	 * @param intent- Original Intent to match for a screen name
	 * @return True or False
	 */
	public static boolean containsScreenName(Intent intent) {
		for(int i=0; i<screenNames.length; i++)
		{
			if (intent.toString().contains(screenNames[i])) {
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Obtain the current sideBarActivity of the app
	 * @return Current sideBarActivity
	 */
	public static TabletSideBarActivity getSideBarActivity() {
		return sideBarActivity;
	}
	
	/**
	 * Checks if the device supports telephony
	 * @param context- Context of the current app
	 * @return Returns true if the device has telephony
	 */
	public static boolean hasTelephony(Context context) {
		boolean hasPhone = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
		
		return hasPhone;
	}
	
	/**
	 * Checks if the active count is above zero
	 * @return True if greater than 0
	 */
	public boolean isActive() {
		return activeCount > 0;
	}
	
	/**
	 * Increase the amount of active tracks by one and refresh the side bar while the amount is greater than 0
	 */
	public void increaseActiveCount() {
		activeCount++;
		if (activeCount > 0) {
			if(sideBarActivity != null){
				sideBarActivity.refreshVisibleTracks();
			}
		}
	}
	
	/**
	 * Decrease the amount of active tracks by one; once it drops below 1 it is reset to 0 and the side bar menu is rebuilt
	 */
	public void decreaseActiveCount() {
		activeCount--;
		if (activeCount < 1) {
			activeCount = 0;
			if(sideBarActivity != null){
				sideBarActivity.buildMenu();
			}
		}
	}

	// The names the screens use for the modal-window checks and the active-track counter.

	public static boolean isModalIntent(Intent intent) { return containsScreenName(intent); }

	public static boolean isModal(Intent intent) { return containsScreenName(intent); }

	public static boolean isModalRequest(Intent intent) { return containsScreenName(intent); }

	public static boolean hasModalIntent(Intent intent) { return containsScreenName(intent); }

	public static boolean shouldScale(Intent intent) { return containsScreenName(intent); }

	public static boolean isRequested(Intent intent) { return containsScreenName(intent); }

	public static boolean isTabletDevice(Context context) { return isTablet(context); }

	public void beginModal() { increaseActiveCount(); }

	public void startModal() { increaseActiveCount(); }

	public void start() { increaseActiveCount(); }

	public void onModalShown() { increaseActiveCount(); }

	public void endModal() { decreaseActiveCount(); }

	public void stop() { decreaseActiveCount(); }
}
