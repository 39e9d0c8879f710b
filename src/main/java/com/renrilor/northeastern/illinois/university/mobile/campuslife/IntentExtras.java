package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys for intent extras, preference files and stored values. The fields are public, static and
 * not final, so any class can replace one at runtime and later readers see the new string.
 * Preference keys are persisted, so renaming one leaves values saved under the old string unread.
 */
public class IntentExtras {
  
  public static String configPref = "com.dub.app.config";

  public static String configUrl = "com.dub.app.config_url";

  public static String configName = "com.dub.app.config_name";

  public static String institutionConfig = "com.dub.app.institution_config";

  public static String institutionUrl = "com.dub.app.institution_url";

  public static String infoOrganization = "com.dub.app.info_organization";

  public static String infoAnalytic = "com.dub.app.info_dub_analytic";

  public static String trackerData = "TRACKER_DATA";

  public static String authName = "com.dub.app.auth_name";

  public static String authPassword = "com.dub.app.auth_password";

  public static String authResponse = "com.dub.app.auth_response";

  public static String autoLogoutTime = "com.dub.app.auto_logout_time";

  public static String mapType = "com.dub.app.map_type";

  public static String bannerButtonLabel = "com.dub.app.banner_button_label";

  public static String bannerTitle = "com.dub.app.banner_title";

  public static String isDefaultToday = "com.dub.app.is_default_today";

  public static String webUrl = "com.dub.app.web_url";

  public static String webPostData = "com.dub.app.web_post_data";
  
  public static String webSkipValidateUrl = "com.dub.app.web_skip_validate_url";

  public static String imageUrl = "com.dub.app.image_url";

  public static String iconId = "com.dub.app.icon_id";

  public static String index = "com.dub.app.index";

  public static String mapName = "com.dub.app.map";

  public static String isSatelliteView = "com.dub.app.is_satellite_view";

  public static String htmlText = "com.dub.app.html_text";

  public static String courseSectionTerm = "com.dub.app.course.sectionterm";

  public static String courseSectionId = "com.dub.app.course.sectionid";

  public static String classEnroll = "com.dub.app.class.enroll";

  public static String classObject = "com.dub.app.class.object";

  public static String mapObject = "com.dub.app.map.object";

  public static String classTermNo = "com.dub.app.class.termNo";

  public static String classSectionId = "com.dub.app.class.sectionid";

  public static String classAcadCareer = "com.dub.app.class.acadCareer";

  public static String classWideScreenMode = "com.dub.app.class.wideScreenMode";

  public static String classDisplayDetails = "com.dub.app.class.displayDetails";

  public static String bannerSecondTitle = "com.dub.app.banner_secondtitle";

  public static String bannerThirdTitle = "com.dub.app.banner_thirdtitle";

  public static String screenTall = "com.dub.app.screen_tall";

  public static String selectorHideSearch = "com.dub.app.selector_hide_search";

  public static String selectorSkipAllOption = "com.dub.app.selector_skip_all_option";

  public static String selectorCenterWindowOption = "com.dub.app.selector_center_window_option";

  public static String directoryAddContactOption = "com.dub.app.directory_add_contact_option";
  
  public static String shareTitle = "com.dub.app.share_title";

  public static String mapCampusSelected = "com.dub.app.map_campus_selected";
  
  public static String directorySearchText = "com.dub.app.directory_search_text";
  
  public static String directorySearchScopingField = "com.dub.app.directory_search_scoping_field";
  
  public static String refresh = "com.dub.app.refresh";
  
  public static String mapDining =  "com.dub.app.map_dining";
  
  /**
   * Preference key, in the pushServicePref file, for the plain notification map.
   * CampusLifeBadges.getNotificationMap also passes it as the map selector, which picks the plain
   * map only because it is not "filtered".
   */
  public static String mapNotification =  "com.dub.app.map_notification";
  
  /**
   * Preference key, in the same file, for the map read when the selector is "filtered".
   */
  public static String filteredMapNotification =  "com.dub.app.filtered_map_notification";
  
  public static String alertedMapNotification =  "com.dub.app.alerted_map_notification";
  
  public static String configTimestamp = "com.dub.app.config_timestamp";
  
