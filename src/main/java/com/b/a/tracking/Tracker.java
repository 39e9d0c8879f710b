/*
 * Collects usage events into a shared text buffer of JSON objects that is saved to PreferenceStore
 * after every change, so unsent events survive a restart and the constructor loads them back.
 * trackEvent appends one object per event, then may copy the buffer, close the copy with ']' and
 * send it with device and app parameters through a TrackTask. That task's SyncRequest waits for
 * the result and trims the sent events from trackerData using sentLength, and the task's
 * completion clears pendingRequest so the next send can start.
 */
package com.b.a.tracking;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.b.a.tracking2.TrackRequestBody;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;

import java.util.Hashtable;

/**
 * Singleton that buffers events as a JSON array in trackerData. It persists the buffer after each
 * event and sends it once it exceeds 2048 characters or a flush is forced, unless a send is still
 * underway.
 */
public class Tracker
{
	/**
	 * Created on the first getInstance call and kept for the process; reset() clears its state but
	 * not the instance.
	 */
	private static Tracker instance;

	// Application States
	public static String APP_OPEN = "AppOpen";
	public static String APP_SLEEP = "AppSleep";
	public static String APP_SUSPEND = "AppSuspend";
	public static String APP_CLOSE = "AppClose";
	public static String APP_RESUME = "AppResume";

	// Views
	public static String HOME = "Home";
	public static String LOGIN = "Login";
	public static String COURSE_LIST = "Course List";
	public static String COURSES_LIST_VIEW = "Courses List View";
	public static String COURSES_MAP_VIEW = "Courses Map View";
	public static String COURSES_ANNOUNCEMENT = "Courses Announcement";
	public static String COURSES_ROSTER = "Courses Roster";
	public static String COURSES_ASSIGNMENT = "Courses Assignment";
	public static String COURSES_ASSIGNMENT_DETAIL = "Courses Assignment Detail";
	public static String COURSES_VIEW_ASSIGNMENT = "Courses View Assignment";
	public static String COURSES_DISCUSSIONS = "Courses Discussions";
	public static String COURSES_DISCUSSION_DETAIL = "Courses Discussion Detail";
	public static String COURSES_VIEW_DISCUSSION = "Courses View Discussion";
	public static String COURSES_GRADES = "Courses Grades";
	public static String SHARE_MY_PROFILE = "Share My Profile";
	public static String EVENTS_LIST = "Events List";
	public static String EVENTS_DETAILS = "Events Details";
	public static String SPORTS_LIST = "Sports List";
	public static String SPORTS_DETAILS = "Sports Details";
	public static String NEWS_LIST = "News List";
	public static String NEWS_DETAILS = "News Details";
	public static String VIDEO_LIST = "Video List";
	public static String VIDEO_DETAILS = "Video Details";
	public static String DIRECTORY_SEARCH = "Directory Search";
	public static String DIRECTORY_DETAILS = "Directory Details";
	public static String MAPS_LIST = "Maps List";
	public static String MAPS_DETAIL = "Maps Detail";
	public static String VIEW_CAMPUS_MAP = "View Campus Map";
	public static String GET_DIRECTIONS = "Get Directions";
	public static String IMPORTANT_NUMBERS_LIST = "Important Numbers List";
	public static String IMPORTANT_NUMBERS_DETAIL = "Important Numbers Detail";
	public static String SHARE = "Share";
	public static String NOTIFICATIONS = "Notifications";
	public static String NOTIFICATIONS_DETAIL = "Notifications Detail";
	public static String INFO = "Info";
	public static String ADMISSIONS = "Admissions";
	public static String ADMISSIONS_TEAM = "Admissions Team";
	public static String ADMISSIONS_REQUEST_MORE_INFO = "Admissions Request More Information";
	public static String ADMISSIONS_CUSTOM_HEADER_1 = "Admissions Custom Header 1";
	public static String ADMISSIONS_CUSTOM_HEADER_2 = "Admissions Custom Header 2";
	public static String ADMISSIONS_CUSTOM_HEADER_3 = "Admissions Custom Header 3";
	public static String DINING_LIST = "Dining List";
	public static String DINING_DETAILS = "Dining Details";
	public static String RSS_FEED_LIST = "RssFeed List";
	public static String RSS_FEED_DETAILS = "RssFeed Details";
	public static String IMAGE_LIST = "Image List";
	public static String IMAGE_DETAILS = "Image Details";
	public static String FEEDBACK = "Feedback";
	public static String RATE_APP = "Rate App";
	public static String HELP = "Help";
	public static String NEWS = "News";
	public static String SPORTS = "Sports";
	public static String VIDEOS = "Videos";
	public static String NEWS_DETAIL = "NewsDetail";
	public static String EVENTS = "Events";
	public static String EVENT_DETAIL = "EventDetail";
	public static String CONF_SESSIONS = "ConfSessions";
	public static String CONF_SESSION_DETAIL = "ConfSessionDetail";
	public static String CONF_AGENDA = "ConfAgenda";
	public static String CONF_EXHIBITORS = "ConfExhibitors";
	public static String CONF_EXHIBITOR_DETAIL = "ConfExhibitorDetail";
	public static String CONF_MAPS = "ConfMaps";
	public static String CONF_EXHIBITOR_RATING = "ConfExhibitorRating";
	public static String FLOOR_MAP = "FloorMap";
	public static String RATINGS = "Ratings";
	public static String INSTITUTION_SELECT = "InstitutionSelect";

