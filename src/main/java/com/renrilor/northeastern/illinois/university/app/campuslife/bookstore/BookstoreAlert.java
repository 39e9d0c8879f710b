/*
 * Decides whether to show a buy books alert for the current term, shows it, and keeps the counters
 * that space out repeat showings. shouldShowAlert reads the courses module config and builds
 * AppState.bookstoreCampuses from its bookstoreMemberIds children when that list is empty. It then
 * either starts a BuyBooksTask or calls updateCurrentTerm to pick the current term from
 * AppState.coursesByTerm. updateCurrentTerm saves that term and its description in
 * PreferenceStore, and hasActiveTerm reads them back to find a campus whose term window covers
 * today. The static fields and PreferenceStore keys are the shared state, so hasActiveTerm only
 * finds a term once updateCurrentTerm has saved one.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.CoursesModule;
import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionTermStartDateDescComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.HomeScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCoursesScreen;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Handles display of the buy books alert.
 */

public class BookstoreAlert {

    /**
     * These three hold the courses module's bookstoreActiveTermId, bookstoreURL and
     * bookstoreMemberId config strings, reassigned on each shouldShowAlert pass that gets past its
     * login and module checks.
     */
    public static String bookstoreActiveTermId;
    public static String bookstoreUrl;
    public static String bookstoreMemberId;
    /**
     * Set from purchasedTextbooksVisible by shouldShowAlert; while it is false hasActiveTerm
     * returns false, so the alert is never chosen.
     */
    public static boolean purchasedVisible = false;
    /**
     * Set by showAlert before the dialog is built; it is not cleared here.
     */
    public static boolean alertShown;
    /**
     * Holds the dialog from the latest showAlert call; each call replaces it.
     */
    public static Dialog alertDialog;
    static String defaultTerm = "";
    /**
     * Compared case-insensitively by parseFlag.
     */
    protected static String trueValue = "true";
    /**
     * Alert window length in days, reparsed from bookstoreAlertDayRange by shouldShowAlert and
     * updateCurrentTerm; 0 when blank or not a whole number.
     */
    static long dayRange = 0;


    /**
     * Passes the time through a local Calendar
     * @param time
     * @return
     */
    public static long normalizeMillis(long time) {
        // On any exception the input is returned unchanged.
        long newTime = time;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            newTime = calendar.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newTime;
    }


    /**
     * Blank text, non-integers such as "12.5" and values too large for a long all give 0; "1700"
     * gives 1700.
     */
    public static long parseMillis(String value) {
        // Check for empty string
        if(HttpUtil.isBlank(value)) {
            return 0;
        }
        long returnTime = 0;
        try {
            returnTime = Long.parseLong(value);
        } catch (NumberFormatException e) {
            returnTime = 0;
        }
        return returnTime;
    }


    /**
     * Finds the first bookstore campus whose term matches either of the given values
     * @return the campus, or null if none matches
     */
    public static BookstoreCampus findTerm(String termDesc, String termCode) {
        // Both arguments must be non-blank; if either is blank the result is null even when the
        // other would match.
        BookstoreCampus foundCampuses = null;

        // Check for empty strings
        if (HttpUtil.isBlank(termDesc) || HttpUtil.isBlank(termCode)) {
            return foundCampuses;
        }
        Iterator campuses;
        // Every match is collected, but only the first in the iteration order of
        // AppState.bookstoreCampuses is returned.
        List foundCamps = new ArrayList();
        try {
            campuses = AppState.bookstoreCampuses.iterator();
            BookstoreCampus campusVal;
            while (campuses.hasNext()) {
                campusVal = (BookstoreCampus) campuses.next();
                // Check to avoid null pointer exception
                if (HttpUtil.isBlank(campusVal.termId)) {
                    continue;
                }
                if (campusVal.termId.equalsIgnoreCase(termDesc) || campusVal.termId.equalsIgnoreCase(termCode)) {

                    foundCamps.add(campusVal);
                }
            }
            if (!foundCamps.isEmpty()) {
                foundCampuses = (BookstoreCampus) foundCamps.get(0);
            }
        } catch (Exception e) {
            // Any exception, such as an element that is not a BookstoreCampus, is printed and the
            // method returns null.
            e.printStackTrace();
        }

        return foundCampuses;
    }