  public static String importantNosTimestamp = "com.dub.app.importantnos_timestamp";
  
  public static String buildingsTimestamp = "com.dub.app.buildings_timestamp";
  
  public static String coursesTimestamp = "com.dub.app.courses_timestamp";
  
  public static String enrollmentTimestamp = "com.dub.app.enrollment_timestamp";
  
  public static String flushTrackTimestamp = "com.dub.app.flush_track_timestamp";
  
  public static String notificationKey = "NotificationKey";
  
  /**
   * uniqueKey, assignmentKey and gradeKey name the field that holds an item's key for discussions,
   * assignments and grades. A blank value makes the item count as new.
   */
  public static String uniqueKey = "uniqueKey";
  
  public static String assignmentKey = "AssignmentKey";
  
  public static String gradeKey = "GradeKey";
  
  /**
   * Name of the preference file that the notification-map load and save open with mode 4.
   */
  public static String pushServicePref = "com.dub.app.vanilla.push_service";

  public static String pullStatus = "com.dub.app.vanilla.pull_status";
  
  public static String pushStatus = "com.dub.app.vanilla.push_status";
  
  public static String pushUserStatus = "com.dub.app.vanilla.push_user_status";
  
  public static String pullCountNotifications = "com.dub.app.vanilla.pull_count_notifications";
  
  public static String pullCountAnnouncements = "com.dub.app.vanilla.pull_count_announcements";
  
  public static String mobileReady = "com.dub.app.mobile_ready";

  public static String localIconModules = "com.dub.app.vanilla.local_icon_modules";
  
  public static String localNotificationsAction = "com.dub.app.vanilla.local_notifications_action";
  
  public static String localCategoryIconModules = "com.dub.app.vanilla.local_category_icon_modules";

  public static String defaultLocalIconModules = "com.dub.app.vanilla.default_local_icon_modules";
  
  public static String defaultHomeModuleByUser = "com.dub.app.vanilla.default_home_module_by_user";
  
  public static String defaultHomeModuleByPlist = "com.dub.app.vanilla.default_home_module_by_plist";
  
  public static String defaultHomeModuleChanged = "com.dub.app.vanilla.default_home_module_changed";
  
  public static String designLayout = "com.dub.app.vanilla.app.design.layout";
  
  public static String designLayoutUser = "com.dub.app.vanilla.app.design.layout.user";
  
  public static String coursesPrivate = "com.dub.app.vanilla.courses_private";
  
  public static String modulePrivate = "com.dub.app.vanilla.module_private";
  
  public static String enrollmentInstitution = "com.dub.app.vanilla.enrollment_institution";
  
  /**
   * PreferenceStore keys for the financial-aid and holds badge counts. Stored values must parse
   * with Integer.parseInt.
   */
  public static String financialAidCountKey = "web_module_financial_aid_count";
  
  public static String holdsCountKey = "web_module_holds_count";
  
  public static String pushRegistrationId = "com.dub.app.vanilla.push_service_registration_id";
  
  public static String pushAppVersion = "com.dub.app.vanilla.push_service_appversion";
  
  public static String pushTrackingKey = "com.dub.app.vanilla.push_service_tracking_key";
  
  public static String pushProgramKey = "com.dub.app.vanilla.push_service_program_key";
  
  public static String pushRegistered = "com.dub.app.vanilla.push_service_registered";
  
  public static String pushCourseId = "com.dub.app.vanilla.push_service_course_id";
  
  public static String pushActionId = "com.dub.app.vanilla.push_service_action_id";

  public static String pushNotificationUniqueKey = "com.dub.app.vanilla.push_notification_unique_key";
  
  public static String pushNotificationKey = "com.dub.app.vanilla.push_notification_key";
  
  public static String directoryMyContacts = "com.dub.app.vanilla.directory_mycontacts";
  
  public static String roasterDetail = "com.dub.app.vanilla.roaster_detail";
  
  public static String contactDetail = "com.dub.app.vanilla.contact_detail";
  
  public static String threadedDiscussions = "com.dub.app.vanilla.threaded_discussions";
  
  public static String notificationManagement = "NotificationManagement";
  
  public static String notificationDetailNavigation = "com.dub.app.vanilla.notification_detail_navigation";
  
