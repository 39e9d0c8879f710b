/*
 * Sets up a tablet building screen in one of two modes, chosen by a boolean intent extra: a browse
 * mode that hides the search field and shows a title with a dropdown icon and a building spinner,
 * or a search mode that shows the search field, the keyboard and a cancel icon. The header title
 * comes from the intent, or falls back to the buildings string. The views it finds are kept in
 * public static fields, so any class reading them shares them with this activity. These fields are
 * cleared in onDestroy, and searchText is also nulled in browse mode.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

/**
 * Tablet screen showing the list of buildings, with an optional search field
 */
public class TabletSearchBuildingScreen extends FragmentActivity  implements View.OnClickListener {
    /**
     * Static view references outlive the activity instance, so readers must expect null after
     * onDestroy, and searchText is also null whenever the screen opened in browse mode.
     */
    public static EditText searchText;
    public static Spinner buildingSpinner;
    public static TextView titleView;
    public static ImageView cancelButton;																
    private String title;  
    
    @Override
    public void onClick(View v) {
        // Both header navigation ids close the screen, hiding the keyboard first so it does not
        // stay up over the previous screen.
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:  {
                hideKeyboard();
                finish();
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);																							
        setContentView(R.layout.screen_building_search_sidebar);
        title = getIntent().getStringExtra(IntentExtras.bannerTitle);
        title = title == null ? getString(R.string.buildings) : title ;
        setHeaderWithActions(title, getString(R.string.home), this);
        setHeaderButtons(false, false, false); 
        searchText = (EditText) findViewById(R.id.searctTxt);
        cancelButton = ((ImageView) findViewById(R.id.header_cancel_btn));
        // A LightingColorFilter with an add value of 0 multiplies each colour channel of the icon
        // by the theme colour, tinting the cancel icon.
        LightingColorFilter cancelFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
        Drawable cancelDrawable = getResources().getDrawable(R.drawable.icon_action_cancel); 
        cancelDrawable.setColorFilter(cancelFilter);
        cancelButton.setImageDrawable(cancelDrawable);
        cancelButton.setContentDescription(getString(R.string.talkback_cancel_search_button_string));
        
        
        // A missing extra counts as false, so browse mode is the default.
        if(!this.getIntent().getBooleanExtra(IntentExtras.tabletBuildingSearchText, false)){																						    			
        	searchText.setFocusable(false);
			searchText.setVisibility(View.GONE);																			
			cancelButton.setVisibility(View.GONE);
			// Nulling the field after hiding it means static readers see no search field in browse
			// mode.
			searchText=null; 
            
            findViewById(R.id.header_title_id).setVisibility(View.VISIBLE);				
			findViewById(R.id.header_right_container_id).setVisibility(View.VISIBLE);	
			findViewById(R.id.header_overflow_id).setVisibility(View.VISIBLE);
			
			titleView = (TextView) findViewById(R.id.header_spinner_view_id);		

			titleView.setVisibility(View.VISIBLE);	
			titleView.setTextColor(ThemeColors.getTextBannerColor(this));
			// Focus goes to the title so the hidden search field cannot take it.
			titleView.requestFocus(); 
			
			LightingColorFilter lcf = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
			Drawable d = getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
			d.setColorFilter(lcf);
			titleView.setCompoundDrawablesWithIntrinsicBounds (null, null, d, null);
						
			buildingSpinner = (Spinner) findViewById(R.id.building_list_spinner);			
			hideKeyboard();
		}
		else{
			// Search mode: the title is hidden and the overflow is removed, leaving the search
			// field and cancel icon in the header.
			searchText.setVisibility(View.VISIBLE);																				
			showKeyboard();			
			findViewById(R.id.header_title_id).setVisibility(View.GONE);
			findViewById(R.id.header_right_container_id).setVisibility(View.VISIBLE);	
			findViewById(R.id.header_overflow_id).setVisibility(View.GONE);
			setCancelVisible(true);
		}
    }
    
    @Override
    protected void onDestroy() {																																
        super.onDestroy();
        // Clearing the static fields keeps the destroyed activity's views from being held past its
        // lifetime.
        searchText = null;
        buildingSpinner = null;
        titleView = null;
        cancelButton = null;
    }
     
    
    @Override
    protected void onResume() {
        super.onResume();				
    }
      
}
