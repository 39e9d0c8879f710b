/*
 * Shows the event held in AppState.selectedEvent and offers to email it or save it to a calendar.
 * The start and end times are sorted into three cases: all-day (a span of about 24 hours), one
 * day, and multi-day. Those cases choose the date and time text, the row labels and the calendar
 * extras. onCreate builds shareText alongside the views, and the email action sends that text. On
 * tablets in modal mode, onCreate calls onModalShown and onDestroy calls decreaseActiveCount.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.core.common.Logger;
import com.school.model.EventItem;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class EventDetailScreen extends AbstractScreen implements View.OnClickListener {

	/**
	 * Matches http, https, ftp and file URLs; the last character class leaves out trailing
	 * punctuation such as a period or comma, so a URL that ends a sentence is linked without it.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",Pattern.CASE_INSENSITIVE);
	private EventItem event;
	private String shareText = "";
	/**
	 * Compares year, then month, then day of the month of start and end in the default time zone.
	 * For example, an event from 11 pm to 1 am the next day has equal years and months but days
	 * differing by one, so it is multi-day. An end time of 0 always counts as a single day.
	 */
	private boolean isMultiDay(){
		int dateDiff = 0;
		if (event.getEndTime() != 0 ){
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(new Date(event.getStartTime()));
			int sday = startCal.get(Calendar.DATE);
			int smonth = startCal.get(Calendar.MONTH);
			int syear = startCal.get(Calendar.YEAR);
			startCal.setTime(new Date(event.getEndTime()));
			int eday = startCal.get(Calendar.DATE);
			int emonth = startCal.get(Calendar.MONTH);
			int eyear = startCal.get(Calendar.YEAR);
			dateDiff = ((syear-eyear == 0)?0:(syear-eyear));
			dateDiff = (dateDiff == 0)?(smonth-emonth):dateDiff;
			dateDiff = (dateDiff == 0)?(sday-eday):dateDiff;
		}
		return (dateDiff != 0);
	}
	
	private String formatDateRange(){
		long timeDiff = event.getEndTime() - event.getStartTime();
		// A span from 85,800,000 to 87,000,000 ms (23 h 50 min to 24 h 10 min) is treated as
		// all-day, as is a missing end. Either shows only the date, and falls back to launchTime
		// when the start is 0.
		if(event.getEndTime()==0 ||(timeDiff>=85800000 && timeDiff <= 87000000)){//all day event
			return Logger.formatDate(this, event.getStartTime() == 0 ? launchTime : event.getStartTime(),true);
		}
		else {//display based on start and end
			// for multi-day events, only display the date(s). 
			return (timeDiff<=86400000 && !isMultiDay())
				? 
				(event.getStartTime() == 0 ? Logger.formatDate(this, launchTime,true): Logger.formatDate(this,event.getStartTime(),true))
				: Logger.formatDateTime(this, event.getStartTime());
		}
	}
	/**
	 * Holds the text formatTimeRange returned; the save-to-calendar handler checks it for the
	 * "All-day" literal.
	 */
	private String timeLabel = null;
	private String formatTimeRange(){
		long timeDiff = event.getEndTime() - event.getStartTime();
		if (timeDiff >= 85800000 && timeDiff <= 87000000){ //all day event
			return "All-day";
		} else {
			// For one-day events, a missing end gives the start time alone and otherwise "start -
			// end". Multi-day events show the end date and time, matching the End label set in
			// onCreate.
			return (timeDiff<=86400000 && !isMultiDay())//events within one day
				? ((event.getEndTime() == 0)? Logger.formatTime(this, event.getStartTime()):Logger.formatStartTime(this,event.getStartTime())+" - "+Logger.formatTime(this,event.getEndTime())) //single time or start/end time
				: Logger.formatDateTime(this,event.getEndTime());//end date/time					
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title = Tracker.EVENT_DETAIL;
		event = AppState.selectedEvent;

		// Without a selected event the screen closes at once and builds no views.
		if ( event == null )
		{
			finish();
		}
		else
		{
			View root = getLayoutInflater().inflate(
					R.layout.screen_event_detail, null);
			
			if (event != null)
			{				
				TextView eventTitle = (TextView) root
						.findViewById(R.id.event_detail_title_id);
				eventTitle.setText(event.getTitle() == null ? "" : event.getTitle());
				
				// shareText collects label and value lines in the order shown on screen and
				// becomes the email body.
				shareText = getString(R.string.title_string)+": "+eventTitle.getText()+"\n";
				
			    ((TextView)root.findViewById(R.id.event_detail_date_id))
				.setText(formatDateRange());
				
				TextView eventDateLabel = ((TextView)root.findViewById(R.id.date_text));
				long timeDiff = event.getEndTime() - event.getStartTime();
				// The label follows the same three cases as formatDateRange: Date for all-day or
				// one-day events, Start for longer ones.
				if(timeDiff>=85800000 && timeDiff <= 87000000){//all day event
					eventDateLabel.setText(getString(R.string.date_string)+": ");
					shareText += getString(R.string.date_string)+": "+formatDateRange()+"\n";
				}
				else {//display based on start and end
					// for multi-day events, only display the date(s). 
					if(timeDiff<=86400000 && !isMultiDay()){
						eventDateLabel.setText(getString(R.string.date_string)+": ");
						shareText += getString(R.string.date_string)+": "+formatDateRange()+"\n";
					}else{
						eventDateLabel.setText(getString(R.string.start_string)+": ");
						shareText += getString(R.string.start_string)+": "+formatDateRange()+"\n";
					}
				}
				
				TextView eventTimeLabel = ((TextView)root.findViewById(R.id.time_text));
				// Time is used for all-day, open-ended and one-day events, End for multi-day ones,
				// matching what formatTimeRange returns for each case.
				if(event.getEndTime()==0 ||(timeDiff>=85800000 && timeDiff <= 87000000)){//all day event
					eventTimeLabel.setText(getString(R.string.time_string)+": ");
					timeLabel = formatTimeRange();
					shareText += getString(R.string.time_string)+": "+formatTimeRange()+"\n";
				}
				else {//display based on start and end
					// for multi-day events, only display the date(s). 
					if(timeDiff<=86400000 && !isMultiDay()){
						eventTimeLabel.setText(getString(R.string.time_string)+": ");
						timeLabel = formatTimeRange();
						shareText += getString(R.string.time_string)+": "+formatTimeRange()+"\n";
					}else{
						eventTimeLabel.setText(getString(R.string.end_string)+": ");
						timeLabel = formatTimeRange();
						shareText += getString(R.string.end_string)+": "+formatTimeRange()+"\n";
					}
				}
			    ((TextView)root.findViewById(R.id.event_detail_time_id))
				.setText(formatTimeRange());

				if (!HttpUtil.isBlank(event.getLocation()))
				{
					TextView eventLocationField = ((TextView) root
							.findViewById(R.id.event_detail_location_id));
					eventLocationField.setText(event.getLocation());
					shareText += getString(R.string.location_label)+event.getLocation()+"\n";
				}
				else
				{
					root.findViewById(
							R.id.event_detail_location_container_id)
							.setVisibility(View.GONE);
				}

				TextView descriptionField = (TextView) root
						.findViewById(R.id.event_detail_description_id);

				if (!HttpUtil.isBlank(event.getDescription()))
				{
					// Newlines become <br/> first because HTML parsing would otherwise merge them;
					// toString then drops any spans so Linkify can add its own.
					descriptionField.setText(Html.fromHtml(event.getDescription().replace("\n","<br/>")).toString());
					
					
					// Linkify emails, phone numbers and addresses, then URLs via the pattern
					Linkify.addLinks(descriptionField, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
					// An empty scheme prefix leaves matched URLs as written, since the pattern
					// already requires a scheme.
					Linkify.addLinks(descriptionField, URL_PATTERN, "");
					
					// The email copy is parsed without the <br/> conversion, so its line breaks
					// can differ from the on-screen text.
					shareText += getString(R.string.description_string)+": "+ Html.fromHtml(event.getDescription()).toString()+"\n";
				}
				else
				{
					descriptionField.setVisibility(View.GONE);
				}
			}
			setContentView(root);

			String bannerButtonLabel = getIntent()
					.getStringExtra(IntentExtras.bannerButtonLabel);
			String bannerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
			// Modal tablet screens get a Close button and register with DeviceUtils; onDestroy
			// balances this with decreaseActiveCount.
			if (DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent()))
			{
				DeviceUtils.getInstance().onModalShown();
				bannerTitle = (bannerTitle == null)? getString(R.string.event_detail):bannerTitle;
				setupHeader(bannerTitle, getString(R.string.close), this);
			}
			else
			{
				bannerTitle = (bannerTitle == null)? getString(R.string.event_detail):bannerTitle; 
				bannerButtonLabel = HttpUtil.isBlank(bannerButtonLabel) ? getString(R.string.back)
						: bannerButtonLabel;
				setupHeader(bannerTitle, bannerButtonLabel, this);
			}

			// -1 means no icon was passed, and the layout's default image stays.
			int iconId = getIntent().getIntExtra(IntentExtras.iconId, -1);

			if (iconId != -1)
			{
				((ImageView) findViewById(R.id.event_detail_icon_id))
						.setImageResource(iconId);
			}
			
			findViewById(
					R.id.event_detail_send_email_id)
					.setOnClickListener(this);
			findViewById(
					R.id.event_detail_save_calendar_id)
					.setOnClickListener(this);
			View modalFrame = findViewById(R.id.tablet_modal_frame);
			View modalContent = findViewById(R.id.tablet_modal_content);
			// Both views exist only in the tablet modal layout, so phones skip this step.
			if (modalFrame != null && modalContent != null)
			{
				modalFrame.setOnClickListener(this);
				modalContent.setOnClickListener(this);
			}
			
			findViewById(R.id.event_detail_icon_id).
					setContentDescription(getString(R.string.event_calendar_icon_content_desc));

		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.action_header_navigation_id:
			finish();
			break;
		case R.id.header_button_left_id:
			finish();
			break;
		case R.id.tablet_modal_frame:
			super.finish();
			break;
		case R.id.event_detail_send_email_id:
		{
			String subject = getString(R.string.share_event_email_subject);

			if ( ContentLookup.infoModule != null &&
			ContentLookup.infoModule.getElement() != null &&
			HttpUtil.isBlank( subject ) ) {

				String orgStr = ContentLookup.infoModule.getElement().getAttribute("organization");

				// The organization fallback is used only when the subject string resource is
				// blank; for example, organization "A~B" gives the subject "A event: ".
				if ( HttpUtil.isBlank( orgStr ) )
				{
					subject = "";
				}
				else
				{
					subject = (
							(orgStr.indexOf('~') > -1) ?
									orgStr.substring(0, orgStr.indexOf('~')) : orgStr) + " event: ";
				}
			}

			// SENDTO with a bare mailto: URI limits the chooser to email apps.
			Intent i = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:"));
			i.putExtra(Intent.EXTRA_SUBJECT,subject + (HttpUtil.isBlank(event.getTitle())?"":" "+event.getTitle())); 
			i.putExtra(Intent.EXTRA_TEXT , shareText);
			startActivity(Intent.createChooser(i,getString(R.string.send_email)));
			break;

		}
		case R.id.event_detail_save_calendar_id:
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			if(event.getTitle()!=null)
				intent.putExtra("title",event.getTitle());
			if(event.getDescription()!=null)
				intent.putExtra("description",Html.fromHtml(event.getDescription()).toString());
			// All-day events end one day (86,400,000 ms) earlier in the calendar, and a missing
			// end is replaced by the start plus 1 ms.
			if(timeLabel == "All-day"){
				intent.putExtra("allDay", true);
				intent.putExtra("beginTime", event.getStartTime());
				intent.putExtra("endTime", event.getEndTime() == 0 ? event.getStartTime() + 1 : event.getEndTime() - 86400000);
			}else{
				intent.putExtra("beginTime", event.getStartTime());
				intent.putExtra("endTime", event.getEndTime() == 0 ? event.getStartTime() + 1 : event.getEndTime());
			}
			intent.putExtra("eventLocation",event.getLocation());
			intent.putExtra("eventStatus", 0);
			// When no app can handle the calendar intent, a toast is shown instead of starting it.
			if(canHandleIntent(intent)){
				startActivity(Intent.createChooser(intent,getString(R.string.save_to_cal)));
			}else{
				Toast.makeText(this,getString(R.string.no_calenders_msg), Toast.LENGTH_SHORT).show();
			}
		}
		default:;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checks the same condition as onCreate so the active count is decreased only when
		// onModalShown ran.
		if (DeviceUtils.isTablet(this)
				&& DeviceUtils.isModal(getIntent()))
			DeviceUtils.getInstance().decreaseActiveCount();
	}
	
}