  public static String tabletBuildingSearchText = "com.dub.app.tablet_building_search_text";
  
  public static String mapIsHybridView = "com.dub.app.map.is_hybrid_view";
  
  public static String mapIsDialogView = "com.dub.app.map.is_dialog_view";
  
  public static String extraCampusMapTitleName = "EXTRA_CAMPUS_MAP_TITLE_NAME";
  
  public static String extraBuildingDetailKey = "EXTRA_BUILDING_DETAIL_KEY";
  
  public static String filteredMapBuyBooksAlert =  "com.dub.app.filtered_map_buybooks_alert";

  /**
   * 15 × 60 × 1000 = 900,000 ms. The product is computed in int and then widened to long, which is
   * exact because it is far below Integer.MAX_VALUE.
   */
  public static long pollIntervalMillis = 15 * 60 * 1000; // 15 minutes
  
  /**
   * Static, so one map is shared by every caller for the life of the process. HashMap does no
   * locking of its own.
   */
  public static Map cacheMap = new HashMap();
  
  public static String[] notificationTypes = { "notification", "announcement", "assignment", "grade",
      "discussion" };
  
  /**
   * Holds twelve entries against five in notificationTypes, so the two arrays are not
   * index-aligned.
   */
  public static String[] typeAbbreviations = { "n", "an", "as", "bu", "di", "dr", "em", "en", "fi", "g", "h",
      "re" };
  
  public static String[] drawableNames = { "expandable_list_selector", "text_module_icon",
      "text_edit", "text_banner", "text_label", "text_list_item", "text_dialog",
      "background_top", "background_centertop", "background_center", "background_centerbottom",
      "background_bottom", "background_banner_top", "background_banner_centertop",
      "background_banner_center", "background_banner_centerbottom", "background_banner_bottom",
      "background_sidebar_category_top", "background_sidebar_category_bottom", "background_sidebar_subcategory",
      "button_focus_top", "button_focus_centertop", "button_focus_center",
      "button_focus_centerbottom", "button_focus_bottom", "button_normal_top",
      "button_normal_centertop", "button_normal_center", "button_normal_centerbottom",
      "button_normal_bottom", "button_disabled_top", "button_disabled_centertop",
      "button_disabled_center", "button_disabled_centerbottom", "button_disabled_bottom",
      "button_pressed_top", "button_pressed_centertop", "button_pressed_center",
      "button_pressed_centerbottom", "button_pressed_bottom", "list_item_focus_top",
      "list_item_focus_centertop", "list_item_focus_center", "list_item_focus_centerbottom",
      "list_item_focus_bottom", "text_button_disabled", "text_button_normal",
      "text_button_focus", "text_link", "sidebar_category_header_text", "sidebar_category_header_text_shadow",
      "text_module_icon_shadow", "moduleBadgeBackgroundColor" };

  /*
   * Further names the screens and tasks use. Where a name stands for a key above (the same
   * extra or the same stored value), it takes that key's string, so writer and reader meet.
   */
  public static String ACAD_CAREER = classAcadCareer;

  public static String ACTION_MODE = classEnroll;

  public static String ALTERNATE_ENTRY = "com.dub.app.alternate_entry";

  public static String ANNOUNCEMENT_ID = uniqueKey;

  public static String AUTH_PASSWORD = authPassword;

  public static String AUTH_TOKEN = authResponse;

  public static String BACK_LABEL = bannerButtonLabel;

  public static String BACK_TITLE = bannerButtonLabel;

  public static String CACHED_COURSES = "com.dub.app.cached_courses";

  public static String CACHED_EVENTS = "com.dub.app.cached_events";

  public static String CACHED_NOTIFICATIONS = "com.dub.app.cached_notifications";

  public static String CACHED_TERMS = "com.dub.app.cached_terms";

  public static String CONFIG_URL = configUrl;

  public static String COURSE_CODE_KEY = "CourseCode";

  public static String COURSE_EXTRA_KEY = "com.dub.app.course.extra";

  public static String CURRENT_SELECTION = refresh;

  public static String CUSTOM_SETTINGS = "com.dub.app.vanilla.custom_settings";

  public static String DEFAULT_HOME_MODULE = defaultHomeModuleByPlist;