	public static String CONTACT_DETAIL = "ContactDetail";
	public static String CONTACTS = "Contacts";
	public static String MESSAGES = "Messages";
	public static String SETTINGS = "Settings";
	public static String PROFILE = "Profile";
	public static String STORE = "Store";
	public static String DISCUSSIONS = "Discussions";
	public static String DISCUSSION_DETAIL = "DiscussionDetail";
	public static String RATINGS_LIST = "RatingsList";
	public static String BROWSER = "Browser";

	public static String PRODUCTS = "Products";
	public static String AGENDA_ADD = "AgendaAdd";
	public static String AGENDA_DETAIL = "AgendaDetail";
	public static String AGENDA = "Agenda";
	public static String ATTENDEES = "Attendees";
	public static String CONTACT_TRACKS = "ContactTracks";
	public static String DUB_CONTACTS = "DUBContacts";
	public static String DUB_LOGIN = "DUBLogin";
	public static String DUB_PROFILE = "DUBProfile";
	public static String DUB_REGISTER = "DUBRegister";
	/**
	 * Holds the same string as DUB_REGISTER, so both constants record identical events.
	 */
	public static String DUB_REGISTER_ALT = "DUBRegister";
	public static String DUB_TERMS_AND_CONDITIONS = "DUBTermsAndConditions";
	public static String DUB_SEND_CARD = "DUBSendCard";
	public static String DUB_EXCHANGE = "DUBExchange";
	public static String DUB_OPT_IN = "DUBOptIn";
	public static String EXCHANGE = "Exchange";
	public static String EXHIBITORS = "Exhibitors";
	public static String EXHIBITOR_DETAIL = "ExhibitorDetail";
	public static String MAP = "Map";
	public static String PARTICIPATION_HISTORY = "ParticipationHistory";
	public static String PREFERENCES = "Preferences";
	public static String PRODUCT_DETAIL = "ProductDetail";
	public static String PRODUCT_INVOICE = "ProductInvoice";
	public static String PROFILE_EDIT = "ProfileEdit";
	public static String PURCHASE_HISTORY_FILTER = "PurchaseHistoryFilter";
	public static String PURCHASE_HISTORY = "PurchaseHistory";
	public static String RELATIONSHIPS = "Relationships";
	public static String SESSION_DETAIL = "SessionDetail";
	public static String SESSIONS = "Sessions";
	public static String TRACK_ADD_UPDATE = "TrackAddUpdate";
	public static String TRACKING_DETAIL = "TrackingDetail";
	public static String TRACKS = "Tracks";
	public static String CONTACTS_MAP = "ContactsMap";
	public static String CONTACTS_LIST = "ContactsList";
	public static String TIP_DETAIL = "TipDetail";
	public static String CONTACT_DETAIL_EDIT = "ContactDetailEdit";
	public static String CONTACT_DETAIL_SAVE = "ContactDetailSave";
	public static String CONTACT_DETAIL_CANCEL = "ContactDetailCancel";
	public static String CONTACT_ADD = "ContactAdd";
	public static String HOME_GROUPS_RECENT = "HomeGroupsRecent";
	public static String HOME_GROUPS_BUSINESS = "HomeGroupsBusiness";
	public static String HOME_GROUPS_FAMILY = "HomeGroupsFamily";
	public static String HOME_GROUPS_JOBS = "HomeGroupsJobs";
	public static String HOME_GROUPS_VIP = "HomeGroupsVIP";
	public static String HOME_GROUPS_COWORKERS = "HomeGroupsCoworkers";
	public static String HOME_GROUPS_SOS = "HomeGroupsSOS";
	public static String HOME_TOOLS_FAVORITES = "HomeToolsFavorites";
	public static String HOME_TOOLS_RECENT = "HomeToolsRecent";
	public static String HOME_TOOLS_NOTIFICATIONS = "HomeToolsNotifications";
	public static String HOME_TOOLS_DIALER = "HomeToolsDialer";
	public static String HOME_SHARE = "HomeShare";
	public static String HOME_SEARCH = "HomeSearch";
	public static String NOTIFICATION_CARD_UPDATE = "NotificationCardUpdate";
	public static String NOTIFICATION_VERIFICATION = "NotificationVerification";
	public static String NOTIFICATION_INTRODUCTION = "NotificationIntroduction";
	public static String NOTIFICATION_INVITATION = "NotificationInvitation";
	public static String NOTIFICATION_RECOMMENDED = "NotificationRecommended";
	public static String NOTIFICATION_CONNECTED = "NotificationConnected";

