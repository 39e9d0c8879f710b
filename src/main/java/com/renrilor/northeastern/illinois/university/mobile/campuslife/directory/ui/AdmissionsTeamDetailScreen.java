/*
 * Shows one admissions team member, read from AppState.selectedEntry, which the admissions screen
 * sets before starting this one; with no member the screen finishes at once. onCreate picks the
 * header by layout: a close button for a modal on tablets, otherwise a back label from the intent.
 * It then fills name, title, photo, phone and email rows and the about text. Contact rows are
 * tagged with their labels so onClick can start an email chooser or a phone call. On tablets a
 * modal instance raises a shared active count in onCreate and lowers it in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Detail screen for a single admissions team member.
 */
public class AdmissionsTeamDetailScreen extends AbstractScreen
                                        implements android.view.View.OnClickListener
{
    
    /**
     * Selected team member shown by this screen
     */
    private FeedEntry teamMember;
 
    
    /**
     * Load user photo
     */
    private void loadImage(ImageView profileImg)
    //-----------------------------------
	{
    	// The image attribute takes priority. The enclosure is used only when its type is blank or
    	// contains "image", as in "image/jpeg"; otherwise no photo is loaded.
    	if (!isBlank(teamMember.getAttribute("image")))
    	{
		    new ImageLoadTask(this
		    		 , teamMember.getAttribute("image")
		             , profileImg
		             , false
		             , false
		             ).load();
    	}
    	else if (!isBlank(teamMember.getEnclosureUrl())
    	      && (isBlank(teamMember.getEnclosureType())
    	      || teamMember.getEnclosureType().indexOf("image") >= 0
    	      ))
		{
			new ImageLoadTask(this
					, teamMember.getEnclosureUrl()
		 	, profileImg
		 	, false
		 	, false
		 	).load();
		}
	}
    
    /**
     * Add detail data to view panel
     */
    private void addDetailRow(String title
    		                , String value
    		                )
    //-----------------------------------
	{
	   	// Blank values add no row, and the container is made visible only when the first row is
	   	// added.
	   	if (!isBlank(value))
	   	{
	   		LinearLayout parent = (LinearLayout)
	   								this.findViewById(
	   										R.id.admissions_detail_data_container_id);
			View child = this.getLayoutInflater()
		                 .inflate(R.layout.widget_list_item_horizontal, null);
			
			TextView text = (TextView) child.findViewById(
										R.id.list_item_horizontal_text1_id);
			text.setText(title);
			text = (TextView) child.findViewById(
								R.id.list_item_horizontal_text2_id);
			text.setText(value);
	      	
			child.findViewById(R.id.list_item_horizontal_id).setOnClickListener(this);
			// The tag is the row title, which onClick compares to "email" and "phone" ignoring
			// case, so the titles "Email" and "Phone" passed in onCreate must keep matching.
			child.findViewById(R.id.list_item_horizontal_id).setTag(title);
			
			parent.addView(child);
			
			parent.setVisibility(View.VISIBLE);
	   	}
	}
    
	/**
     * Manage visibility of the 'About <team member>' section
     */
    private void showAbout(String cardName
    		             , String description)
    //--------------------------
	{
    	// Nothing is changed for a blank description; otherwise the header reads "About " followed
    	// by the member name.
    	if (!isBlank(description))
    	{
    		View detailContainer = this.findViewById(
									        R.id.admissions_detail_about_id);
    	
    		// Apply the theme color to the section header
			TextView text = (TextView)detailContainer.findViewById(
													R.id.detail_header_text_id);
			text.setTextColor(ThemeColors.getPrimaryTextColor(this));
			
    		((TextView) detailContainer.findViewById(
    				R.id.detail_header_text_id)).setText("About " + cardName);
    		detailContainer.setVisibility(View.VISIBLE);
   		
    		this.findViewById(R.id.admissions_detail_description_id).setVisibility(View.VISIBLE);
    		((TextView) this.findViewById(
    				R.id.admissions_detail_description_id)).setText(description);
    	}
    }


	//
	//--------------------------------
	//   Activity overrides
	//--------------------------------
	//
	@Override
	public void onClick(View v) 
	//--------------------------
	{
		// Handles the modal background, navigation and contact rows. The modal content view also
		// routes here but falls to the default case, so taps inside it do nothing.
		switch (v.getId()) 
		{
		    //--------------------------------
		    //  Modal background close
		    //--------------------------------
	        case(R.id.tablet_modal_frame)			:
			{
				super.finish();
				break;
			}
			//--------------------------------
			//   Navigation
			//--------------------------------
			case(R.id.action_header_navigation_id) :
			case(R.id.header_button_left_id) 	    :
			{
			    this.finish();
				break;
			}
			//--------------------------------
			//    Click event for detail data row
			//--------------------------------
	        case(R.id.list_item_horizontal_id)	:
			{
				Object val = v.getTag();
				// val is the row title set in addDetailRow.
				if ("email".equalsIgnoreCase(val.toString()))
				{
					Intent intent = new Intent(
							 Intent.ACTION_SENDTO
							, Uri.parse("mailto:"
									+ teamMember.getAttribute("email")
									));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							|       Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// chooser
					startActivity(Intent.createChooser(intent
	                                                  , getString(R.string.send_email)));
				}
				else if ("phone".equalsIgnoreCase(val.toString()))
				{
					// ACTION_CALL dials at once rather than opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:" + 
				    		teamMember.getAttribute("phone_number")));
				    startActivity(callIntent);
				}
				
				break;
			}
			//--------------------------------
			//  n/a
			//--------------------------------
			default :
			{
			}
		}
	}
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	protected void onCreate(Bundle icicle)
	//------------------------------------
	{
		super.onCreate(icicle);

            setContentView(R.layout.screen_admissions_team_detail);

    		title = Tracker.ADMISSIONS_TEAM;
    		
            String substituteTitle = getIntent().getStringExtra(
                           IntentExtras.bannerButtonLabel);
            
            // Set by the admissions screen before it starts this activity; it may be null, which
            // the check below handles.
            this.teamMember = AppState.selectedEntry;



            /*
             * Header configuration
             *   - Modal versus inline detail screen
             */
    		if (DeviceUtils.isTablet(this))
            {
    	        // A modal launch on a tablet uses a close label and raises the shared active
    	        // count. onDestroy lowers it under the same two conditions, keeping the count
    	        // balanced.
    	        if(DeviceUtils.isModalIntent(getIntent()))
    	        {
                    DeviceUtils.getInstance().increaseActiveCount();
                    setupHeader((teamMember == null ? "" : teamMember.getAttribute("name"))
                    		  , getString(R.string.close)
                    		  , this);
    	        }
    	        else
    	        {
                    // Inline tablet and phone headers use the intent's back label, or the
                    // admissions string when it is missing.
                    setupHeader((teamMember == null ? "" : teamMember.getAttribute("name"))
                            , (substituteTitle == null  ? getString(R.string.admissions) 
                                : substituteTitle), this);
    	        	
    	        }
                
            } 
            else
            {
                setupHeader((teamMember == null ? "" : teamMember.getAttribute("name"))
                		  , (substituteTitle == null  ? getString(R.string.admissions) 
                			  					  : substituteTitle), this);
            }

            
        	// With no member the header shows an empty name and the activity finishes without
        	// filling any fields.
        	if (this.teamMember == null)
        	{
        		finish();
        	}
        	else
        	{
        		// Team member name, company
        		((TextView) this.findViewById(
        							R.id.admissions_detail_name_id)).setText(
        														   teamMember.getAttribute("name"));
        		((TextView) this.findViewById(
        							R.id.admissions_detail_company_id)).setText(
        															teamMember.getTitle());
        		
 
        	   	// Apply the theme color to the section header
        	   	View detailContainer = this.findViewById(
					        					R.id.admissions_detail_contact_info_id);
	
        		// Populate 'contact info' section
        		TextView text = (TextView)detailContainer.findViewById(
														R.id.detail_header_text_id);
        		text.setTextColor(ThemeColors.getPrimaryTextColor(this));
    			
        		((TextView) detailContainer.findViewById(
        				R.id.detail_header_text_id)).setText(
        									this.getString(R.string.contact_info));
        		detailContainer.setVisibility(View.VISIBLE);
			
        		// Load picture
        		loadImage((ImageView)findViewById(
        		   				R.id.admissions_detail_image_id));

        		// Other contact info
        		addDetailRow("Phone"
        				   , teamMember.getAttribute("phone_number")
        				   );
        		
        		addDetailRow("Email"
		 				   , teamMember.getAttribute("email")
		 				   );

        		showAbout(teamMember.getAttribute("name")
        				, teamMember.getDescription()
        				);

        		// listener registration
				View modalFrame   = findViewById(R.id.tablet_modal_frame);
				View modalContent = findViewById(R.id.tablet_modal_content);
				//   - register explicit action to close on modal background
        		if (modalFrame   != null
        		&&	modalContent != null	
        		   )
        		{
        			// Both modal views exist only in the modal layout. The frame closes the
        			// screen, and the content's listener takes taps inside it so they do not close
        			// it.
        			modalFrame.setOnClickListener(this);
        			modalContent.setOnClickListener(this);
        		}
        	}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() 
	//-----------------------		
	{		
		super.onDestroy();
		
       	// Mirrors the check in onCreate so only modal tablet instances lower the count.
       	if (DeviceUtils.isTablet(this))
    	{
	        if(DeviceUtils.isModalIntent(getIntent()))
	        {
	        	DeviceUtils.getInstance().decreaseActiveCount();
	        }
    	}    
	}
}