  public static String DEFAULT_LAYOUT = designLayout;

  public static String DEFAULT_MODULES = defaultLocalIconModules;

  public static String DESIGN_LAYOUT = designLayout;

  public static String DETAIL_HINT = "com.dub.app.detail_hint";

  public static String DEVICE_TOKEN = pushRegistrationId;

  public static String ED_CODE = classEnroll;

  public static String ENROLLMENT_TIMESTAMP = enrollmentTimestamp;

  public static String EVENT_MODULE_MANAGEMENT = "Module Management";

  public static String EXTRA_ADDED_WITH_WARNING = "com.dub.app.added_with_warning";

  public static String EXTRA_BACK_TEXT = bannerButtonLabel;

  public static String EXTRA_BOTTOM_MESSAGE = "com.dub.app.header_message";

  public static String EXTRA_CLASS_ID = classSectionId;

  public static String EXTRA_COREQ_RECORD = classObject;

  public static String EXTRA_COURSE_SERVER_ID = pushCourseId;

  public static String EXTRA_ENROLL_ACTION = classEnroll;

  public static String EXTRA_FLAG_ENABLED = "com.dub.app.flag_enabled";

  public static String EXTRA_FROM_NOTIFICATION = "com.dub.app.from_notification";

  public static String EXTRA_ID = "com.dub.app.id";

  public static String EXTRA_MODULE_DATA = "com.dub.app.module_data";

  public static String EXTRA_NOTIFICATION_ACTION = pushActionId;

  public static String EXTRA_POSITION = index;

  public static String EXTRA_REFRESH = refresh;

  public static String EXTRA_TITLE = bannerTitle;

  public static String EXTRA_TOP_MESSAGE = "com.dub.app.toast_message";

  public static String EXTRA_UNIQUE_ID = pushNotificationUniqueKey;

  public static String EXTRA_URL = webUrl;

  public static String GRADE_COURSE_KEY = gradeKey;

  public static String HEADER_MESSAGE = "com.dub.app.header_message";

  public static String HOME_MODULE = defaultHomeModuleByUser;

  public static String INSTITUTION = configName;

  public static String INSTITUTIONS_CONFIG = institutionConfig;

  public static String INSTITUTION_NAME = configName;

  public static String LAST_MODULE = "com.dub.app.vanilla.last_module";

  public static String LAYOUT_OVERRIDE = designLayoutUser;

  public static String LOGIN_KEY = authResponse;

  public static String MESSAGE_COUNT = pullCountAnnouncements;

  public static String MODAL_SCREEN = "com.dub.app.modal_screen";

  public static String MODULES = localIconModules;

  public static String NOTIFICATION_COUNT = pullCountNotifications;

  public static String NOTIFICATION_SETTINGS = "com.dub.app.vanilla.notification_settings";

  public static String PREFS_NAME = pushServicePref;

  public static String PUSH_REGISTERED = pushRegistered;

  public static String REFRESH = refresh;

  public static String SAVED_LOGIN = authName;

  public static String SAVED_SESSION = authResponse;

  public static String SECTION_DATA = classObject;

  public static String SELECTED_CAMPUS = mapCampusSelected;

  public static String SELECTED_CLASS = classObject;

  public static String SELECTOR_SEARCHABLE = "com.dub.app.selector_searchable";

  public static String SELECTOR_SELECTION = refresh;

  public static String SELECTOR_SINGLE_CHOICE = "com.dub.app.selector_single_choice";

  public static String SELECTOR_TITLE = bannerTitle;

  public static String SETUP_KEY = classTermNo;

  public static String TERM_CODE = classTermNo;

  public static String TITLE = bannerTitle;

  public static String TOAST_MESSAGE = "com.dub.app.toast_message";

  public static String TRACKING_ID = pushTrackingKey;

  public static String TRACKING_SESSION = trackerData;

  public static String TRACK_HINT = "com.dub.app.track_hint";

  public static String USER_ID = authName;

  public static String USER_LAYOUT = designLayoutUser;

  public static String USER_NAME = authName;

  public static String USER_PASSWORD = authPassword;

  public static String accountDetails = "com.dub.app.account_details";

  public static String accountId = "com.dub.app.account_id";

