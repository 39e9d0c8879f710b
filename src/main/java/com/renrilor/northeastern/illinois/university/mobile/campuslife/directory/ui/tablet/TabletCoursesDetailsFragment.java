/*
 * Shows the detail pane of a tablet course screen for announcement or discussion feed entries and
 * for assignments. showAnnouncements, which showDiscussions also goes through, loads entries from
 * AppState and passes the first to showItem. showItem records its key in the notification map,
 * resolves its link, then renders it with showDetail or loads the link page. showAssignments
 * renders the first assignment through showAssignmentDetails. Both rebuild only while hasSelection
 * is false, and the mode flags they set pick the tracking label in onClick. Most views are found
 * through the host activity rather than the fragment's own view.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.Assignment;
import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class TabletCoursesDetailsFragment  extends Fragment implements View.OnClickListener, LoginCallback {
	
	/**
	 * Cache of parsers, one per entry of datePatterns at the same index, built on the first call
	 * to parseWithPatterns and shared by every instance.
	 */
	private static SimpleDateFormat[] dateFormats;
	
	/**
	 * Compared case-insensitively in parseFlag, so "TRUE" or "True" also count as set.
	 */
	protected static String  trueString =  "true";

	/**
	 * Computed once, when the class is first loaded.
	 */
	static long launchTime = HttpUtil.gmtMidnightMillis();
	
	/**
	 * Tried strictly in this order by parseWithPatterns, and the first one that parses wins.
	 * DateFormat.parse accepts a match of the leading part of a string, so a pattern with more
	 * fields has to come before a shorter one with the same start, as the 'T' time forms do before
	 * "yyyy-MM-dd".
	 */
	private static String[] datePatterns = new String[] {             
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyyMMdd'T'HH:mm:ss",
        "MMMMM dd, yyyy",
        "yyyy-MM-dd",
        "EEE, MMM dd, yyyy",
        "MM/dd/yyyy HH:mm:ss aa",
        "EEE, dd MMM yyyy HH:mm:ss Z",      // RFC 822
        "EEE, dd MMM yyyy HH:mm:ss ZZZ",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm:ss z",
        "MM/dd/yyy HH:mm:ss",
        "EEE, dd MMM yyyy HH:mm:ss 'Z'",    // Sat, 28 Apr 2007 00:16:09 Z
        "EEE, dd MMM yyyy HH:mm:ss",        // RFClike    
        "EEE, dd MMM yyyy",
        "dd MMM yyyy HH:mm:ss zzz",         // "25 Dec 2004 04:57:56 GMT"   
        "MM/dd/yyy",
        "dd/MM/yyy"
	};
	
	private TaskListener                headlineListener;
	
	/**
	 * Starts false.
	 */
	private boolean                     pendingFlag = false;
	
	/**
	 * Any nonzero value makes hasSelection true, which stops showAnnouncements and showAssignments
	 * from rebuilding the pane.
	 */
	private int                         selectedIndex;
	
	/**
	 * Icon drawn beside a feed entry; showDetail hides the image view entirely when this is -1.
	 */
	private int                         imageResId;
	
	/**
	 * Feed entries for announcements or discussions; index 0 is the one displayed and the one
	 * whose link is resolved.
	 */
	private FeedEntry[]					items;
	
	/**
	 * Set in onAttach from the host activity and used by showDetail to load remote images into the
	 * detail icon.
	 */
	private ImageCallback              imageLoader = null;
	
	/**
	 * Whether the footer link may be offered, driven by the module settings read in
	 * onActivityCreated, showAnnouncements and showAssignments.
	 */
	private boolean                      linkEnabled = true;
	
	/**
	 * The three mode flags are set by the show methods and cleared only in onActivityCreated, so
	 * more than one can be true; onClick checks discussion first, then announcement, then
	 * assignment.
	 */
	private boolean                      assignmentMode = false;
	
	private boolean                      announcementMode = false;
	
	private boolean                      discussionMode = false;
	
	/**
	 * Last link resolved for the displayed content, read by onClick to open the web screen and by
	 * loadLinkUrl.
	 */
	private String linkUrl;

	/**
	 * Parses a date string against the predefined patterns
	 * @param value
	 * @return parsed time in milliseconds, or 0 if null or unparseable
	 */
	public static long parseDate(String value) {
		
		// Zero doubles as the "no date" marker for callers such as showDetail and
		// showAssignmentDetails.
		long result = 0;
		
		if(value != null) {
			
			result = parseWithPatterns(value);
			
		}
		
		return result;
		
	}
	
	/**
	 * Builds a label from three bounds: midnight today, midnight yesterday and 11:59:59 PM
	 * yesterday. With now at 3 PM, anything from midnight to 3 PM today is "Today" and anything
	 * from yesterday's midnight to 23:59:59 is "Yesterday". A time after now, or older than
	 * yesterday, gets the full "M/d/yy hh:mm aa zz" form.
	 */
	private String formatRelativeDate(long date) {
		
		String result = "";
		
		Calendar cal = Calendar.getInstance();
		
		long now = cal.getTimeInMillis();
		
		// HOUR is the 12-hour field, so AM_PM must also be forced to AM to land on midnight.
		cal.set(Calendar.HOUR,          0);
		cal.set(Calendar.MINUTE,        0);
		cal.set(Calendar.SECOND,        0);
		cal.set(Calendar.MILLISECOND,   0);
		cal.set(Calendar.AM_PM,         Calendar.AM);
		
		long todayStart = cal.getTimeInMillis();
		
		// Steps back exactly 24 hours from now before truncating, so the same clearing gives
		// yesterday's midnight.
		cal.setTimeInMillis(now - 86400000);
		
		cal.set(Calendar.HOUR,          0);
		cal.set(Calendar.MINUTE,        0);
		cal.set(Calendar.SECOND,        0);
		cal.set(Calendar.MILLISECOND,   0);
		cal.set(Calendar.AM_PM,         Calendar.AM);
		
		long yesterdayStart = cal.getTimeInMillis();
		
		// Reuses yesterday's date on the calendar and moves it to the last second of that day.
		cal.set(Calendar.HOUR,          11);
		cal.set(Calendar.MINUTE,        59);
		cal.set(Calendar.SECOND,        59);
		cal.set(Calendar.MILLISECOND,   0);
		cal.set(Calendar.AM_PM,         Calendar.PM);
		
		long yesterdayEnd = cal.getTimeInMillis();
		
		
		// The upper bound is now, not the end of today, so a later time today falls through to the
		// full date format.
		if(date >= todayStart && date <= now) {
			
			result = "Today";
			
		} else if(date >= yesterdayStart && date <= yesterdayEnd) {
			
			result = "Yesterday";
			
		} else {
			
			result = DateFormatter.format("M/d/yy hh:mm aa zz", date);
			
		}
		
		return result;
		
	}
	
	/**
	 * Records the entry's unique key in the shared notification map and saves it, then refreshes
	 * the footer link. A non-blank best description is rendered as HTML; otherwise the resolved
	 * link page is loaded into the description view.
	 */
	private void showItem(FeedEntry item) {
		
		//Mark the item's notification key and save the notification map
		if(item != null) {
			
			String notificationKey = item.getString(IntentExtras.uniqueKey);
			if(!HttpUtil.isBlank(notificationKey)) {
				//Set the master Notification hashmap and save notification
				CampusLifeBadges.getNotificationMap(getActivity()).put(notificationKey, notificationKey );
			    CampusLifeBadges.saveNotificationMap(getActivity(), IntentExtras.mapNotification, (Hashtable )AppState.notificationMap);
			}
		}
		
		// Has to run before loadLinkUrl, because it is what stores this.linkUrl.
		updateLinkVisibility();
		
		if (!HttpUtil.isBlank(item.getBestDescription())) {
			showDetail(item);
		} else  {
			loadLinkUrl();
		} 
	}
	
	/**
	 * Check string for a true string
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static boolean parseFlag(String value, boolean defaultValue) {
		
	    return !HttpUtil.isBlank(value) ?  trueString.equalsIgnoreCase(value) : defaultValue;
	    
	}
	
	/**
	 * Replace the embedded file links
	 * 
	 * @param descStr
	 * @return updated description, or the original one on error
	 * 
	 */
	private String rewriteAttachments(String descStr) {
		String result;
		try {
			
			String key1 = getString(R.string.folder_key_string);
			String key2 = getString(R.string.attachments_key_string);
			
			result = descStr;
			
			//Replace folder key with the folder string
			if (result.indexOf(key1) > -1) {
	
				result = result.replace(key1, getString(R.string.folder_string));
			}
			//Replace attachments key with the attachments message
			if (result.indexOf(key2) > -1) {
				
				//Append extra words
				StringBuffer sb = new StringBuffer();
				sb.append("<br/>");
				sb.append("<b>");
				sb.append(getString(R.string.blackboard_attachments_msg));
				sb.append("</b>");
				sb.append("<br/><br/>");
				sb.append(getString(R.string.attachments_string));
				sb.append("<br/>");
				
				//Replace key with new string
				result = result.replace(key2, sb.toString());
			} else {
				
				StringBuffer sb = new StringBuffer();
				sb.append("<br/>");
				sb.append("<b>");
				sb.append(getString(R.string.blackboard_attachments_msg));
				sb.append("</b>");
				sb.append("<br/><br/>");
				sb.append(getString(R.string.attachments_string));
				sb.append("<br/>");
				// Ends with the same text as eofKey, so replacing eofKey with this buffer keeps
				// the anchor that follows.
				sb.append("<a href=\"@X@EmbeddedFile");
				
				String eofKey =  "<a href=\"@X@EmbeddedFile";
				
				//Insert the attachments message before the first embedded file link
				if (result.indexOf(eofKey) > -1) {
					// replaceFirst treats eofKey as a regular expression and the buffer as a
					// replacement pattern; eofKey has no regex metacharacters.
					result = result.replaceFirst(eofKey, sb.toString());				
				}
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
			result = descStr;
			
		}
		
		return result;
		
	}
	
	/**
	 * Fills the title, icon, date and HTML description of one feed entry, and also stores the
	 * entry's key as a timestamped value in AppState.
	 */
	private void showDetail(FeedEntry item) {
		
		//Register the item's notification key
		String notificationKey = item.getString(IntentExtras.uniqueKey);
		if(!HttpUtil.isBlank(notificationKey)) {
			AppState.storeTimestampedValue(getActivity(), notificationKey, notificationKey );
		}
		
		((TextView) getActivity().findViewById(R.id.news_detail_title_id)).setText(Html.fromHtml(item
				.getBestDescription()));
		
		ImageView iView = (ImageView) getView().findViewById(R.id.courses_detail_image_id);
		
		
		// The fixed resource is set first as a placeholder; a remote image from the "image" field
		// (only when it starts with "http") or an image-typed enclosure is then loaded over it.
		if(imageResId != -1) {
			
			iView.setImageResource(imageResId);
			iView.setVisibility(View.VISIBLE);
			
			//Load image here
			
			if(!HttpUtil.isBlank(item.getString("image")) && item.getString("image").startsWith("http")) {
				
				imageLoader.loadImage(item.getString("image"), iView);
				
			} else if(!HttpUtil.isBlank(item.getEnclosureUrl()) && !HttpUtil.isBlank(item.getEnclosureType())
					&& item.getEnclosureType().indexOf("image") >= 0) {
				
				imageLoader.loadImage(item.getEnclosureUrl(), iView);
				
			}
			
		} else {
			
			iView.setVisibility(View.GONE);
			
		}
		
		// Falls back to parsing the raw pubDate field, and leaves the date text empty when both
		// sources give 0.
		long date = item.getBestDate();
		
		if(date == 0) {
			
			date = parseDate(item.getString("pubDate"));
			
		}
		
		String dateStr = date == 0 ? "" : formatRelativeDate(date);
		
		((TextView) getActivity().findViewById(R.id.news_detail_date_id)).setText(dateStr);
		
		String descStr = item.getDescription();
		
		if(!HttpUtil.isBlank(descStr)) {
			
			getActivity().findViewById(R.id.news_detail_description_id).setVisibility(View.VISIBLE);

			try {
				// The one-argument decode also turns every '+' into a space; if decoding fails,
				// the raw text is kept.
				descStr = URLDecoder.decode(descStr);
			} catch(Exception e) { }
			
			descStr = "<font color=\"#939393\">" + descStr + "</font>";
			
			WebView descView = ((WebView) getActivity().findViewById(R.id.news_detail_description_id));
			
			// Clear the previous content
			descView.removeAllViews();			
			
			String baseUrl = null;
			
			// A non-null base URL is passed only when the markup contains an img tag; otherwise
			// the HTML loads with no base.
			if(descStr.contains("<img")) {
				
				baseUrl = "http://google.com";
						
			}
			
			descView.getSettings().setJavaScriptEnabled(true);
			descView.loadDataWithBaseURL(baseUrl, descStr, "text/html", "UTF-8", null);
			
		} else {
			
			getActivity().findViewById(R.id.news_detail_description_id).setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Try to parse a string against the predefined patterns
	 * @param value
	 * @return value of parsed date or 0 if default
	 */
	private static long parseWithPatterns(String value) {
		// Builds the parsers lazily, in English so month and day names match. Patterns ending in a
		// literal 'Z' get UTC, since the Z is not read as a zone. Each parser is non-lenient, so
		// out-of-range fields fail instead of rolling over. The loop stops at the first success;
		// if none parse, the result stays 0.
		long result = 0;
		
		if(dateFormats == null) {
			dateFormats = new SimpleDateFormat[datePatterns.length];
			for (int i = 0; i < datePatterns.length; i++) {
				dateFormats[i] = new SimpleDateFormat(datePatterns[i], Locale.ENGLISH);
				if (datePatterns[i].endsWith("'Z'")) dateFormats[i].setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}
		
		for(int i = 0; i < dateFormats.length; i++) {
			try {
				
				dateFormats[i].setLenient(false);
				result = dateFormats[i].parse(value).getTime();
				
				break;
				
			} catch(ParseException pe) { }
		}
		
		return result;
	}
	
	
	/**
	 * Starts from the entry's own link; if a "links" list exists, its first entry always replaces
	 * it, and every later entry of type text/html replaces it again, so the last HTML link wins.
	 * For links typed pdf, html, html, the third is returned; a first entry with no "link" gives
	 * null.
	 */
	private String extractLink(FeedEntry item) {
		
		String linkUrl = null;
		
		linkUrl = item.getLink();
		
		ObjectList list = (ObjectList) item.getValue("links");
		
		if(list != null) {
			
			Object[] linkArray = list.toArray();
			
			for(int pa = 0; pa < linkArray.length; pa++) {
				
				// Each element of the links list is cast to a Hashtable with "type" and "link"
				// keys.
				Hashtable ht = (Hashtable) linkArray[pa];
				
				Object type = ht.get("type");
				
				if(pa == 0 || (type != null && type.toString().equals("text/html"))) {
					
					linkUrl = ht.get("link") == null ? null : ht.get("link").toString();
									
				}
				
			}
			
		}
		return linkUrl;
	}
	
	/**
	 * Assignments to display; only index 0 is shown.
	 */
	Assignment[] entries;
	/**
	 * Renders the first assignment: its label as the title (blank becomes empty), its DueDate as
	 * "Due: ..." when it parses, and its decoded and rewritten description. It then wires or drops
	 * the footer link.
	 */
	private void showAssignmentDetails() {
		
		if(entries.length > 0) {
			
			String title = entries[0].getLabel();
			
			if(HttpUtil.isBlank(title)) {
				
				title = "";
				
			}
			
			((TextView) getActivity().findViewById(R.id.news_detail_title_id)).setText(title);
			
			String date = entries[0].getString("DueDate");
			
			String dateStr = "";
			
			// A DueDate holding the literal text "null" is treated like a missing one.
			if(date != null && !date.equals("null")) {
				
				long dueDate = parseDate(date);
				
				if(dueDate > 0) {
					
					dateStr = getString(R.string.due_string) + ": " +
							EventListTask.formatDate("MMM dd, yyyy hh:mm aa zz", dueDate);
					
				}
				
			}
			
			((TextView) getActivity().findViewById(R.id.news_detail_date_id)).setText(dateStr);
			
			String descStr = entries[0].getDescription();
			
			if(!HttpUtil.isBlank(descStr)) {
				
				getActivity().findViewById(R.id.news_detail_description_id).setVisibility(View.VISIBLE);

				//Decode description string
				try {
					descStr = URLDecoder.decode(descStr);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				//Replace the embedded files
				try {
					descStr = rewriteAttachments(descStr);				
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				
				descStr = "<font color=\"#939393\">" + descStr + "</font>";
				
				WebView descView = ((WebView) getActivity().findViewById(R.id.news_detail_description_id));
				
				// Clear the previous content
				descView.removeAllViews();
				descView.clearView();
				
				descView.getSettings().setJavaScriptEnabled(true);
				// Unlike showDetail, the assignment description gets its own
				// EmbeddedFileWebViewClient, bound to this fragment.
				descView.setWebViewClient(new EmbeddedFileWebViewClient(this));
				descView.loadDataWithBaseURL(null, descStr, "text/html", "UTF-8", null);
				
			} else {
				
				getActivity().findViewById(R.id.news_detail_description_id).setVisibility(View.INVISIBLE);
				
			}
			
			// Overwrites the field onClick reads, so the footer link follows the assignment's URL.
			linkUrl = entries[0].getUrl();
			
			LinearLayout linkLayout = (LinearLayout) getActivity().findViewById(R.id.news_link_container_id);
			
			if(linkEnabled && !HttpUtil.isBlank(linkUrl)) {
				
				linkLayout.setOnClickListener(this);
				
			} else {
				
				// Clearing the field keeps onClick from opening a page, and resetLinkWeights
				// collapses the link button so the calendar button takes the whole row.
				linkUrl = null;
				
				resetLinkWeights();
				
			}
			
		}
		
	}
	
	/**
	 * Used when an entry has no description to show: the description WebView instead loads the
	 * page at the stored link, at 60% initial scale with zoom, JavaScript and DOM storage on. A
	 * blank link leaves the view as it was.
	 */
	private void loadLinkUrl() {
		
		String linkUrl = this.linkUrl;
		
		if (!HttpUtil.isBlank(linkUrl)) {

			WebView detailWebView = (WebView) getActivity().findViewById(R.id.news_detail_description_id);

			detailWebView.getSettings().setBuiltInZoomControls(true);
			detailWebView.getSettings().setJavaScriptEnabled(true);
			detailWebView.getSettings().setDomStorageEnabled(true);

			detailWebView.setInitialScale(60);
			detailWebView.loadUrl(linkUrl);

		}
		
	}
	
	/**
	 * Resolves the link from items[0] whatever entry is being shown, and stores it for onClick and
	 * loadLinkUrl. The link button is shown only for a non-blank link that matches
	 * Patterns.WEB_URL while linkEnabled is true; otherwise the whole footer is hidden, not just
	 * the link container.
	 */
	private void updateLinkVisibility() {
		
		String linkUrl;
		//Try to get the link from the first item
		linkUrl = extractLink(items[0]);
		this.linkUrl = linkUrl;
		
		if(!HttpUtil.isBlank(linkUrl) && linkEnabled && Patterns.WEB_URL.matcher(linkUrl).matches()) {
			
			LinearLayout linkLayout = (LinearLayout) getActivity().findViewById(R.id.news_link_container_id);
			
			//Fire onClick event from the given link
			linkLayout.setOnClickListener(this);
			
			linkLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			LinearLayout linkLayout = (LinearLayout) getActivity().findViewById(R.id.course_detail_footer_id);
			
			linkLayout.setVisibility(View.GONE);
			
		}
		
	}
	
	/****************** Calendar tasks ****************/
	
	/**
	 * Show a dialog prompting the user to save the assignment to the calendar.
	 */
	private void showCalendarDialog() {

		/* Launch dialog box to prompt user */
		DialogFactory.createConfirmDialog(getActivity(),
				getString(R.string.ask_for_add_assignment_to_calendar),
				getString(R.string.save_to_cal), getString(R.string.cancel),
				new CalendarAddClickListener(this)).show();

	}

	/**
	 * Switches the pane to assignments when nothing is selected. It gives both footer buttons
	 * equal width, enables the link only if the "assignmentsbuttonvisible" setting is "true", and
	 * takes assignments from AppState, or an empty array when there are none. It then shows the
	 * first assignment, or hides the footer and detail container and shows the empty view. Any
	 * exception is printed and the pane is left as far as it got.
	 */
	public void showAssignments() {
		
		assignmentMode = true;
		
		if(!hasSelection()) {
			try {
				
				setLinkWeights(true);
				
				String value = ContentLookup.coursesModule.getSettings().getSetting("assignmentsbuttonvisible");
				
				boolean isVisible = parseFlag(value, false);
				 
				linkEnabled = isVisible;
				
				entries = AppState.assignments == null ? new Assignment[0]
					: AppState.assignments;
				
				RelativeLayout containerDetail = (RelativeLayout) getActivity().findViewById(R.id.course_framework_container_id);
				
				LinearLayout detailEmpty = (LinearLayout) getActivity().findViewById(R.id.course_details_empty);
				
				getActivity().findViewById(R.id.course_detail_footer_id).setVisibility(View.VISIBLE);
				
				// Setup colors for footer link
				TextView actionId = ((TextView) getActivity().findViewById(R.id.link_action_text_id));
				actionId.setTextColor(ThemeColors.getSecondaryActionBarOverflowColor(getActivity()));
				actionId.setText(getString(R.string.view_assignment));
				
				// Setup colors for footer link
				TextView assignmentId = ((TextView) getActivity().findViewById(R.id.assignment_action_text_id));
				assignmentId.setTextColor(ThemeColors.getSecondaryActionBarOverflowColor(getActivity()));
				assignmentId.setText(getString(R.string.courses_save_assignment_label));
				

				
				LinearLayout linkAssignmentLayout = (LinearLayout) getActivity().findViewById(R.id.assignment_link_container_id);
				// The calendar button routes through onClick to showCalendarDialog.
				linkAssignmentLayout.setOnClickListener(this);
				
				if(entries != null && entries.length > 0) {
					
					containerDetail.setVisibility(View.VISIBLE);
					
					detailEmpty.setVisibility(View.GONE);
					
					showAssignmentDetails();
					
				} else {
					
					getActivity().findViewById(R.id.course_detail_footer_id).setVisibility(View.GONE);
					
					containerDetail.setVisibility(View.GONE); 
					
					detailEmpty.setVisibility(View.VISIBLE);
					
				}
				
			} catch(Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		
	}
	
	/**
	 * Sets the discussion flag before taking the announcement path, so both flags end up true and
	 * onClick uses the discussion label.
	 */
	public void showDiscussions(int resId) {
		
		discussionMode = true;
				
		showAnnouncements(resId);
		
	}

	@Override
	public void onLogin(String username, String password, boolean loaded,
			boolean success) {
		
	}

	/**
	 * Children have zero width, so the weights alone split the row. With true, the two buttons get
	 * weight 1 each, so half the row each, and the link button gets a 10 px right margin. With
	 * false, the link button gets weight 2 and the calendar button 0, so the link takes the full
	 * row.
	 */
	public void setLinkWeights(boolean assignmentClicked) {
		
		if(assignmentClicked) {
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			
			params1.rightMargin = 10;
			
			getActivity().findViewById(R.id.news_link_container_id).setLayoutParams(params1);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			
			getActivity().findViewById(R.id.assignment_link_container_id).setLayoutParams(params2);
			
		} else {
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
			
			getActivity().findViewById(R.id.news_link_container_id).setLayoutParams(params2);
			
			getActivity().findViewById(R.id.assignment_link_container_id).setLayoutParams(params1);
			
		}
		
	}
	
	/**
	 * Stores the icon for showDetail, then, only when nothing is selected, sets up the footer for
	 * a single link button. The "announcementsbuttonvisible" setting decides linkEnabled. The
	 * entries are loaded and the first is shown through showItem, or the empty view appears when
	 * there are none.
	 */
	public void showAnnouncements(int resId) {
		
		announcementMode = true;
		
		// Icon shown with the item
		this.imageResId = resId;
		
		boolean hasSelection = hasSelection();
		
		try {
			
			if(!hasSelection) {
				
				setLinkWeights(false);
				
				linkEnabled = parseFlag(ContentLookup.coursesModule.getSettings().getSetting("announcementsbuttonvisible"), false);
				
				String value = null;
				
				
				if(!HttpUtil.isBlank(value) && value.equalsIgnoreCase("Notification")) {
					
					items = AppState.notifications.toArray(new FeedEntry[0]);
					
				} else {
					
					// Copies the shared AppState selection into an array, so later changes to that
					// collection do not affect the displayed items.
					items = (FeedEntry[]) AppState.selectedEntries.toArray(new FeedEntry[0]);
					
				}
				
				RelativeLayout containerDetail = (RelativeLayout) getActivity().findViewById(R.id.course_framework_container_id);
				
				LinearLayout detailEmpty = (LinearLayout) getActivity().findViewById(R.id.course_details_empty);
				
				getActivity().findViewById(R.id.course_detail_footer_id).setVisibility(View.VISIBLE);
				
				// Setup colors for footer link
				TextView actionId = ((TextView) getActivity().findViewById(R.id.link_action_text_id));
				actionId.setTextColor(ThemeColors.getSecondaryActionBarOverflowColor(getActivity()));
				actionId.setText(getString(R.string.take_action));
				
				
				if(items != null && items.length > 0) {
					
					containerDetail.setVisibility(View.VISIBLE);
					
					detailEmpty.setVisibility(View.GONE);
					
					showItem(items[0]);
					
				} else {
					
					getActivity().findViewById(R.id.course_detail_footer_id).setVisibility(View.GONE);
					containerDetail.setVisibility(View.GONE); 
					
					detailEmpty.setVisibility(View.VISIBLE);
					
				}
				
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	
	/**
	 * Returns a flag indicating whether or not an item has been selected.
	 * @return boolean
	 */
	protected boolean hasSelection() {
		
		// The int field defaults to 0, so a new fragment counts as having no selection.
		return selectedIndex != 0;
		
	}
	
	/**
	 * Same weights as setLinkWeights(false) but applied the other way round: the link button gets
	 * 0 and the calendar button 2, so the calendar button fills the row.
	 */
	public void resetLinkWeights() {
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
		
		getActivity().findViewById(R.id.news_link_container_id).setLayoutParams(params1);
		
		getActivity().findViewById(R.id.assignment_link_container_id).setLayoutParams(params2);
		
	}
	
	/**
	 * Resets all mode flags and starts in the empty state, with the footer and detail container
	 * hidden, until a show method is called. linkEnabled is only ever turned off here, from the
	 * announcements setting, never back on.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		assignmentMode = false;
		
		announcementMode = false;
		
		discussionMode = false;
		
		String value = ContentLookup.coursesModule.getSettings().getSetting("announcementsbuttonvisible");
		boolean isVisible = parseFlag(value, false);
		if (!isVisible) {
			linkEnabled = false;
		}
		
		RelativeLayout containerDetail = (RelativeLayout) getActivity().findViewById(R.id.course_framework_container_id);
		
		LinearLayout detailEmpty = (LinearLayout) getActivity().findViewById(R.id.course_details_empty);
		
		LinearLayout linkLayout = (LinearLayout) getActivity().findViewById(R.id.news_link_container_id);
		
		// The link container may be absent from the activity's layout, so the listener is attached
		// only when it is found.
		if (linkLayout != null) {
			
			linkLayout.setOnClickListener(this);
			
		}
		
		getActivity().findViewById(R.id.course_detail_footer_id).setVisibility(View.GONE);
		
		containerDetail.setVisibility(View.GONE); 
		detailEmpty.setVisibility(View.VISIBLE);
		

	}

	/**
	 * The host activity must implement both TaskListener and ImageCallback; a failed cast is
	 * rethrown with the activity in the message.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {

			headlineListener = (TaskListener) activity;
			
			imageLoader = (ImageCallback) activity;

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()  + " must implement OnHeadlineSelectedListener");

		}

	}
	
	@Override
	public void onClick(View v) {
		
		// The link button opens the stored link in TabletNewsWebScreen, if there is one, and
		// always sends a tracking event named for the current mode. The calendar button opens the
		// save-to-calendar prompt.
		switch(v.getId()) {
		
		case R.id.news_link_container_id:
		{
			if(!HttpUtil.isBlank(linkUrl)) {
				
    			Intent intent = new Intent(getActivity(), TabletNewsWebScreen.class);
    			
				intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
				
				intent.putExtra(IntentExtras.webUrl, linkUrl);
				
				intent.putExtra(IntentExtras.classDisplayDetails, 0);
				
				// CLEAR_TOP with SINGLE_TOP reuses an existing TabletNewsWebScreen already in the
				// task instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				startActivity(intent);
				
			}
			
			String actionLabel = "View Detail Link ";
			if(discussionMode) {
				actionLabel = "View Discussion Link";
			} else if(announcementMode) {
				actionLabel = "View Announcement Link";
			} else if(assignmentMode) {
				actionLabel = "View Assignment Link";
			}
			// Tracked even when no link was opened because linkUrl was blank.
			Tracker.getInstance().track(actionLabel);
			
			break;
		}
		case R.id.assignment_link_container_id:
		{
			showCalendarDialog();
		}
		default:
		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout parameters from the XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.widget_course_detail_view, null);
		
		return view;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
	}
}