	// Modules and dashboard widgets
	public static String ABOUT = INFO;
	public static String COURSES = COURSE_LIST;
	public static String DIRECTORY = DIRECTORY_SEARCH;
	public static String IMAGES = IMAGE_LIST;
	public static String IMPORTANT_NUMBERS = IMPORTANT_NUMBERS_LIST;
	public static String MAPS = MAPS_LIST;
	public static String RSS_FEED = RSS_FEED_LIST;
	public static String MESSAGE_CENTER = "Message Center";
	public static String TRACK_NEWS = NEWS_LIST;
	public static String TRACK_EVENTS = EVENTS_LIST;
	public static String TRACK_SPORTS = SPORTS_LIST;
	public static String TRACK_VIDEOS = VIDEO_LIST;
	/**
	 * COURSES is already an alias, so this is "Course List" too.
	 */
	public static String TRACK_COURSES = COURSES;
	public static String TRACK_NOTIFICATIONS = NOTIFICATIONS;

	/**
	 * Non-null from the moment a send starts until its TrackTask finishes or reset() runs; while
	 * set, no new send begins.
	 */
	private HttpRequest pendingRequest;
	private RequestHandler requestHandler;

	/**
	 * Static so that SyncRequest can remove the sent events from it. It holds '[' followed by
	 * comma-separated objects with no closing bracket; ']' is added only to the copy that is sent.
	 */
	static StringBuffer trackerData;
	/**
	 * Preference key for the saved buffer text, also written by SyncRequest after it trims sent
	 * events.
	 */
	static String TRACKER_DATA = "TRACKER_DATA";
	// Length of trackerData when the last send copied it, so that SyncRequest removes only those events.
	static int sentLength;


	private Tracker()
	{
		String saved = PreferenceStore.getInstance().getString(TRACKER_DATA);

		// A missing or empty saved value gives an empty buffer, so the first event opens it with
		// '['.
		if (saved == null || saved.length() == 0)
		{
			trackerData = new StringBuffer();
		}
		else
		{
			trackerData = new StringBuffer(saved);
		}
	}


	public static Tracker getInstance()
	{
		if (instance == null)
		{
			// Each construction replaces the static buffer with the saved text.
			instance = new Tracker();
		}

		return instance;
	}


	/**
	 * Same as track(event): null is ignored and no flush is forced.
	 */
	public void trackEvent(String event) { track(event); }

	public void track(String event)
	{
		if (event != null)
		{
			trackEvent(event, null, false);
		}
	}


	public void track(String event, String attributes)
	{
		if (event != null)
		{
			trackEvent(event, attributes, false);
		}
	}