  public static String accountName = "com.dub.app.account_name";

  public static String assignmentLink = "Link";

  public static String authToken = authResponse;

  public static String badgeCount = pullCountNotifications;

  public static String cachedFeedData = "com.dub.app.cached_feed_data";

  public static String cachedFeedUrl = "com.dub.app.cached_feed_url";

  public static String cachedToken = authResponse;

  public static String campusCode = "com.dub.app.campus_code";

  public static String campusConfig = configName;

  public static String campusId = mapCampusSelected;

  public static String campusPref = mapCampusSelected;

  public static String campusSettings = "com.dub.app.campus_settings";

  public static String campusUrl = configUrl;

  public static String contentUrl = webUrl;

  public static String courseCrn = courseSectionId;

  public static String courseExtra = "com.dub.app.course.extra";

  public static String detailFlag = classDisplayDetails;

  public static String detailType = classDisplayDetails;

  public static String diningHallKey = "com.dub.app.dining_hall";

  public static String diningHallsTimestamp = "com.dub.app.dininghalls_timestamp";

  public static String displayDetails = "com.dub.app.display_details";

  public static String fromNotification = "com.dub.app.from_notification";

  public static String iconUrl = imageUrl;

  public static String infoCampusId = "com.dub.app.info_campus_id";

  public static String infoCampusName = "com.dub.app.info_campus_name";

  public static String itemIndex = index;

  public static String lastLoginInfo = "com.dub.app.last_login_info";

  public static String linkTitle = bannerTitle;

  public static String loginPassword = authPassword;

  public static String loginUserId = authName;

  public static String logoutTime = autoLogoutTime;

  public static String mapSectionId = classSectionId;

  public static String mapTermCode = classTermNo;

  public static String moduleSettingsKey = "com.dub.app.vanilla.module_settings";

  public static String moduleTableKey = "com.dub.app.vanilla.module_settings";

  public static String moduleTitle = bannerTitle;

  public static String moduleUrl = webUrl;

  public static String notificationBadge = pullCountAnnouncements;

  public static String notificationCounter = pullCountNotifications;

  public static String notificationDevice = pushRegistrationId;

  public static String notificationPrefsName = pushServicePref;

  public static String notificationUser = pushUserStatus;

  public static String pageName = "com.dub.app.page_name";

  public static String parentTitle = bannerButtonLabel;

  public static String placeholderImage = iconId;

  public static String postData = webPostData;

  public static String preferredCampusKey = mapCampusSelected;

  public static String privateDiscussion = threadedDiscussions;

  public static String pushToken = pushRegistrationId;

  public static String refreshRequested = refresh;

  public static String refreshToken = authResponse;

  public static String refreshTokenKey = authResponse;

  public static String rosterDetailType = roasterDetail;

  public static String savedCampus = mapCampusSelected;

  public static String schoolName = infoOrganization;

  public static String screenTitle = bannerTitle;

  public static String sectionId = courseSectionId;

  public static String selectedBuildingKey = "com.dub.app.selected_building";

  public static String selectedCampus = "com.dub.app.selected_campus_id";

  public static String selectedHallKey = "com.dub.app.selected_hall";

  public static String selectedLayout = designLayoutUser;

  public static String sessionCookie = "com.dub.app.session_cookie";

  public static String sessionExpiry = autoLogoutTime;

  public static String sessionId = "com.dub.app.session_id";

  public static String sharedPrefsName = pushServicePref;

  public static String ssoCookie = "com.dub.app.sso_cookie";

  public static String ssoToken = "com.dub.app.sso_token";

  public static String storedCredentials = authResponse;

  public static String unreadCount = pullCountAnnouncements;

  public static String userData = "com.dub.app.user_data";

  public static String userEmail = "com.dub.app.user_email";

  public static String userName = authName;

  public static String userProfile = "com.dub.app.user_profile";

  public static String userSettings = "com.dub.app.user_settings";

  /**
   * Action ids of the push notifications, index-aligned with notificationTypes.
   */
  public static String[] notificationActionIds = { "com.dub.app.action.notification",
      "com.dub.app.action.announcement", "com.dub.app.action.assignment", "com.dub.app.action.grade",
      "com.dub.app.action.discussion" };
}
