/*
 * Shows the first assignment in AppState.assignments: its title, a formatted due date, an HTML
 * description in a WebView with JavaScript off, and a footer link that opens the assignment URL in
 * another app. onCreate reads a module setting that controls the footer, copies the assignments,
 * sets up the header and its add-to-calendar button, then calls populateDetails. The calendar
 * button opens a confirm dialog whose choice goes to CalendarDialogListener. Only index 0 of the
 * array is ever read.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.Assignment;

import java.net.URLDecoder;

public class CoursesAssignmentsDetailScreen extends AbstractScreen 
implements View.OnClickListener {
	/**
	 * Set in onCreate to an empty array when AppState.assignments is null; every read uses index
	 * 0.
	 */
	Assignment[] assignments;
	/**
	 * Gates the view-assignment footer; onCreate sets it false when the configuration setting is
	 * off.
	 */
	private boolean calendarEnabled = true;

    public static int screenIndex = 0;

    

    
    /**
     * Rewrites markers in the description: the folder key string becomes the folder label, and an
     * attachments heading either replaces the attachments key or, if that key is absent, goes
     * before the first embedded-file anchor. Any exception returns the input unchanged.
     */
    private String parseDate(String description){
        String dateWithFolderStrReplacement =description;
        try{
            String dateToReplaceStr =getString(R.string.folder_key_string);
            String attachmentsKeyStr =getString(R.string.attachments_key_string);
            if(description.indexOf(dateToReplaceStr)>-1){
                dateWithFolderStrReplacement = description.replace(dateToReplaceStr,getString(R.string.folder_string));
            }
            if(dateWithFolderStrReplacement.indexOf(attachmentsKeyStr)>-1){
                String attachmentsKeyStrReplacement ="<br/><b>"+ getString(R.string.blackboard_attachments_msg)+ "</b>"+"<br/><br/>"
                        + getString(R.string.attachments_string)+"<br/>";
                dateWithFolderStrReplacement=dateWithFolderStrReplacement.replace(attachmentsKeyStr,attachmentsKeyStrReplacement);
            }
            else{
                String attachmentsKeyStrNotFound ="<br/><b>"+getString(R.string.blackboard_attachments_msg)+"</b>"+"<br/><br/>"
                        +getString(R.string.attachments_string)
                        +	"<br/><a href=\"@X@EmbeddedFile";
                // Only the first embedded-file anchor gets the heading; the replacement ends with
                // the same anchor prefix, so the link itself is kept.
                if(dateWithFolderStrReplacement.indexOf("<a href=\"@X@EmbeddedFile")>-1){
                    dateWithFolderStrReplacement=(dateWithFolderStrReplacement
                            .replaceFirst("<a href=\"@X@EmbeddedFile",attachmentsKeyStrNotFound));
                }
            }
        }
        catch(final Exception aexx)
        {
            aexx.printStackTrace();
            dateWithFolderStrReplacement = description;
        }
        return dateWithFolderStrReplacement;
    }
    
    
    /**
     * displays dialog that asks user if they want to allow app to 
     * add homework to their calendar
     */
    private void showAddToCalendarDialog()
    {
    	String msg = getString(  R.string.ask_for_add_assignment_to_calendar );
		
        // The dialog only asks; the save is done by CalendarDialogListener when confirmed.
        DialogFactory.createConfirmDialog(this, msg, 
        		this.getString(R.string.save_to_cal),
        		this.getString(R.string.cancel), 
            new CalendarDialogListener(this) ).show();
    }
    
    
    private void populateDetails()
    {
    	View resourceNotes = null;
    	View resourceActions = null;
    	
    	// With an empty array no view is filled and the layout keeps its defaults.
    	if(assignments.length > 0 ){
    		
    		// grab the title
    		String title = assignments[0].getLabel();
    		if( HttpUtil.isBlank(title)){title="";}
    		((TextView)findViewById(R.id.news_detail_title_id))
    			.setText(title);
    		
    		//grab the due date
    		StringBuilder dateStr = new StringBuilder("");
    		String dueDate = assignments[0].getField("DueDate");
    		// The literal string "null" counts as no due date.
    		if(dueDate!=null&&!dueDate.equals("null")){
    			long milliSeconds = this.parseTimestamp(dueDate);	
    			// A timestamp that parses to zero or less adds no date line, so the date view is
    			// set to "".
    			if(milliSeconds>0){
    				dateStr.append(this.getString(R.string.due_string));
    				dateStr.append(": ");
    				dateStr.append(EventListTask.formatDate("MMM dd, yyyy hh:mm aa zz", milliSeconds));
    			}
    		}
    		((TextView)findViewById(R.id.news_detail_date_id))
    		.setText(dateStr.toString());
    		
    		//check if a description exists
    		String description = assignments[0].getDescription();
    		if(!HttpUtil.isBlank(description)){
    			resourceNotes=findViewById(R.id.news_detail_description_id);resourceNotes.setVisibility(View.VISIBLE);
    			try{
    				// The one-argument decode uses the platform default charset; if it throws, the
    				// undecoded text is kept.
    				description=URLDecoder.decode(description);
    			}
    			catch(final Exception ex)
    			{
    				ex.printStackTrace();
    			}
    			try{
    				description=this.parseDate(description);
    			}
    			catch(final Exception exx)
    			{
    				exx.printStackTrace();
    			}
    			// The grey font wrapper colors all of the description text.
    			description ="<font color=\"#939393\">"+description+"</font>";
    			WebView detailedOutput = ((WebView)findViewById(R.id.news_detail_description_id))  ;   
    			//remove all current views
    			detailedOutput.removeAllViews();
    			//clear old text
    			detailedOutput.clearView(); 

    			final WebSettings settings = detailedOutput.getSettings(); 
    			// JavaScript stays off; link clicks are passed to EmbeddedFileWebViewClient.
    			settings.setJavaScriptEnabled(false);
    			detailedOutput.setWebViewClient(new EmbeddedFileWebViewClient(this));
    			// The null base URL means relative links in the description have no base to
    			// resolve against.
    			detailedOutput.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    		}
    		else{findViewById(R.id.news_detail_description_id).setVisibility(View.INVISIBLE);}
    		
    		//add the link action
    		String link = assignments[0].getUrl();
    		resourceActions = findViewById(R.id.news_detail_footer_id);
    		resourceActions.setVisibility(View.VISIBLE);
    		// The footer is shown and clickable only when the setting allows it and the URL is
    		// non-blank; otherwise it is hidden with no listener.
    		if(calendarEnabled&&!HttpUtil.isBlank(link)){
    			LinearLayout linkActionContainer = (LinearLayout) findViewById(R.id.news_link_container_id);
    			linkActionContainer.setOnClickListener(this);
    		}
    		else{
    			resourceActions.setVisibility(View.GONE);
    		}
    		
    	}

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
			case R.id.header_optional_view_id:
				this.showAddToCalendarDialog();
				break;
			case R.id.news_link_container_id:
				
				String link = this.assignments[0].getUrl();
				if(!HttpUtil.isBlank(link))
				{
					try
					{
						// ACTION_VIEW lets the system choose an app; if none can handle the URL, a
						// toast is shown.
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(link));
						this.startActivity(intent);
						Tracker.getInstance().track( Tracker.COURSES_VIEW_ASSIGNMENT );
					}
					catch( ActivityNotFoundException anf)
					{
						Toast.makeText(this, getString( R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.screen_news_detail);
         
        // the view assignment link can be turned off by configuration
        boolean showAtts = parseFlag( ContentLookup.coursesModule.getConfig().getSetting( "assignmentsbuttonvisible" ), false);
        if(!showAtts){calendarEnabled=false;}
        
        this.assignments = (AppState.assignments==null)?new Assignment[0]:AppState.assignments;
        
       	// tablet
    	if( DeviceUtils.isTablet( this ) && DeviceUtils.isModalIntent(getIntent()) )
    	{
    		DeviceUtils.getInstance().beginModal();
    		setupHeader( this.getString(R.string.detail), "", this ); 
    	}
    	// phone
    	else
    	{
    		setupHeader( this.getString( R.string.detail ), "", this );
    	}
    	
        final int imgColor = ThemeColors.getSecondaryActionBarOverflowColor( this );
        // A zero add term makes the filter multiply the icon's colors by the theme color, tinting
        // it.
        final LightingColorFilter colorFilter = new LightingColorFilter( imgColor, 0 );
        ImageView imgBtn = (ImageView) findViewById(R.id.header_optional_view_id);
        
        //add to calendar
        Drawable drwCal = getResources().getDrawable(R.drawable.ic_action_addtocalendar);
        drwCal.setColorFilter(colorFilter);
        imgBtn.setImageDrawable(drwCal);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setOnClickListener(this);
        
        TextView araText = (TextView)findViewById(R.id.link_action_text_id);
        araText.setTextColor(ThemeColors.getTextBannerColor(this));        	
        araText.setText(getString (R.string.view_assignment));  
        
        // Must run after calendarEnabled and assignments are set, since populateDetails reads
        // both.
        this.populateDetails();
        View tabletModalFrame = findViewById( R.id.tablet_modal_frame );
		View tabletModalContent = findViewById( R.id.tablet_modal_content );
		
		if( tabletModalFrame != null && tabletModalContent != null )
		{
			tabletModalFrame.setOnClickListener( this );
			tabletModalContent.setOnClickListener( this );
		}
		ScrollView detailScrollView = (ScrollView) findViewById(R.id.news_detail_scrollview_id);
		// Resets the scroll so the detail opens at the top.
		detailScrollView.smoothScrollTo(0, 0);       
		
		if( accessibilityEnabled )
		{
			// Gives the icon-only calendar button a spoken label for screen readers.
			imgBtn.setContentDescription( this.getString( R.string.talkback_addtocalendar_button_string) );
		}
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// tablet only
    	if( DeviceUtils.isTablet( this ) && DeviceUtils.isModalIntent(getIntent()) )
    	{
    		// Ends the modal begun in onCreate for the same tablet and intent check.
    		DeviceUtils.getInstance().endModal();
    	}
    }


}