	/**
	 * A null or blank event appends nothing but still runs the send check, so trackEvent(null,
	 * null, true) flushes any buffered events.
	 */
	public void trackEvent(String event, String attributes, boolean forceFlush)
	{
		try
		{
			long time = System.currentTimeMillis();
			// With a clock of 1000 ms this gives /Date(1000)/.
			String timestamp = "/Date(" + time + ")/";

			if (event != null && event.trim().length() > 0)
			{
				// The first event opens the array and later ones are prefixed with a comma;
				// nothing writes the closing bracket into trackerData.
				if (trackerData.length() == 0)
				{
					trackerData.append('[');
				}
				else
				{
					trackerData.append(',');
				}

				StringBuffer data = new StringBuffer();

				// Attributes are spliced in right after the timestamp, before its closing quote,
				// so they must start with a quote and comma: the text ","Id":"7 turns the end of
				// the object into "/Date(1000)/","Id":"7"}. Strings of length 0 or 1 are left out.
				if (attributes != null && attributes.length() > 1)
				{
					data.append(attributes);
				}
				if (Constants.lastLocation != null)
				{
					// Adds a location field holding latitude,longitude; its leading quote closes
					// the previous value, and the quote added next closes this one.
					data.append("\",\"location\":\"" + Constants.lastLocation.getLatitude() + "," + Constants.lastLocation.getLongitude());
				}

				data.append("\"}");

				// Event names go in as is, so they must not contain a double quote or backslash.
				// With event Home, no attributes and no location, an empty buffer becomes
				// [{"Name":"Home","CreatedDate":"/Date(1000)/"}.
				trackerData.append("{\"Name\":\"" + event + "\",\"CreatedDate\":\"" + timestamp + data);

				// Saved on every event so the constructor or reload() can restore unsent events
				// after a restart.
				PreferenceStore.getInstance().putString(TRACKER_DATA, trackerData.toString());
			}

			// The buffer is not cleared here. SyncRequest.onResult removes the sent events, and
			// reset() or the catch block below empties it. No send starts while one is underway.
			if (pendingRequest == null && (trackerData.length() > 2048 || (forceFlush && trackerData.length() > 0)))
			{
				// Example: a buffer of 2049 chars sets sentLength to 2049 and sends 2050 chars. If
				// events arrive before the result, a success deletes indexes 1 through 2049,
				// dropping the sent objects and the comma before the first new one while keeping
				// '['; with no new events the whole buffer is deleted.
				StringBuffer msg = new StringBuffer(trackerData);
				sentLength = msg.length();
				msg.append(']');

				HttpRequest request = new HttpRequest(Constants.trackingUrl);
				Hashtable params = new Hashtable();
				// Hashtable rejects null values, so the app name and organization fall back to "";
				// a null from any other value would throw into the catch below, which empties the
				// buffer.
				params.put("Platform", Logger.getPlatform());
				params.put("OS", Logger.getOsVersion());
				params.put("AppName", Constants.APP_NAME == null ? "" : Constants.APP_NAME);
				params.put("AppVersion", Logger.getAppVersion());
				params.put("Organization", Constants.ORGANIZATION == null ? "" : Constants.ORGANIZATION);
				params.put("Role", "");
				params.put("PushEnabled", Constants.pushEnabled);

				String userId = AuthProvider.getInstance().getUserId();
				// The user id is sent only when Constants.SEND_USER_ID is set and the id is not
				// blank; otherwise "".
				params.put("UserId", !Constants.SEND_USER_ID || userId == null || userId.trim().length() < 1 ? "" : userId);

				// The push registration id saved under a fixed preference key, or "" when missing
				// or blank.
				String regId = PreferenceStore.getInstance().getString("com.dub.app.vanilla.push_service_registration_id");
				params.put("TrackingId", regId == null || regId.trim().length() < 1 ? "" : regId);

				request.setMode(2);
				request.setBody(new TrackRequestBody(Constants.trackingUrl, msg, params));

				// Set before execute so that events tracked while this send runs only append to
				// the buffer.
				pendingRequest = request;
				new TrackTask(request)
				{
					@Override
					protected void onTrackDone(String response)
					{
						// Runs on the main thread after sendAndWait returns, even on timeout or
						// error, so a failed send is simply retried with the next event that meets
						// the send condition.
						pendingRequest = null;
					}
				}.execute();

				msg.setLength(0);
			}
		}
		catch (Exception e)
		{
			// Any exception while building or sending discards all buffered events, in memory and
			// in preferences.
			if (trackerData != null)
			{
				trackerData.setLength(0);
				PreferenceStore.getInstance().putString(TRACKER_DATA, trackerData.toString());
			}

			e.printStackTrace();
		}
	}


	/**
	 * Reads the buffered events back from preferences, after the tracking settings changed.
	 */
	public void reload()
	{
		// A missing value gives an empty buffer; pendingRequest and sentLength are left as they
		// are.
		String saved = PreferenceStore.getInstance().getString(TRACKER_DATA);
		trackerData = new StringBuffer(saved == null ? "" : saved);
	}

	public void reset()
	{
		// Clearing pendingRequest lets the next qualifying event start a send even if an earlier
		// TrackTask is still waiting.
		pendingRequest = null;
		requestHandler = null;

		// Empties both the buffer and its saved copy, so the next event starts a new array with
		// '['.
		trackerData.setLength(0);
		PreferenceStore.getInstance().putString(TRACKER_DATA, trackerData.toString());
	}


}
