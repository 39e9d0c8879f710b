/*
 * Shows one news entry taken from AppState.selectedNewsItem: an optional icon, the title rendered
 * from HTML, an absolute date with a relative time, and the description wrapped in a styled page
 * inside a WebView. onCreate reads the entry and the intent extras, sets up the header and then
 * calls populateViews, which calls loadIcon before filling the text views. On tablets with scaling
 * requested, onCreate raises a shared active count and onDestroy lowers it under the same
 * condition. Clicks on the back controls or on the tablet modal backdrop close the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.net.URLDecoder;

public class NewsDetailScreen_2 extends AbstractScreen implements View.OnClickListener
{
  /**
   * Entry shown by this screen. It is null after onCreate only when the screen finished at once,
   * and onDestroy relies on that to skip the count decrease.
   */
  private FeedEntry newsItem;

  /**
   * Drawable resource id from the intent, or -1 when none was supplied; -1 means there is no
   * fallback icon.
   */
  private int iconResId;

  
  /////////////////////////////
  // Private Helper Methods  //
  /////////////////////////////
  
  
  // PRECONDITION:  the news item has been read from AppState
  private void populateViews()
  {
    
    loadIcon();

    
    // TITLE
    String articleTitle = newsItem.getTitle();
    // A blank title leaves the title view as the layout inflated it.
    if( !HttpUtil.isBlank( articleTitle) ) {
      TextView newsTitleView = (TextView) findViewById(R.id.news_detail_title_id);
      newsTitleView.setText(Html.fromHtml(articleTitle));
    }

    // DATE
    long modificationDate = newsItem.getBestDate();
    
    // A missing extra counts as true, so a missing date is shown as the current moment unless the
    // caller asks otherwise.
    boolean defaultToToday = getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true);

    String dateString;
    String timeString;

    // init date views to today, if requested
    if(defaultToToday) {

      // With a zero date and defaulting on, both strings describe now: the date is today's and the
      // relative time is computed from two equal timestamps.
      dateString = EventListTask.formatDate("MMM dd, yyyy", 
	  (modificationDate == 0) ? System.currentTimeMillis() : modificationDate);
    
      timeString = EventListTask.formatRelativeTime(this, 
	      (modificationDate == 0) ? System.currentTimeMillis() : modificationDate, 
          System.currentTimeMillis());
      
    } else {

      // With defaulting off, a zero date gives empty strings, so both views show blank text.
      dateString = (modificationDate == 0) ? "" : 
    	  EventListTask.formatDate("MMM dd, yyyy", modificationDate);
    
      timeString = (modificationDate == 0) ? "" : 
    	  EventListTask.formatRelativeTime(this, modificationDate, System.currentTimeMillis());
    }
    

    TextView newsDateView = (TextView) findViewById(R.id.news_detail_date_id);
    newsDateView.setText( dateString );
    
    TextView newsTimeView = (TextView) findViewById(R.id.news_detail_time_id);
    newsTimeView.setText( timeString );

    // DESCRIPTION
    String description = newsItem.getDescription();
    if( !HttpUtil.isBlank( description ) ) {

      // keep the raw description if it cannot be decoded
      try {
        // The single-argument decode uses the platform default charset and turns each '+' into a
        // space. A malformed percent sequence throws, and the catch then keeps the undecoded text.
        description = URLDecoder.decode(description);
      }
      catch(Exception e) {
      }

      description = "<font color=\"#616161\">"+description+"</font>";

      // The style rule caps image width at the view width and the div wraps long words, so wide
      // pictures and long unbroken strings do not force horizontal scrolling.
      description = "<html><style type=\"text/css\">img {max-width:100%}</style>" +
          "<body><div style=\"word-wrap:break-word;charset:UTF-8;\">" +
          description +
          "</div></body></html>";

      // Only img tags from the description itself can match, because the wrapper's style rule
      // mentions img but never contains "<img".
      boolean hasImages = description.contains("<img");

      WebView descriptionView = (WebView) findViewById(R.id.news_detail_description_id);

      // Scripts inside the description do not run.
      descriptionView.getSettings().setJavaScriptEnabled(false);
      descriptionView.setVerticalScrollBarEnabled(false);

      // Markup with images is loaded against an http base URL instead of the default null one;
      // text-only markup uses null.
      descriptionView.loadDataWithBaseURL(
          hasImages ? "http://google.com" : null,
          description, "text/html", "UTF-8", null);

    } else {
      // With no description the WebView is removed from the layout rather than left empty.
      findViewById(R.id.news_detail_description_id).setVisibility(View.GONE);
    }
  }

  /**
   * Picks the first non-blank source in this order: the entry's "image" value, an enclosure whose
   * type contains "image", then the "thumbnail" value; the chosen source starts an ImageLoadTask
   * on the icon view.
   */
  private void loadIcon()
  {
    
    // ICON
    ImageView newsIcon = (ImageView) findViewById(R.id.news_detail_icon_id);
    
    if( !HttpUtil.isBlank( newsItem.getString("image") ) ) {
      
      new ImageLoadTask(this,
          newsItem.getString("image"), newsIcon, false, false).start();
      
    } else if( !HttpUtil.isBlank( newsItem.getEnclosureUrl() ) && 
               !HttpUtil.isBlank( newsItem.getEnclosureType() ) &&
               newsItem.getEnclosureType().indexOf("image") >= 0 ) {
      
      new ImageLoadTask(this, 
          newsItem.getEnclosureUrl(), newsIcon, false, false).start();
      
    } else if( !HttpUtil.isBlank( newsItem.getString("thumbnail") ) ) {
      
      new ImageLoadTask(this,
          newsItem.getString("thumbnail"), newsIcon, false, false).start();
      
    } else
      
      // no image and no default icon
      if( iconResId == -1 ) {
        // With nothing to load and no fallback, the icon view is hidden so it takes no space.
        newsIcon.setVisibility( View.GONE );
      }

    // Runs after every branch, so a supplied resource id is set on the icon view even when a load
    // task has just been started.
    if( iconResId != -1 )
      newsIcon.setImageResource( iconResId );

  }

  /////////////////////////////
  // Listener Methods        //
  /////////////////////////////
  
  
  @Override
  public void onClick(View v)
  {
    switch( v.getId() ) 
    {    
    
      case R.id.header_button_left_id:
      case R.id.action_header_navigation_id:
        finish();
        break;
       
        
      // Only the backdrop is listed here. The modal content has this listener too, but its id
      // falls through to default, so taps inside the content do nothing.
      case R.id.tablet_modal_frame: 
      	finish();
      	break;
      	
      default:  break;
    }
    
  }
  
  
  /////////////////////////////
  // Activity Life Cycle     //
  /////////////////////////////
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    
    super.onCreate(savedInstanceState);
    this.title = Tracker.NEWS_DETAIL;
    
    setContentView(R.layout.screen_news_detail_2);

    ///// INIT VARIABLES

    newsItem = AppState.selectedNewsItem;

    // Returning here also skips the active-count increase, which matches the null check in
    // onDestroy.
    if(newsItem == null) { 
      finish();
      return;
    }

    iconResId = getIntent().getIntExtra(IntentExtras.iconId, -1);

    // HEADING 
    String heading = getIntent().getStringExtra(IntentExtras.bannerTitle);
    // Without a banner title extra, the string resource is used.
    heading = (heading == null) ? getString(R.string.news_detail) : heading;

    if( DeviceUtils.isTablet(this) &&
    		DeviceUtils.shouldScale(getIntent()) ) {
      DeviceUtils.getInstance().increaseActiveCount();
    }

    ///// SET UP ACTION BAR

    setupHeader(heading, "", this);
    setHeaderButtonsVisible(false, false, false);


    ///// SET UP VIEWS

    populateViews();

    
    View modalArea = findViewById( R.id.tablet_modal_frame );
    View modalContent = findViewById( R.id.tablet_modal_content );
    // Only layouts that contain both modal views get the listeners; otherwise findViewById returns
    // null and this step is skipped.
    if( modalArea != null && modalContent != null ) {
    	modalArea.setOnClickListener( this );
    	modalContent.setOnClickListener( this );
    }
    
  }
  
  
  
  
  @Override
  protected void onDestroy()
  {
	  super.onDestroy();
	  
	// LAYOUT
	  if ( newsItem != null && DeviceUtils.isTablet(this) &&
			  DeviceUtils.shouldScale(getIntent()) ) {
	      // Mirrors the increase in onCreate; newsItem is non-null only when onCreate got past its
	      // early return.
	      DeviceUtils.getInstance().decreaseActiveCount();
	  }
  }

  
}