    /**
     * Increment the number of times the Bookstore alert has been created
     */
    public static void incrementAlertCount() {
        // The count is stored as decimal text under launch_books_alert_count, so a stored 3
        // becomes "4".
        int count = getAlertCount();
        count = count+1;
        PreferenceStore.getInstance().put("launch_books_alert_count", ""+count);
    }


    /**
     * Reset number of times alert has been generated
     */
    public static void resetAlertCount() {
        // updateCurrentTerm calls this when the term changes, restarting the periodic cycle in
        // shouldShowAlert.
        PreferenceStore.getInstance().put("launch_books_alert_count", ""+0);
    }


    /**
     * Set the interval at which the alert is shown again
     */
    public static void setAlertDuration(int count) {
        // Read back by getAlertDuration as the divisor in shouldShowAlert: with 3, the alert
        // reappears at counts 3, 6, 9 and so on.
        PreferenceStore.getInstance().put("launch_books_alert_dur", ""+count);
    }



    /**
     * Shows the buy books dialog
     *
     * @param contextObj
     */
    public static void showAlert(final Activity contextObj) {
        // Set before the finishing check, so it is true even when the dialog never appears.
        alertShown = true;

        alertDialog = DialogFactory.createDialog(contextObj, contextObj.getString(R.string.buybooks_alert_msg),	/* alertMsg*/
                contextObj.getString(R.string.view_books), 	/* View Book button */
                contextObj.getString(R.string.no_thanks), 	/* NO Thanks button */
                new BuyBooksClickListener(contextObj), 		/* Click listener */
                contextObj.getString(R.string.buybooks_alert_title)); 	/* Buy books alert title */

        // Not cancelable, so the back key and outside touches do not dismiss it; the user must
        // press a button, handled by BuyBooksClickListener.
        alertDialog.setCancelable(false);
        // A finishing activity can no longer host a dialog window, so showing is skipped then; the
        // built dialog is still kept in alertDialog.
        if(contextObj.isFinishing() == false) {
            alertDialog.show();
            // The lookup runs after show(), once the dialog's views exist; the parent of
            // android.R.id.custom then gets a zero minimum height.
            View v = alertDialog.getWindow().findViewById(android.R.id.custom);
            ((View)v.getParent()).setMinimumHeight(0);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Opens the courses screen
     * @param contextObj
     */
    public static void openCoursesScreen(final Context contextObj) {

        try {
            // The entry is only used on the non-sidebar path below.
            ModuleEntry courseModuleEntry =  ModuleEntry.findByKeyOrName("CoursesModule");
            // With no home module config, designLayout is null and isSidebarLayout decides from
            // that.
            ConfigNode courseConfig =  ( ContentLookup.homeModule != null && ContentLookup.homeModule.getConfig() != null ) ?  ContentLookup.homeModule.getConfig() : null;
            String designLayout = courseConfig != null ? courseConfig.getString("designLayout") : null;
            boolean checkSidebar =  ContentLookup.isSidebarLayout(contextObj, designLayout);

            // Without a sidebar layout the context must be a HomeScreen, which searches by the
            // courses module key; another context fails the cast and is caught below.
            if(checkSidebar){
                // The tablet path always routes through AppState.sideBarActivity; phones start the
                // screen directly when it is null.
                if (DeviceUtils.isTablet(contextObj)) {
                    Intent intent = new Intent(contextObj, TabletCoursesScreen.class);
                    intent.putExtra("track",  Tracker.COURSE_LIST);
                    intent.putExtra("routeViaSideBar",true);
                    AppState.sideBarActivity.showScreen(intent);
                    Tracker.getInstance().track(Tracker.COURSE_LIST);
                } else {
                    Intent intent = new Intent(contextObj, CoursesScreen.class);
                    intent.putExtra("track",  Tracker.COURSE_LIST);
                    intent.putExtra("routeViaSideBar",true);
                    if( AppState.sideBarActivity != null ) {
                        AppState.sideBarActivity.showScreen(intent);
                    } else {
                        contextObj.startActivity(intent);
                    }
                }
            } else {
                ( (HomeScreen)contextObj ).search(  courseModuleEntry.getKey() );
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the caller gets no signal that no screen
            // opened.
            ex.printStackTrace();
        }
    }


    /**
     * Saves the member terms table as JSON
     * @param contextObj
     * @param memberHashTable
     */
    public static void saveBookstoreMembers(Context contextObj, Hashtable memberHashTable) {
        // This is the table loadMemberTerms restores; a null JSON result is stored as "", which
        // loadMemberTerms reads back as an empty Hashtable.
        String memberListJSON = null;
        JsonWriter writer = new JsonWriter();
        memberListJSON = writer.toJson(memberHashTable);
        if(memberListJSON == null) {
            memberListJSON = "";
        }
        SharedPreferences prefs =
                contextObj.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IntentExtras.filteredMapBuyBooksAlert, memberListJSON);
        // commit() writes synchronously, so the value is saved before this returns.
        editor.commit();
    }

    // --------------------------- GETTERS & SETTERS -----------------------------------------------

    public static void setAlertShown(boolean show) {
        // Stored as "true" or "false"; loadCurrentTerm returns it through
        // DateFormatter.parseBoolean.
        PreferenceStore.getInstance().put("show_book_alert", ""+show);
    }


    /**
     * Returns the default value when the string is blank
     *
     * @param str
     * @param defaultValue
     * @return
     */
    public static boolean parseFlag(final String str, boolean defaultValue) {
        // Blank input gives defaultValue; otherwise only a case-insensitive "true" gives true, so
        // "TRUE" is true and "yes" is false.
        boolean fset = defaultValue;
        if(!HttpUtil.isBlank(str)) {
            fset = trueValue.equalsIgnoreCase(str);
        }
        return fset;
    }

    /**
     * Gets the number of times the purchased alert has been created
     */
    public static int getAlertCount() {

        // Parses the text written by incrementAlertCount and resetAlertCount.
        int result = DateFormatter.parseInt(PreferenceStore.getInstance().get("launch_books_alert_count"));
        return result;
    }



    /**
     * Interval set by setAlertDuration; shouldShowAlert takes the alert count modulo this value.
     */
    public static int getAlertDuration() {

        int result = DateFormatter.parseInt(PreferenceStore.getInstance().get("launch_books_alert_dur"));
        return result;
    }


    /**
     * Parses an MM/dd/yyyy date to the start of that day in local millisecs
     * @param dateStr
     * @return
     */
    public static long parseDateMillis(String dateStr) {
        long millisResult = 0;
        try {
            // Parses in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // Non-lenient, so month 13 or day 32 fail instead of rolling over into the next month
            // or year.
            sdf.setLenient(false);
            Date dateObject = sdf.parse(dateStr);
            millisResult = dateObject.getTime();
            Calendar mycal = Calendar.getInstance();
            mycal.setTimeInMillis(millisResult);
            // HOUR is the 12-hour field, so AM_PM is also set to 0 to land on midnight.
            mycal.set(Calendar.HOUR, 0);
            mycal.set(Calendar.MINUTE, 0);
            mycal.set(Calendar.SECOND, 0);
            mycal.set(Calendar.MILLISECOND, 0);
            mycal.set(Calendar.AM_PM, 0);
            millisResult = mycal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            // Any parse failure gives 0, which callers treat as no date.
            millisResult = 0;
        }
        return millisResult;
    }

    /**
     * Flag indicating that if the active term alert shown
     * @param show
     */
    public static void setTermAlertShown(boolean show) {
        // Read by isTermAlertShown; updateCurrentTerm clears it when the term changes.
        PreferenceStore.getInstance().put("showed_book_term_alert", ""+show);
    }


    /**
     * Decides whether the buy books alert should be shown
     * @param contextObj
     * @return
     */
    public static boolean shouldShowAlert(Context contextObj) {
        // Cleared on every call; nothing below sets it again.
        AppState.bookAlertFlag = false;
        boolean show = false;
        Calendar calNow = Calendar.getInstance();
        long currentTime = calNow.getTimeInMillis();
        // Requires a saved auth password and a present, visible courses module; otherwise show
        // stays false, that is stored, and false is returned.
        if(!HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword))
                && ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName)
                && ModuleEntry.isVisibleByKeyOrName("CoursesModule")) {

            // Restores memberTerms from shared preferences when empty, because a term listed there
            // stops the alert below.
            if(AppState.memberTerms.isEmpty()) { // Restore the saved member terms
                AppState.memberTerms = loadMemberTerms(contextObj);
            }

            ConfigNode bookstoreConfigNode = ContentLookup.coursesModule.getConfig();
            purchasedVisible = parseFlag(bookstoreConfigNode.getString("purchasedTextbooksVisible"), false);
            bookstoreUrl = bookstoreConfigNode.getString("bookstoreURL");
            bookstoreMemberId = bookstoreConfigNode.getString("bookstoreMemberId");
            bookstoreActiveTermId = bookstoreConfigNode.getString("bookstoreActiveTermId");
            String url = bookstoreConfigNode.getString("url");
            // Reset before parsing, so a blank or invalid bookstoreAlertDayRange leaves 0, which
            // keeps the alert off below.
            dayRange = 0;
            String range = bookstoreConfigNode.getString("bookstoreAlertDayRange");
            try {
                if(!HttpUtil.isBlank(range)) {
                    dayRange = Long.parseLong(range);
                }
            } catch(Exception e) {
                e.printStackTrace();
                dayRange = 0;
            }
            // Campuses are built only while the list is empty; later calls reuse it.
            if (AppState.bookstoreCampuses.isEmpty()) {
                ConfigNode[] memberIdDetails = bookstoreConfigNode.getChildren("bookstoreMemberIds");

                // The preferred campus is restored only together with the campus list;
                // hasActiveTerm uses its name to choose between several matching campuses.
                if (PreferenceStore.getInstance().getObject(IntentExtras.preferredCampusKey) != null) {
                    AppState.preferredCampus = new DiningHall(PreferenceStore.getInstance().getObject(IntentExtras.preferredCampusKey));
                }

                if (memberIdDetails != null) {
                    String campusName, memberId, termId, termStartTime, termEndTime;

                    for (int i = 0; i < memberIdDetails.length; i++) {
                        ConfigNode memberIdConfigNode = memberIdDetails[i];
                        campusName = memberIdConfigNode.getString("campusName");
                        memberId = memberIdConfigNode.getString("bookstoreMemberId");
                        termId = memberIdConfigNode.getString("termId");
                        termStartTime = memberIdConfigNode.getString("termStart");
                        termEndTime = memberIdConfigNode.getString("termEnd");
                        long termStartTimeMillis = 0, termEndTimeMillis = 0;

                        // Blank dates stay 0 in the campus record.
                        if (!HttpUtil.isBlank(termStartTime)) {
                            termStartTimeMillis = parseDateMillis(termStartTime);
                        }
                        if (!HttpUtil.isBlank(termEndTime)) {
                            termEndTimeMillis = parseDateMillis(termEndTime) ;
                        }
                        // Each campus gets its config position i.
                        BookstoreCampus bookCampus = new BookstoreCampus(campusName, memberId, termId, termStartTimeMillis, termEndTimeMillis,i,null);
                        AppState.bookstoreCampuses.add(bookCampus);
                    }
                }
            }

            if((purchasedVisible) && dayRange > 0) {
                // 14 days gives 14 × 86,400,000 = 1,209,600,000 ms.
                long timeRange = dayRange * 24 * 60 * 60 *1000l;
                // With no courses loaded, BuyBooksTask runs on the thread pool and this call goes
                // on with the term data already saved; otherwise the current term is recomputed
                // now.
                if(AppState.coursesByTerm.isEmpty()) {
                    new BuyBooksTask(contextObj, url, true, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void)null);
                } else { // courses are already loaded
                    updateCurrentTerm();
                }

                // hasActiveTerm runs first and sets AppState.currentTermStart, which the rest of
                // this condition reads. The window runs from just after the term start to dayRange
                // days later, and terms in memberTerms are excluded: with start S and 14 days, S +
                // 10 days shows and S + 15 days does not.
                if(hasActiveTerm() && !HttpUtil.isBlank(AppState.currentBookstoreTerm)
                        && (( AppState.currentTermStart > 0) && (AppState.currentTermStart < currentTime ) && (currentTime <= (AppState.currentTermStart + timeRange) && !AppState.memberTerms.containsKey(AppState.currentBookstoreTerm)))) {
                   show = true;
                }
            }
        }
        // Persisted for loadCurrentTerm whatever value is returned.
        setAlertShown(show);
        // Returns true while the term alert flag is unset; this method never sets that flag.
        if(show && !isTermAlertShown()) { // alert not shown yet for this term
            return true;
        }
        // Later it returns true only when a positive alert count is a multiple of the duration:
        // count 6 with duration 3 gives true, 7 gives false; a zero count gives false.
        if((show) && (getAlertCount() > 0)) { // display periodically
            return (getAlertCount() % getAlertDuration() == 0) ? true : false;
        }
        return false;
    }


    /**
     * Restore memberTerms into a used hashtable
     * @param contextObj The context of the calling activity
     */
    static Hashtable loadMemberTerms(final Context contextObj) {
        JsonParser parser = new JsonParser();
        Hashtable memberTerms = null;
        SharedPreferences prefs =
                contextObj.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        String mtListJSON = prefs.getString(IntentExtras.filteredMapBuyBooksAlert, null);
        // Missing or blank JSON, or JSON that does not parse to a Hashtable, leaves null, which
        // becomes a new empty table, so the result is never null.
        if (!HttpUtil.isBlank(mtListJSON)) {
            Object mtObj = parser.parse(mtListJSON);
            if (mtObj instanceof Hashtable) {
                memberTerms =  (Hashtable)mtObj;
            }
        }
        memberTerms = (memberTerms == null ? new Hashtable() :memberTerms);
        return memberTerms;
    }


    /**
     * Checks if we have shown the alert for the active term
     * @return boolean
     */
    public static boolean isTermAlertShown() {
        // Parses the flag written by setTermAlertShown.
        boolean result = DateFormatter.parseBoolean(PreferenceStore.getInstance().get("showed_book_term_alert"));
        return result;
    }

    /**
     * Restores the current bookstore term from preferences
     * @return whether the book alert flag is set
     */
    public static boolean loadCurrentTerm() {
        String startTime;
        // The term is assigned even when blank; start time and term id are only replaced when a
        // non-blank value is stored.
        AppState.currentBookstoreTerm = PreferenceStore.getInstance().get("current_bookstore_term");
        startTime = PreferenceStore.getInstance().get("current_bookstore_term_startdate");
        if (!HttpUtil.isBlank(startTime)) {
            // The stored text goes through parseMillis, so a non-numeric value becomes 0.
            AppState.currentTermStart = normalizeMillis(parseMillis(startTime));
        }
        String termid = PreferenceStore.getInstance().get("current_bookstore_term_Id");
        if (!HttpUtil.isBlank(termid)) {
            AppState.termId = termid;
        }
        // Returns the show flag last written by setAlertShown, not a fresh decision.
        return DateFormatter.parseBoolean(PreferenceStore.getInstance().get("show_book_alert"));
    }


    /**
     * From the course terms retrieves the most recent term within the alert range
     */
    public static void updateCurrentTerm() {

        // Get the alert range
        ConfigNode ratingsConfig    = ContentLookup.coursesModule.getConfig();
        // Same parsing as in shouldShowAlert: blank or invalid ranges give 0.
        dayRange = 0;
        String range = ratingsConfig.getString("bookstoreAlertDayRange");
        try {
            if(!HttpUtil.isBlank(range)) {
                dayRange = Long.parseLong(range);
            }
        } catch(Exception e) {
            e.printStackTrace();
            dayRange = 0;
        }

        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();


        String sectionTerm = null;
        String sectionTermDescription = null;


        String testedDateString;
        long testedDateTime, originalBookstoreStartTime = 0;
        String[] sectionTerms = AppState.coursesByTerm.keySet().toArray(new String[0]);
        // Terms are ordered by SectionTermStartDateDescComparator; each in-range term overwrites
        // the result, so the last in-range term in this order wins.
        Arrays.sort(sectionTerms, new SectionTermStartDateDescComparator());

        for (int siterator = 0; siterator < sectionTerms.length; siterator++) {
            // Terms whose course set is null are skipped.
            if ( AppState.coursesByTerm.get(sectionTerms[siterator]) == null) continue;
            // Each set must be a non-empty TreeSet; its first course supplies the term start date
            // and description.
            CourseInfo currentCourse = (CourseInfo)(((TreeSet)AppState.coursesByTerm.get(sectionTerms[siterator])).first());
            testedDateString = currentCourse.getString("SectionTermStartDate");
            testedDateTime = Logger.parseTime(testedDateString);
            String testedTermDescription = currentCourse.get("SectionTermDescription");
            testedDateTime = normalizeMillis(testedDateTime);

            boolean isWithinRange = true; // check if current date is within alert range date
            BookstoreCampus  bmCampuses = findTerm(sectionTerms[siterator], testedTermDescription);
            // A matching campus with a start date decides alone: in range only when now is after
            // its start and no more than dayRange days past it. Otherwise the course start date is
            // used, and a term that has not started yet always counts.
            if(bmCampuses != null && bmCampuses.termStart > 0) {
                originalBookstoreStartTime = bmCampuses.termStart;
                if(!((originalBookstoreStartTime < currentTime) && (currentTime <= (originalBookstoreStartTime + (dayRange * 24 * 60 * 60 * 1000))))) {
                     isWithinRange = false;
                }
            }
            else if(!((testedDateTime > currentTime) || (currentTime <= (testedDateTime + (dayRange * 24 * 60 * 60 * 1000))))) {
                 // Reached only when the course start is not in the future and more than dayRange
                 // days have passed since it.
                 isWithinRange = false;
            }

            // Terms outside the range keep the last matching term and description
            if(isWithinRange) {
                sectionTerm = sectionTerms[siterator];
                sectionTermDescription = testedTermDescription;
            }
        }

        // If term changes or isn't set yet reset the term alert
        if ( ( HttpUtil.isBlank(sectionTerm) || HttpUtil.isBlank(AppState.currentBookstoreTerm) ) ||
                ( ( !HttpUtil.isBlank(sectionTerm) && !HttpUtil.isBlank(AppState.currentBookstoreTerm) ) && !sectionTerm.equalsIgnoreCase(AppState.currentBookstoreTerm) ) ) {
            // The flag and count are cleared when no term is in range, none was saved, or the term
            // differs from the saved one ignoring case, so the next qualifying check treats the
            // alert as new for this term.
            BookstoreAlert.setTermAlertShown(false);
            BookstoreAlert.resetAlertCount();
        }
        // Becomes null when no term was in range.
        AppState.currentBookstoreTerm = sectionTerm;


        // Stored as "" instead of null, so hasActiveTerm sees a blank term and finds nothing.
        sectionTerm = (HttpUtil.isBlank(sectionTerm) ? "" : sectionTerm);
        PreferenceStore.getInstance().put("current_bookstore_term", sectionTerm);

        sectionTermDescription = (HttpUtil.isBlank(sectionTermDescription) ? "" : sectionTermDescription);

        PreferenceStore.getInstance().put("current_bookstore_term_desc", sectionTermDescription);
    }


    /**
     * True if there is a current active term and purchased textbooks are visible, else false.
     * @return boolean
     */
    public static boolean hasActiveTerm() {
        boolean termFound = false;

        String testTerm = PreferenceStore.getInstance().get("current_bookstore_term");
        String testTermInfo = PreferenceStore.getInstance().get("current_bookstore_term_desc");
        // The saved start date and term id are cleared first, so they stay empty unless a campus
        // is chosen below.
        PreferenceStore.getInstance().put("current_bookstore_term_startdate","");
        PreferenceStore.getInstance().put("current_bookstore_term_Id","");

        // Both the term and its description must be saved; a campus matches if its termId equals
        // either, ignoring case.
        if (!HttpUtil.isBlank(testTerm) && !HttpUtil.isBlank(testTermInfo)) {

            // Get the current time in millis
            Calendar cal = Calendar.getInstance();
            long currentTime = cal.getTimeInMillis();

            BookstoreCampus bmCamp;
            String preferredCampusCode = null;
            BookstoreCampus foundCampus = null;
            List foundCamps = new ArrayList();
            if(AppState.preferredCampus != null) {
                preferredCampusCode = AppState.preferredCampus.getName();
            }
            try {
                Iterator campuses = AppState.bookstoreCampuses.iterator();
                while(campuses.hasNext()) {
                    bmCamp = (BookstoreCampus)campuses.next();

                    // check to avoid null pointer exception
                    if (HttpUtil.isBlank(bmCamp.termId)) {
                        continue;
                    }

                    if ((bmCamp.termId.equalsIgnoreCase(testTerm)) || (bmCamp.termId.equalsIgnoreCase(testTermInfo))) {
                        // termEnd is a midnight from parseDateMillis; adding 86,400,000 ms keeps
                        // the campus active through its whole end day.
                        if (normalizeMillis(bmCamp.termStart) <= currentTime &&  normalizeMillis(bmCamp.termEnd)+ (24 * 60 * 60 * 1000) >= currentTime ) {
                            termFound = true;
                            foundCamps.add(bmCamp);
                        }
                    }
                }

                if(!foundCamps.isEmpty()) {
                    // With several matches, the one whose campusName equals the preferred campus
                    // name, ignoring case, is chosen; with no preferred campus the result is
                    // false.
                    if(foundCamps.size() > 1) { // checking preferred campus filter
                        if(!HttpUtil.isBlank(preferredCampusCode)) {
                            Iterator foundCampuses = foundCamps.iterator();
                            BookstoreCampus foundCampusVal;
                            while(foundCampuses.hasNext()) {
                                foundCampusVal =(BookstoreCampus)foundCampuses.next();
                                if(HttpUtil.isBlank(foundCampusVal.campusName)) {
                                    continue;
                                }
                                if((!HttpUtil.isBlank(foundCampusVal.campusName)) && preferredCampusCode.equalsIgnoreCase(foundCampusVal.campusName)) {
                                    foundCampus = foundCampusVal;
                                    AppState.currentTermStart = normalizeMillis(foundCampus.termStart);
                                    AppState.termId = foundCampus.termId;
                                    PreferenceStore.getInstance().put("current_bookstore_term_startdate",Long.toString(normalizeMillis(foundCampus.termStart)));
                                    PreferenceStore.getInstance().put("current_bookstore_term_Id",foundCampus.termId);
                                    break;
                                }
                            }
                        } else {
                            termFound = false;
                        }
                    }
                    else { // no checking preferred campus
                        // A single match is used directly.
                        foundCampus = (BookstoreCampus)foundCamps.get(0);
                        AppState.currentTermStart = normalizeMillis(foundCampus.termStart);
                        AppState.termId = foundCampus.termId;
                        PreferenceStore.getInstance().put("current_bookstore_term_startdate",Long.toString(normalizeMillis(foundCampus.termStart)));
                        PreferenceStore.getInstance().put("current_bookstore_term_Id",foundCampus.termId);

                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and termFound keeps its current value.
                e.printStackTrace();
            }
        }
        // purchasedVisible comes from the last shouldShowAlert pass, so this is false until a pass
        // has read it as true.
        return purchasedVisible && termFound;

    }

}
