/*
 * Shows a term's announcements grouped by course, with one titled list per course stacked in a
 * container. onCreate fills courseTitles from AppState.coursesByTerm for the term passed in the
 * intent, and starts a CourseLoadTask if AppState.announcementsByCourse is empty. onResume
 * rebuilds the views through populateCourseLists whenever no load is pending. setLoading keeps the
 * pendingLoads counter and switches the progress views. Tapping an announcement leaves it as the
 * only entry in AppState.selectedAnnouncements and opens the detail screen. Static helpers count
 * unseen announcements against AppState.notificationMap, which is loaded from JSON in
 * SharedPreferences.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.b.a.recurrence.JsonParser;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.FeedEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 
 * Aggregate listing of announcements for all of a student's courses
 *
 */
public class CoursesAnnouncementsScreen extends AbstractScreen
implements View.OnClickListener
{
	LinearLayout coursesContainer;
	/**
	 * Static, so the theme text color stored in onCreate is shared by every instance of this
	 * screen.
	 */
	private static int layoutMode2;
	/**
	 * A TreeMap iterates in key order, so course lists are added to the container sorted by course
	 * key.
	 */
	private Map courseTitles = new TreeMap(); // maps courseKey->courseTitle
	/**
	 * Lets populateCourseLists swap the adapter on a course view it already built instead of
	 * inflating it again; onResume and refresh clear it.
	 */
	private Map courseHolders = new HashMap(); // maps courseKey->holder
	/**
	 * Number of loads still running; setLoading adds or removes one, never below zero, and
	 * isLoading tests it against zero.
	 */
	private int pendingLoads;
    TextView emptyTextView;
    String selectedCourseKey;
    private LinearLayout emptyContainer;
    
    
    /**
     * get number of announcements not yet seen
     * 1. go through list of all announcements
     *  	for each announcement
     *  2. look at its unique key and check if the value is in the cached notification map
     *  	if yes then have seen, no then have not seen
     */
    public static int countNewAnnouncements(final Context context, final FeedEntry[] announcements)
    {   			
    	// Called for its side effect: it fills AppState.notificationMap if empty, which the loop
    	// below reads directly. Example: three announcements, one with a blank key and one whose
    	// key is in the map, give a count of 2.
    	getCachedFilter(context);
    	
    	int newCount = 0;
        for( final FeedEntry announcement : announcements )
        {
        	String val = announcement.getAttribute(IntentExtras.uniqueKey);
        	if( HttpUtil.isBlank( val ) )
        	{
        		// can't uncache what we don't have; 
        		// either way it counts as new
        		newCount++;
        		continue;
        	}
            if( !AppState.notificationMap.containsKey(val) )
            {           	
            	newCount++;
            }        	
        	
        }
        
        return newCount;
    	
    	
    }

 
    
	
    /**
     * encapsulates obtaining the cached event filter map
     * in case we need to hot load it
     */
    public static Map getCachedFilter(final Context context)
    {
    	
    	// Reloads only while the map is empty, so a map that really is empty is read from
    	// preferences again on every call.
    	if( AppState.notificationMap.isEmpty() )
    	{
    		// loadSavedTable picks the preference to read by comparing this key with "filtered".
    		AppState.notificationMap = loadSavedTable( context, IntentExtras.mapNotification );
    	}	  
    	return AppState.notificationMap;  	
    }	
	


    /**
     * Returns value1 unless it is blank, otherwise value2; used so a missing course name becomes
     * "" in the title.
     */
    private String firstNonEmpty( final String value1, final String value2 ) {
    	return !HttpUtil.isBlank( value1 ) ? value1 : value2;
    }

    
    /**
     * Load a map containing currently cached data 
     * from disk into memory
     * 
     * If there is no data to load, this still returns an empty table
     */
    private static Hashtable loadSavedTable( final Context context, final String dataKey )
    {
        Hashtable savedData = null;

        JsonParser parser = new JsonParser();

        // MODE_MULTI_PROCESS makes values written by another process of the app visible here.
        SharedPreferences appPrefs = context.getSharedPreferences( IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS );

        // use appropriate key whether intended for filter or notify outcome
        if( dataKey.equalsIgnoreCase( "filtered"  ) )
        {
        	String rawFilterData = appPrefs.getString( IntentExtras.filteredMapNotification, null);
        	if( !HttpUtil.isBlank( rawFilterData ) )
        	{
        		Object parsed = parser.parse( rawFilterData );
        		// Any other parsed type is ignored and leaves savedData null.
        		if( parsed instanceof Hashtable )
        		{
        			savedData = (Hashtable) parsed;
        		}
        	}
        }
        else
        {
        	String rawFilterData = appPrefs.getString( IntentExtras.mapNotification, null);
        	if( !HttpUtil.isBlank( rawFilterData ) )
        	{
        		Object parsed = parser.parse( rawFilterData );
        		if( parsed instanceof Hashtable )
        		{
        			savedData = (Hashtable) parsed;
        		}
        	}
        } // end else

        // Never returns null, so callers can use containsKey on the result directly.
        if( savedData == null )
        {
            savedData = new Hashtable();
        }

        return savedData;
    }
    
    
	void setLoading( final boolean isLoading )
	{
		// Calls made while the screen is finishing leave the counter and views untouched.
		if(isFinishing() )
		{
			return;
		}
		// Example: two starts give 2; three stops give -1, which is clamped to 0.
		pendingLoads += isLoading ? 1 : -1;
		if( pendingLoads < 0 )
		{
			pendingLoads = 0;
		}
		
		// Visibility follows this call, not the counter: with two loads pending, one
		// setLoading(false) hides the progress while pendingLoads is still 1.
		findViewById(R.id.progress).setVisibility(isLoading ? View.VISIBLE : View.GONE );
        findViewById(R.id.lblMsg).setVisibility(isLoading ? View.VISIBLE : View.GONE );
		emptyContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE );
	}
	
	private LayoutInflater inflater;
	
	/**
	 * populates list with data (refreshing if needed)
	 * this should only be called when courseTitles and AppState.announcementsByCourse
	 * are already populated
	 */
	final void populateCourseLists(){
		// Stays true only if no course had announcements, and then the empty message is shown.
		boolean noneAdded = true;
		try{
			for( final Iterator it = courseTitles.entrySet().iterator(); it.hasNext(); )
			{
				final Map.Entry entry = (Map.Entry)it.next();
				// Courses missing from announcementsByCourse or mapped to an empty array get no
				// view.
				final FeedEntry[] styles = AppState.announcementsByCourse.get(entry.getKey());

				// skip courses with no styles
				if( styles != null && styles.length > 0 )
				{
					try{
						// A holder that already exists is still in the container, so only its
						// adapter is replaced.
						CourseViewHolder h = (CourseViewHolder) courseHolders.get( entry.getKey() );
						if(h!=null)
						{
							try{
								ListView list = (ListView) h.primaryView.findViewById(android.R.id.list);
								CourseAnnouncementAdapter adapter = new CourseAnnouncementAdapter(this, styles );
								list.setAdapter(adapter);
								// selectedAnnouncements collects the entries in the order they
								// are shown.
								Collections.addAll(AppState.selectedAnnouncements, styles);
							}
							catch(final Exception aex)
							{
								aex.printStackTrace();
							}
							noneAdded = false;
						}
						else{
							try{
								// New holder: inflate the course layout, title it from
								// courseTitles and keep its ListView as a tag on both header and
								// title.
								h = new CourseViewHolder();
								h.primaryView = inflater.inflate( R.layout.widget_dashboard_course_list, null);
								h.secondaryView = h.primaryView.findViewById( R.id.course_list_expander_title_id );
								final TextView titleView = (TextView) h.secondaryView.findViewById(R.id.course_list_expander_title_text_id);
								titleView.setText(entry.getValue().toString());
								titleView.setOnClickListener(this);
								ListView list = (ListView) h.primaryView.findViewById(android.R.id.list);
								h.secondaryView.setTag(R.id.list_parent_container_id, list);  //store this for later easy access, need it for toggle
								list.setVisibility(View.VISIBLE);
								titleView.setTag(R.id.list_parent_container_id, list);
								CourseAnnouncementAdapter adapter = new CourseAnnouncementAdapter(this, styles );
								list.setAdapter(adapter);
								// Appended in iteration order, so views follow the courseTitles
								// key order.
								coursesContainer.addView(h.primaryView);
								courseHolders.put( entry.getKey().toString(), h );
								Collections.addAll(AppState.selectedAnnouncements, styles);
							}
							catch(final Exception aex1)
							{
								aex1.printStackTrace();
							}
							noneAdded = false;
						}


					}
					catch(final Exception ex)
					{
						// A failure here stops the loop, so the remaining courses are not shown.
						ex.printStackTrace();
						noneAdded = false;
						break;
					}
				} // end if course contains items
			} // end for
		}
		catch(final Exception exx){
			exx.printStackTrace();
		}
		if( noneAdded )
		{
			emptyTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyTextView.setVisibility(View.GONE);
		}
	}
	
	
	// returns true if loads are pending
	@Override
	public boolean isLoading()
	{
		return pendingLoads != 0;
	}

	@Override
	public void onClick(final View v)
	{
		switch( v.getId() )
		{
			case R.id.header_button_left_id:
			case R.id.action_header_navigation_id:
				finish();
				break;
			case R.id.tablet_modal_frame :
				finish();
				break;
			// Ignored while a load is pending; clearing the holders makes the next populate build
			// new course views.
			case R.id.header_refresh_view_id:
				if( !isLoading() )
				{
					this.courseHolders.clear();
					final CourseLoadTask loadTask = new CourseLoadTask(this, this, DashboardScreen.feedUrl, true);
					loadTask.execute();
				}
				break;
			case R.id.list_item_fragment_id:
				// The clicked view's parent must carry the FeedEntry as its tag; with no tag
				// nothing opens.
				AppState.selectedAnnouncement = (FeedEntry) ((View)v.getParent()).getTag();
				if(AppState.selectedAnnouncement!=null)
				{
					// The detail screen sees only the selected announcement in
					// selectedAnnouncements.
					AppState.selectedAnnouncements.clear();
					AppState.selectedAnnouncements.add(AppState.selectedAnnouncement);
					Intent intent = new Intent(this, CourseAnnouncementDetailScreen.class);
					intent.putExtra(IntentExtras.bannerButtonLabel,getString(R.string.back));
					intent.putExtra(IntentExtras.bannerTitle,getString(R.string.empty_msg));
					intent.putExtra(IntentExtras.isDefaultToday, false);
					// SINGLE_TOP with CLEAR_TOP reuses a detail screen already on the stack rather
					// than stacking another.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("viaScreen", "Courses");
					startActivity(intent);
					Tracker.getInstance().track( "Courses Announcements Details" );
				}

				break;
		}
		
	}
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.screen_dashboard_courses);
       	String buttonText = getIntent().getStringExtra( IntentExtras.bannerButtonLabel );
       	// Without a label in the intent, the header button reads "courses".
       	if (buttonText == null) buttonText = getString( R.string.courses );
       	
       	// tablet
    	if( DeviceUtils.isTablet( this ) && DeviceUtils.isModalIntent(getIntent()) )
    	{
    		// The tablet modal pairs beginModal here with endModal in onDestroy.
    		DeviceUtils.getInstance().beginModal();
    		setupHeader( this.getString(R.string.announcements), this.getString( R.string.close ), this ); 
    	}
    	// phone
    	else
    	{
    		setupHeader( this.getString( R.string.announcements ), buttonText, this );
    	}
        
       	setHeaderButtonsVisible(false, true, false);

       	layoutMode2 = ThemeColors.getPrimaryTextColor(this);
        
        this.inflater = getLayoutInflater();
        this.coursesContainer = (LinearLayout)findViewById(R.id.dashboard_courses_container_id);
        emptyContainer = (LinearLayout)findViewById(R.id.dashboard_courses_empty);
        emptyTextView = (TextView)findViewById(R.id.dashboard_empty_text);
        emptyTextView.setText(getString(R.string.msg_no_announcements));
        courseTitles.clear();
        //We're going to give back list of courses here
        final String term = getIntent().getStringExtra( IntentExtras.courseSectionTerm );
        // If the intent gives no key, the loop below takes the term of the first course with a
        // non-blank term.
        selectedCourseKey = getIntent().getStringExtra(IntentExtras.classTermNo);
        
        if( term != null )
        {
	        final TreeSet classes = (TreeSet) AppState.coursesByTerm.get(term);
	
	        if( classes != null )
	        {
	            final CourseInfo[] classesArray = (CourseInfo[]) classes.toArray(new CourseInfo[0]);

	            for( int i = 0; i < classesArray.length; i++ )
	            {
	                final String code = classesArray[i].getCode();
	                // Example: code "CS101" with no name gives "CS101 - "; a null code gives the
	                // name alone.
	                final String title = code == null ? classesArray[i].getName() : code + " - " + this.firstNonEmpty( classesArray[i].getName(), "" );
                    String classKey = classesArray[i].getKey();
                    // Courses with a blank key fall back to their alternate key; courses sharing a
                    // key overwrite the earlier title.
                    if( HttpUtil.isBlank( classKey ) )
                    {
                        classKey = classesArray[i].getAltKey();
                    }

	                if( HttpUtil.isBlank( selectedCourseKey ) )
	                {
	                    selectedCourseKey = classesArray[i].getTerm();
	                }

	                courseTitles.put( classKey, title );
	            }
	            
	            //Reload data if empty
	            if(AppState.announcementsByCourse.isEmpty()){
	            	AppState.selectedAnnouncements.clear();
            		this.coursesContainer.removeAllViews();
            		// The empty message goes first so it sits above any course lists added later.
            		this.coursesContainer.addView(emptyTextView, 0);
            		final CourseLoadTask task = new CourseLoadTask(this, this, DashboardScreen.feedUrl, true);

	                task.execute();
	 
	            }	           
	        }
        }

		// When the layout has both views, tapping the frame outside the content closes the screen;
		// the content's listener has no case, so taps inside it do nothing.
		View tabletModalFrame = findViewById( R.id.tablet_modal_frame );
		View tabletModalContent = findViewById( R.id.tablet_modal_content );
		
		if( tabletModalFrame != null && tabletModalContent != null )
		{
			tabletModalFrame.setOnClickListener( this );
			tabletModalContent.setOnClickListener( this );
		}
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        coursesContainer.removeAllViews();
        // The shared list is cleared so later screens do not see this screen's announcements.
        AppState.selectedAnnouncements.clear();
        
        // tablet only
    	if( DeviceUtils.isTablet( this ) && DeviceUtils.isModalIntent(getIntent()) )
    	{
    		DeviceUtils.getInstance().endModal();
    	}
    }

    @Override
    protected void onPause()
    {
        // Views are removed only when the screen is actually closing, not on an ordinary pause.
        if(isFinishing())
        {
            coursesContainer.removeAllViews();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();        
        // While a load is pending the views are left as they are.
        if( !isLoading())
        {
        	// Full rebuild: holders, shared list and views are cleared and the empty message
        	// re-added before populating.
        	this.courseHolders.clear();
        	AppState.selectedAnnouncements.clear();
        	this.coursesContainer.removeAllViews();
            this.coursesContainer.addView(emptyTextView, 0);
        	populateCourseLists();
        }
    }
    
}
