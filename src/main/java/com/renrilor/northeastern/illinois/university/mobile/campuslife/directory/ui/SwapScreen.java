/*
 * Shows a confirmation screen for swapping one enrolled class for another, reading the classes
 * from shared AppState fields and the launching intent. onCreate builds one row per class with
 * buildItemView: the class to drop and its related class go in the current container with a red
 * remove icon, and the class to add and its related class go in the new container with a green add
 * icon. The Yes button opens a confirm dialog handled by SwapConfirmListener, and No runs
 * returnToEnrollment, which clears the swap fields and leaves the screen. On tablets opened as a
 * modal, the screen closes with an activity result and keeps a shared active count that onCreate
 * raises and onDestroy lowers. Elsewhere, navigation and finish go through
 * AppState.sideBarActivity when the sidebar layout is in use.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.ClassInstructorList;
import com.school.model.ClassMeeting;
import com.school.model.ClassMeetingList;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.Instructor;

/**
 * Acts as the click, item-click and dialog-dismiss listener for its own views and dialogs; the
 * item-click callback has an empty body.
 */
public class SwapScreen extends AbstractScreen implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Set in onCreate from the enrollment module config value "url"; it stays null when that
     * config is null.
     */
    String url;
    /**
     * Static, so it is shared by every instance; holds whichever dialog was shown last, either by
     * showMessage or by the Yes button.
     */
    static Dialog currentDialog;
    private String title;
    /**
     * Passed as the positive-button listener of the swap confirm dialog built in onClick.
     */
    private DialogInterface.OnClickListener swapConfirmListener = new SwapConfirmListener(this);
    /**
     * Passed to the single OK button of the dialogs built by showMessage.
     */
    private DialogInterface.OnClickListener okListener          = new SwapDismissListener(this);
    /**
     * Second row in the new container; it comes from the SECTION_DATA extra, but
     * AppState.swapAddRelatedClass replaces it when that is set.
     */
    ClassSection newClass;

    /**
     * Joins a three-letter code for each day field that contains "Y", in Monday-to-Sunday order,
     * separated by ", "; for example Y on monday, wednesday and friday gives "MON, WED, FRI", and
     * no Y gives "". Each of the seven fields has contains called on it directly, so all must be
     * present on the meeting.
     */
    public static String formatDays(ClassMeeting meet)
    {
    	String dayString = "";
    	
    	String monday 		= meet.getString("monday");
    	String tuesday 		= meet.getString("tuesday");
    	String wednesday 	= meet.getString("wednesday");
    	String thursday 	= meet.getString("thursday");
    	String friday 		= meet.getString("friday");
    	String saturday 	= meet.getString("saturday");
    	String sunday 		= meet.getString("sunday");

    	// Monday comes first and so never needs a separator before it.
    	if(monday.contains("Y")){
    		dayString += "MON";
    	}
    	if(tuesday.contains("Y"))
    	{
    		// A length above 1 means a day is already in the string, so the separator goes in only
    		// between days and never at the start.
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "TUE";
    	}
    	if(wednesday.contains("Y"))
    	{
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "WED";
    	}
    	if(thursday.contains("Y"))
    	{
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "THU";
    	}
    	if(friday.contains("Y"))
    	{
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "FRI";
    	}
    	if(saturday.contains("Y"))
    	{
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "SAT";
    	}
    	if(sunday.contains("Y"))
    	{
    		if(dayString.length() > 1)dayString+=", ";
    		dayString += "SUN";
    	}

    	return dayString;

    }

    /**
     * Returns the fallback when HttpUtil.isBlank reports the value blank, else the value itself.
     */
    private String valueOrDefault(String value, String valueDefault)
    {
        return HttpUtil.isBlank(value) ? valueDefault : value;
    }

    /**
     * Substitutes the localized na_string text for a blank value; buildItemView uses it for the
     * meeting's Pattern field.
     */
    private String parseDate(String value)
    {
        return valueOrDefault(value, getString(R.string.na_string));
    }

    /**
     * Builds a dialog with only an OK button wired to okListener, stores it in the shared
     * currentDialog and shows it.
     */
    final void showMessage(String message)
    {
        currentDialog = DialogFactory.createDialog(this, message, getString(R.string.ok), null, okListener);
        currentDialog.show();
    }

    /**
     * Empties the shared class and section caches and sets the refresh flags on AppState,
     * ClassesScreen and EnrollmentScreen; only the phone path of returnToEnrollment calls it,
     * before dispatching to EnrollmentScreen.
     */
    private void clearSwapState()
    {
        AppState.classListCache.clear();
        AppState.sectionListCache.clear();
        AppState.classesNeedRefresh = true;
        ClassesScreen.listLoaded = true;
        EnrollmentScreen.pendingRefresh = true;
    }

    /**
     * Inflates one list row for a class section and fills its title, days and time, building and
     * room, start and end dates, instructors and waiting-list icon; addClass picks the green add
     * icon and color, false the red remove ones. Fields that end up blank are hidden, so the row
     * shrinks to what the class data holds.
     */
    public View buildItemView(ClassSection cls,boolean addClass)
    {
        LayoutInflater inflater = getLayoutInflater();
        final String classTitle;
        long startDate;
        long endDate;
        String days;
        String buildingName;
        String room;

        String startClassDate = null;
        String endClassDate = null;
        // Inflated with no parent; onCreate attaches the returned view to a container.
        View v = inflater.inflate(R.layout.widget_list_item_coreq, null);
        View classesItem = v.findViewById(R.id.classes_list_item_id);

        classTitle = cls.getClassTitle();

        startDate = 0;
        endDate = 0;
        room = null;

        // Class times
        days = null;
        buildingName = null;

        ClassMeetingList meetings = cls.getMeetings();
        String time 		= null;
        if(meetings!= null)
        {
        	// Only the first meeting feeds the row; any further meetings are not shown.
        	ClassMeeting aMeetings[] = meetings.getClassMeetings();
        	if(aMeetings.length > 0){
        		String classDay = formatDays(aMeetings[0]);
        		String classPattern = parseDate(aMeetings[0].getString("Pattern"));
        		if(!HttpUtil.isBlank(classDay))
        		{
        			// Each line swaps one peoplesoft_* day string found in the formatDays text for
        			// its display string resource, so the row uses the localized day names.
        			if(classDay.indexOf(getString(R.string.peoplesoft_mon_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_mon_string), getString(R.string.mon_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_tue_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_tue_string),getString(R.string.tue_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_wed_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_wed_string),getString(R.string.wed_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_thu_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_thu_string),getString(R.string.thu_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_fri_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_fri_string),getString(R.string.fri_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_sat_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_sat_string),getString(R.string.sat_string));
        			if(classDay.indexOf(getString(R.string.peoplesoft_sun_string)) > -1)classDay = classDay.replace(getString(R.string.peoplesoft_sun_string),getString(R.string.sun_string));
        		}
        		if(!HttpUtil.isBlank(classPattern)){
        			classPattern.replace(getString(R.string.peoplesoft_weekly_string),getString(R.string.weekly_string));
        		}

        		// A blank day string becomes null so the text view is cleared and the later blank
        		// checks treat it as missing.
        		if (HttpUtil.isBlank(classDay))
        		{
        			classDay = null;
        		}
        		days = classDay;

        		// Parse times
        		String classStartTime24 = aMeetings[0].getString("startTime");
        		// With both times the text is "start-end", so "9:00 AM" and "9:50 AM" become
        		// "9:00AM-9:50AM" once spaces are removed; without a start time only the end time
        		// is used.
        		if(classStartTime24 == null)
        		{
        			time = aMeetings[0].getString("endTime");
        		}
        		else
        		{
        			time = classStartTime24 + "-" + aMeetings[0].getString("endTime");
        		}

        		if (time == null)
        		{
        			time = null;
        		}
        		else
        		{
        			// Removes every space in the time text, not just those around the dash.
        			time = time.replace(" ", "");
        		}
        		// Building Name
        		buildingName = aMeetings[0].getString("buildingName");

        		// A non-blank room is shown as the room_string label, ": " and the room value;
        		// otherwise room stays null and its view is hidden later.
        		if (!HttpUtil.isBlank(aMeetings[0].getString("room")))
        		{
        			room = getString(R.string.room_string) + ": " + aMeetings[0].getString("room");
        		}
        		else room = null;
        	}



        	// The dates are read only when the meeting list exists; a stored date of zero is
        	// replaced by HttpUtil.gmtMidnightMillis() before being formatted as MM/dd/yy.
        	if (!HttpUtil.isBlank(cls.getString("classStartDate")))
        	{
        		startDate = cls.getLong("classStartDate");
        		String StartDate = EventListTask.formatDate("MM/dd/yy", ((startDate == 0) ? HttpUtil.gmtMidnightMillis() : startDate));
        		startClassDate = getString(R.string.enroll_startdate) + " " + StartDate;
        	}

        	if (!HttpUtil.isBlank(cls.getString("classEndDate")))
        	{
        		endDate = cls.getLong("classEndDate");
        		String EndDate = EventListTask.formatDate("MM/dd/yy", ((endDate == 0) ? HttpUtil.gmtMidnightMillis() : endDate));
        		endClassDate = getString(R.string.enroll_enddate) + " " + EndDate;
        	}
        }

        String instructors = "";
        String names = "";
        // Instructor names are joined with "; ", blank names skipped, and the trailing "; " cut
        // off; names "A", blank and "B" give "A; B; " and then "A; B".
        ClassInstructorList instructorLists = ClassInstructorList.from(cls);
        if (instructorLists!= null)
        {
        	Instructor aInstructors[] = instructorLists.getInstructors();
        	if (aInstructors.length > 0)
        	{
        		for(Instructor instructor : aInstructors)
        		{
        			names = instructor.get("instructorName");
        			if(!HttpUtil.isBlank(names))instructors += names +"; ";
        		}
        	}
        	if(!HttpUtil.isBlank(instructors))instructors = instructors.substring(0, instructors.length()-2);
        }

        TextView title = (TextView) classesItem.findViewById(R.id.courses_list_item_text1_id);
        // The single leading space is the character the ImageSpan covers, so the add or remove
        // icon draws in front of the title.
        SpannableStringBuilder build = new SpannableStringBuilder();
        build.append(" ");
        build.setSpan(new ImageSpan(this, addClass?R.drawable.swap_add:R.drawable.swap_remove), build.length()-1, build.length(), 0);
        build.append(" "+classTitle);
        // Title text is green for a class being added and red for one being dropped.
        title.setTextColor(Color.parseColor(addClass?"#05da00":"#de1212"));
        title.setText(build);

        ((TextView) classesItem.findViewById(R.id.courses_list_item_text2a_id)).setText(days);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text2b_id)).setText(time);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text3a_id)).setText(buildingName);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(TextView.VISIBLE);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text2b_id)).setVisibility(TextView.VISIBLE);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text3a_id)).setVisibility(TextView.VISIBLE);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text3b_id)).setVisibility(TextView.VISIBLE);

        ((TextView) classesItem.findViewById(R.id.courses_list_item_text4a_id)).setVisibility(TextView.VISIBLE);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text4b_id)).setVisibility(TextView.VISIBLE);
        ((TextView) classesItem.findViewById(R.id.courses_list_item_text5a_id)).setVisibility(TextView.VISIBLE);

        // All detail views were made VISIBLE first; a single blank value now turns INVISIBLE to
        // keep its place on the line, and the pair checks below collapse a whole line to GONE when
        // both of its values are blank.
        if (!HttpUtil.isBlank(room))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text3b_id)).setText(room);
        }
        else
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text3b_id)).setVisibility(TextView.INVISIBLE);
        }

        if (!HttpUtil.isBlank(startClassDate))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4a_id)).setText(startClassDate);
        }
        else
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4a_id)).setVisibility(TextView.INVISIBLE);
        }

        if (!HttpUtil.isBlank(endClassDate))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4b_id)).setText(endClassDate);
        }
        else
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4b_id)).setVisibility(TextView.INVISIBLE);
        }

        // Both the days and the time are blank, so the whole schedule line is removed.
        if ((HttpUtil.isBlank(days)) && (HttpUtil.isBlank(time)))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(TextView.GONE);
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text2b_id)).setVisibility(TextView.GONE);
        }

        // Neither building nor room is known, so the location line is removed.
        if ((HttpUtil.isBlank(buildingName)) && (HttpUtil.isBlank(room)))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text3a_id)).setVisibility(TextView.GONE);
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text3b_id)).setVisibility(TextView.GONE);
        }

        // Neither date is known, so the date line is removed.
        if ((HttpUtil.isBlank(startClassDate)) && (HttpUtil.isBlank(endClassDate)))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4a_id)).setVisibility(TextView.GONE);
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text4b_id)).setVisibility(TextView.GONE);
        }

        if (!HttpUtil.isBlank(instructors))
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text5a_id)).setText(getString(R.string.enroll_instructors) + " " + instructors);
        }
        else
        {
            ((TextView) classesItem.findViewById(R.id.courses_list_item_text5a_id)).setVisibility(TextView.GONE);
        }

        ((RadioButton) v.findViewById(R.id.radio_selected_id)).setVisibility(RadioButton.GONE);


        // The waiting-list icon starts hidden and shows only when the section's waitilistCode
        // equals 1.
        ImageView waitingList = (ImageView) v.findViewById(R.id.waiting_image_id);
        waitingList.setVisibility(ImageView.GONE);

        if (cls.getInt("waitilistCode") == 1)
        {
            waitingList.setVisibility(ImageView.VISIBLE);
        }

        return v;
    }

    @Override
    protected void hideKeyboard()
    {
        // Hides the soft keyboard using the window token of this screen's decor view.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Clears the stored last screen and screen history before navigating. In the sidebar layout
     * the intent replaces the current track when trash is true, or opens as a track otherwise;
     * elsewhere it starts with SINGLE_TOP and CLEAR_TOP and this screen finishes.
     * super.startActivity skips this class's override, which would route to the sidebar.
     */
    public void dispatchIntent(Intent intent, boolean trash)
    {
        AppState.lastScreen = null;
        AppState.screenHistory.clear();

        if((isSidebarLayout()) && (AppState.sideBarActivity != null))
        {
        	if (trash)
        		AppState.sideBarActivity.replace(intent);
          	else
          		AppState.sideBarActivity.openTrack(intent);
        }
        else
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivity(intent);
            this.finish();
        }
    }

    /**
     * In the sidebar layout the sidebar activity is finished instead of this screen.
     */
    @Override
    public void finish()
    {
        if((isSidebarLayout()) && (AppState.sideBarActivity != null))
        {
            AppState.sideBarActivity.finish();
        }
        else
        {
            super.finish();
        }
    }

    /**
     * Clears the drop, add and related-add swap fields and leaves the screen. As a tablet modal it
     * returns result code 1000 with an intent asking for a refresh of the Course Registration
     * track, and the caches are left alone; otherwise caches and selections are cleared and
     * EnrollmentScreen replaces this screen.
     */
    public void returnToEnrollment()
    {
        // Clear swap state.
        AppState.swapDropClass = null;
        AppState.swapAddClass = null;
        AppState.swapAddRelatedClass = null;

        if((DeviceUtils.isTablet(this)) && (DeviceUtils.isModalIntent(getIntent())))
        {
        	Intent intent = new Intent(this, TabletEnrollmentScreen.class);

            intent.putExtra("track", "Course Registration");
            intent.putExtra(IntentExtras.REFRESH, true);

            setResult(1000, intent);
            // super.finish skips the sidebar branch of the overridden finish, so only this modal
            // closes.
            super.finish();
        }
        else
        {
            Intent intent = new Intent(this, EnrollmentScreen.class);

            clearSwapState();
            AppState.enrollmentSelections.clear();
            AppState.swapSelections.clear();

            intent.putExtra("track", "Course Registration");
            intent.putExtra("reuse", true);
            intent.putExtra(IntentExtras.REFRESH, true);
            dispatchIntent(intent, true);
        }
    }

    /**
     * A tablet modal clears only the related-add class before closing; otherwise back closes the
     * sidebar activity or this screen, leaving the other swap fields as they are.
     */
    @Override
    public void onBackPressed()
    {
        if((DeviceUtils.isTablet(this)) && (DeviceUtils.isModalIntent(getIntent())))
        {
            AppState.swapAddRelatedClass = null;
            super.finish();
        }
        else if((isSidebarLayout()) && (AppState.sideBarActivity != null))
        {
            AppState.sideBarActivity.finish();
        }
        else
        {
            super.finish();
        }
    }

    /**
     * The content view gets this listener too but matches no case, so clicks on it do nothing,
     * while clicks on the surrounding frame close the modal.
     */
    @Override
    public void onClick(View v)
    {
        int buttonId = v.getId();

        switch (buttonId)
        {
            case (R.id.tablet_modal_frame):
                super.finish();
                break;

            case (R.id.action_header_navigation_id):
            case (R.id.header_button_left_id):
                if((DeviceUtils.isTablet(this)) && (DeviceUtils.isModalIntent(getIntent())))
                {
                    AppState.swapAddRelatedClass = null;
                    super.finish();
                }
                else
                {
                    // On the phone path ClassesScreen.listLoaded is reset to false before leaving
                    // through the overridden finish.
                    ClassesScreen.listLoaded = false;
                    finish();
                }
                break;

            case (R.id.swap_no_button_id):
                returnToEnrollment();
                break;

            // Opens a titled dialog with accept and cancel buttons; the actual swap is left to
            // swapConfirmListener.
            case (R.id.swap_yes_button_id):
                    SwapScreen.currentDialog = DialogFactory.createDialog
                            (this, getString(R.string.swap_confirm_dialog_text) + "?",
                                    getString(R.string.swap_accept_text), getString(R.string.swap_cancel_text), swapConfirmListener, getString(R.string.swapping_class_title));
                    SwapScreen.currentDialog.show();
                break;
        }
    }

    /**
     * Reads the labels and classes, fills the two containers and wires the buttons.
     * AppState.swapDropClass and AppState.swapAddClass must be set before this screen starts, as
     * their rows are built without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_swap);

        String backLabel = getIntent().getStringExtra(IntentExtras.BACK_LABEL);
        // Falls back to resource strings when the intent has no back label or title.
        backLabel   = ((backLabel == null) ? getString(R.string.enrollment_back_label_button) : backLabel);

        title  = getIntent().getStringExtra(IntentExtras.TITLE);
        title    = ((title == null) ? getString(R.string.swap_summary_title) : title);

        if ((DeviceUtils.isTablet(this)) && (DeviceUtils.isModalIntent(getIntent())))
        {
            // Raised only for tablet modals; onDestroy lowers it under the same test so the count
            // stays paired.
            DeviceUtils.getInstance().increaseActiveCount();
        }

        setupHeader(title, getString(R.string.back), this);
        setHeaderButtonsVisible(false, false, false);

        LinearLayout flatListView   = (LinearLayout) findViewById(R.id.swap_current_container_id);
        LinearLayout currentLayout  = (LinearLayout) flatListView.findViewById(R.id.current_container_id);

        ((Button) findViewById(R.id.swap_yes_button_id)).setOnClickListener(this);
        ((Button) findViewById(R.id.swap_no_button_id)).setOnClickListener(this);

        // The section JSON is optional; a parse failure is printed and leaves newClass as it was.
        String jsonNewClass = getIntent().getStringExtra(IntentExtras.SECTION_DATA);

        if(jsonNewClass != null)
        {
            try
            {
                newClass = new ClassSection(new DataObject(jsonNewClass).getData());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // A related class stored in AppState overrides the one parsed from the intent.
        if(AppState.swapAddRelatedClass != null)
        {
           newClass = AppState.swapAddRelatedClass;
        }

        // ContentLookup.enrollmentModule is dereferenced directly, so it must exist; only the
        // config it returns may be null.
        ConfigNode config = ContentLookup.enrollmentModule.getConfig();

        if(config != null)
        {
            url = config.getValue("url");
        }

        // The rows in both containers are built only when the current container is found in the
        // layout.
        if(currentLayout != null)
        {
            currentLayout.removeAllViews();

            // For the swap classes view the order is fixed:
            // 1. Current classes
            // 2. New classes

            View classView = buildItemView(AppState.swapDropClass,false);

            // Each row is appended at the end, so the order on screen is the order of these calls.
            if(classView != null)
            {
                currentLayout.addView(classView, currentLayout.getChildCount());
            }

            // 3. If related class[es], display at next position
            if (!HttpUtil.isBlank(AppState.swapDropClass.getString("relatedClassNo")))
            {
                // Looks up the related class of the dropped section first and falls back to
                // AppState.swapDropRelatedClass when that finds nothing.
                ClassSection related = SwapClassesScreen.findClassByNumber(AppState.swapDropClass);
                if (related == null && AppState.swapDropRelatedClass != null)
                    related = AppState.swapDropRelatedClass;
                if (related != null)
                {
                    View relatedView = buildItemView(related,false);
                    if(relatedView != null)
                    {
                        currentLayout.addView(relatedView, currentLayout.getChildCount());
                    }
                }
            }

            // The new container sits in its own parent layout, apart from the current one.
            LinearLayout newLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.swap_new_container_id)).findViewById(R.id.new_container_id);

            // The added class appears first.
            // 4. New added class to end of existing
            View newClassView = buildItemView(AppState.swapAddClass, true);
            if(newClassView != null)
            {
                newLayout.addView(newClassView, newLayout.getChildCount());
            }

            // 5. If related class[es], display at next position
            if (newClass != null)
            {
                // newClass is added after the added class, so it shows as its related row.
                View newRelatedView = buildItemView(newClass, true);
                if (newRelatedView != null)
                    newLayout.addView(newRelatedView, newLayout.getChildCount());
            }
        }

		((TextView) findViewById(R.id.swap_remove_header_text_id)).setText(R.string.swap_confirm_remove_text);
		((TextView) findViewById(R.id.swap_add_header_text_id)).setText(R.string.swap_confirm_add_text);

        // The frame and content click handlers are wired only when the layout contains both views.
        View frameView      = findViewById(R.id.tablet_modal_frame);
        View contentView    = findViewById(R.id.tablet_modal_content);

        if((frameView != null) && (contentView != null))
        {
            frameView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Same tablet modal test as onCreate, so each increase is matched by one decrease.
        if((DeviceUtils.isTablet(this)) && (DeviceUtils.isModalIntent(getIntent())))
        {
            DeviceUtils.getInstance().decreaseActiveCount();
        }
    }

    @Override
    public void onDismiss(DialogInterface unused)
    {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A long press on the menu key is consumed and does nothing; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the sidebar layout new screens open as a sidebar track instead of a separate activity.
     */
    @Override
    public void startActivity(Intent intent)
    {
        if((isSidebarLayout()) && (AppState.sideBarActivity != null))
        {
            AppState.sideBarActivity.openTrack(intent);
        }
        else
        {
            super.startActivity(intent);
        }
    }
}
