/*
 * Holds the app's shared runtime state as public static fields that screens and background tasks
 * read and write directly, plus thin accessors for two key-value stores. Reads and writes without
 * a Context go through the PreferenceStore singleton, while those with a Context use a
 * SharedPreferences file opened in multi-process mode, guarded by the shared lock object.
 * notificationMap keeps one "payload::millis" string per key: storeTimestampedValue writes it once
 * and saves it through NotificationsScreen.saveTable, and getStoredValue reads it back.
 * clearCaches empties most of the earlier collections and nulls cached objects. Many later fields
 * are second names bound to the same collection objects when the class initializes.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;

import android.support.v4.util.LruCache;
import com.school.model.Campus;
import com.school.model.DiscussionList;
import com.school.model.FeedEntry;
import com.school.model.Institution;
import com.school.model.RosterEntry;
import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;
import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Assignment;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.DiningHall;
import com.school.model.ClassSection;
import com.school.model.CourseInfo;
import com.school.model.DataObject;
import com.school.model.DiningHall;
import com.school.model.DirectoryEntry;
import com.school.model.Discussion;
import com.school.model.EventItem;
import com.school.model.Term;
import com.school.app.model.collection.ContactRecord;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Every member is static, so one copy of each value lives as long as the class stays loaded in the
 * process and is shared by all screens and threads that touch it; a second process gets its own
 * copies.
 */
public class AppState {
   
      /**
       * Starts as the empty string, and clearCaches sets it back to that same value, whereas
       * stringAs and intAu are reset to null and 0.
       */
      public static String stringAr = "";
      public static String stringAs = null;
      public static String stringAt = null;
      public static int intAu = 0;
      public static SideBarActivity sideBarActivity =  null;
      /**
       * The raw Map and List fields hold Object elements, so each reader casts; a value of the
       * wrong type only surfaces as a ClassCastException where it is read.
       */
      public static Map mapAC =  new HashMap();
  	public static List listAD = new ArrayList();
  	   public static List listAE = new ArrayList();
  	   public static List listAF = new ArrayList();
  	   public static List listAG = new ArrayList();
  		public static List listAK = new ArrayList();
  		public static List listAL =  new ArrayList();
  		public static Map mapAM = new HashMap();
  		public static List listAN = new ArrayList();
  		/**
  		 * TreeMap fields keep keys in natural order, so all keys in one map must be mutually
  		 * Comparable, and a null key makes put throw NullPointerException.
  		 */
  		public static Map sortedMapAO = new TreeMap();
  		public static Map sortedMapAP = new TreeMap();
  		public static Map mapAS = new HashMap();
  		public static Map mapAT = new HashMap();
  		public static Map mapAU = new HashMap();
  		public static Map mapAV = new HashMap();
  		public static Map mapAW = new HashMap();
  		public static Map mapAX = new HashMap();
  		public static Map sortedMapAY = new TreeMap();
  		public static List listAZ = new ArrayList();
  		public static String stringAz;
  		public static boolean flagBe = false;
  		public static boolean flagBf = false;
  		/**
  		 * agCacheA is nulled by clearCaches only when its recycle argument is true.
  		 */
  		public static ConfigNode agCacheA;
  		public static List listBg = new ArrayList();
  		public static DiningHall aiCacheC = null;
  		public static DiningHall aiCacheG = null;
  		public static DiningHall aiCacheH = null;
  		public static DiningHall aiCacheI = null;
  		public static Map sortedMapBl = new TreeMap();
  		/**
  		 * The comparator decides both order and identity: two campuses it ranks equal are stored
  		 * once, and the later add is ignored. clearCaches does not touch this set.
  		 */
  		public static TreeSet<BookstoreCampus> bookstoreCampuses = new TreeSet<BookstoreCampus>(new OrderComparator());
  		/**
  		 * Hashtable fields reject null keys and values with NullPointerException, and each single
  		 * call synchronizes on the table itself.
  		 */
  		public static Map tableBn = new Hashtable();
  		public static String stringBo = null;
  		public static Assignment hCache = null;
  		public static ModuleEntry bdRef;
  		public static long timeBp = 0L;
  		public static String stringBq = null;
  		public static Map sortedMapBr = new TreeMap();
  		public static Map sortedMapBs = new TreeMap();
  		public static Map sortedMapBt = new TreeMap();
  		public static Map sortedMapBu = new TreeMap();
  		public static Map sortedMapBv = new TreeMap();
  		public static Map sortedMapBw = new TreeMap();
  		public static Map sortedMapBx = new TreeMap();
  		public static Map sortedMapBy = new TreeMap();
  		public static ConfigNode agCacheQ;
  		public static ConfigNode agCacheR;
  	    public static DataObject ayCache;
  		public static String stringBT;
  		public static String stringBU;
  	    public static EventItem aqCache = null;
  	    public static boolean flagBC = false;
  	    public static boolean flagBD = false;
  	    public static String stringBE = null;
  	    public static String stringBY;
  	    public static String stringBZ;
  	    public static Assignment[] hArray = null;
  	    public static int intCacheAo = 0;
  	    public static String stringCacheAp = null;
  	    /**
  	     * setLocation writes this field and Constants.lastLocation together; assigning it directly
  	     * leaves the loader's copy pointing at the old Location.
  	     */
  	    public static Location location = null;
  	    public static boolean flagBF = false;
  	    public static boolean flagBH = true;
  	    public static boolean flagBI = false;
  	    public static boolean flagBJ = false;
  	    public static boolean flagBK = false;
  	    public static boolean flagBL = false;
  	    /**
  	     * Monitor taken by getPreference(Context, ...), setPreference, getDashboardItems and
  	     * getMenuGroups; it orders those calls within this process but does nothing across
  	     * processes.
  	     */
  	    public static Object lock =new Object();	
  	    public static boolean flagBM = true;
  	    public static boolean flagBN = true;
  	    public static boolean flagBO = false;
  	    public static CourseInfo aeCache = null;
  	    public static DiningHall bdCache = null;
  	    public static DiningHall[] bdArray = null;
  	    /**
  	     * Holds the same three names as layoutKeys, but as a separate array; final fixes only the
  	     * reference, so elements can still be replaced.
  	     */
  	    public static final String[] screenLayouts = { "GridLayout",
  		"ListLayout", "SidebarLayout" };
    	
  	    public static Discussion bxCacheA;
  	    public static Discussion bxCacheBz;
  	     /**
  	      * clearCaches sets this back to null, so code posting to it after a reset must check for
  	      * null first.
  	      */
  	     public static Handler resultHandler = null;

  	     public static Term primaryBvCache;
  	      public static List listBR = new ArrayList();

  	      public static Term secondaryBvCache;
  	      /**
  	       * Arrays.asList gives a fixed-size list: set works, but add and remove throw
  	       * UnsupportedOperationException.
  	       */
  	      public static List reservedKeys = Arrays.asList(new String[] {
  			"g", "an", "as", "bu", "di", "dr", "en", "fi", "h", "re" });
  	      
  	      public static Map mapBV = new HashMap();
  	      public static ClassSection xCacheBh;
  	      public static ClassSection xCacheBi;
  	      public static ClassSection xCacheBj;
  	      public static ClassSection xCacheBk;
  	      public static ClassSection  xCache;
  	      public static boolean  flagBW = false;
  	      public static DashboardItem sideBarRef;
  	      /**
  	       * Iterates in insertion order, not key order; clearCaches empties it on every call.
  	       */
  	      public static LinkedHashMap  linkedMapBX = new LinkedHashMap();
  	      public static DirectoryEntry  akCache;
  	      public static ClassSection aoCacheBc;
  	      public static ClassSection xCacheBa;
  	      public static ClassSection aoCacheBb;
  	      public static ClassSection aoCacheI;
  	      public static ContactRecord abCache = null;
  	      /**
  	       * clearCaches leaves this view and the callback below untouched.
  	       */
  	      public static View customView;
  	        public static WebChromeClient.CustomViewCallback customViewCallback;
  	      
  	      /**
  	       * The try covers getInstance as well as getValue, so a failure at either step comes back
  	       * as null. Every context-free read wrapper at the end of the class ends up here.
  	       */
  	      public static String getCachedValue(String value)
  	      {
  	   		String cached = null;
  	   		try {
  	   			// getInstance is called on each read, so this class never keeps its own reference
  	   			// to the store.
  	   			cached = PreferenceStore.getInstance().getValue(value);
  	   		} catch (Exception e) {
  	   			// any failure is reported as a missing value
  	   		}
  	   		return cached;
  	      }

  	      /**
  	       * Reads the SharedPreferences file named by IntentExtras.pushServicePref and returns
  	       * null when the key is absent. Holding lock keeps the read from interleaving with
  	       * setPreference calls made in this process.
  	       */
  	      public static String getPreference(Context context, String cac) {
  	   		synchronized (lock) {
  	   			SharedPreferences prefs = context.getSharedPreferences(
  	   					IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
  	   			return prefs.getString(cac, null);
  	   		}
  	   	}

  	    /**
  	     * Returns the live set, not a copy. The lock is held only while the reference is read, so
  	     * the caller's iteration or changes run outside it.
  	     */
  	    public static TreeSet<DashboardItem> getDashboardItems() {
  	   		synchronized (lock) {
  	   			return dashboardItems;
  	   		}
  	   	}
  	    /**
  	     * sortedMapA, sortedMapB, sortedMapC, mapD and mapE are emptied by every clearCaches call,
  	     * whatever its argument.
  	     */
  	    public static Map sortedMapA = new TreeMap();
  	    public static Map sortedMapB = new TreeMap();
  	    public static Map sortedMapC = new TreeMap();
  	    public static Map mapD = new HashMap();
  	    public static Map mapE = new HashMap();
  	    public static Map mapF = new HashMap();
  	    public static Map mapG = new HashMap();
  	    public static Map mapH = new HashMap();
  	    /**
  	     * sortedMapI, by contrast, is cleared only when clearCaches gets recycle set to true.
  	     */
  	    public static Map sortedMapI = new TreeMap();
  	    public static List listJ = new ArrayList();
  	    public static Map mapK = new HashMap();
  	    public static Map sortedMapL = new TreeMap();
  	    /**
  	     * Without a comparator the set uses natural ordering, so elements must be Comparable to
  	     * each other.
  	     */
  	    public static TreeSet sortedSetM = new TreeSet();
  	    public static List listN = new ArrayList();
  	    public static Map sortedMapO = new TreeMap();
  	    public static Map sortedMapP = new TreeMap();
  	    public static Map sortedMapQ = new TreeMap();
  	    public static Map mapR = new HashMap();
  	    public static Map mapS = new HashMap();
  	    public static Map mapT = new HashMap();
  	    public static Map mapU = new HashMap();
  	    public static Map mapV = new HashMap();
  	    /**
  	     * Order and duplicate detection follow DashboardItemComparator, so items it ranks equal
  	     * are kept once. clearCaches empties this set only when recycle is true.
  	     */
  	    public static TreeSet<DashboardItem> dashboardItems = new TreeSet<DashboardItem>(new DashboardItemComparator());
  	    /**
  	     * The cast binds tighter than the division, so maxMemory is narrowed to int first and then
  	     * turned into kilobytes: 268435456 bytes gives 262144 KB.
  	     */
  	    static final int maxCacheKb = (int) Runtime.getRuntime().maxMemory() / 1024;
  	    /**
  	     * One eighth of the heap limit in KB; from 262144 KB this is 32768 KB, about 32 MB of
  	     * bitmaps.
  	     */
  	    static final int cacheSize = maxCacheKb / 8;
  	    /**
  	     * LruCache drops least recently used entries once the sum of sizeOf values goes over
  	     * cacheSize; clearCaches evicts everything on each call.
  	     */
  	    public static LruCache bitmapCache = new LruCache(cacheSize) {
  	        // the size is counted in KB, as cacheSize is
  	        protected int sizeOf(Object key, Object value) {
  	            // Values must be Bitmaps or this cast throws. Integer division counts a 100 by 100
  	            // ARGB_8888 bitmap, 40000 bytes, as 39 KB, and anything under 1024 bytes as 0.
  	            return ((android.graphics.Bitmap) value).getByteCount() / 1024;
  	        }
  	    };
  	    public static List listW = new ArrayList();
  	    public static Map mapY = new HashMap();
  	    public static List listZ = new ArrayList();
  	    public static List listD = new ArrayList();
  	    /**
  	     * Maps a key to "payload::millis" as written by storeTimestampedValue and read by
  	     * getStoredValue. clearCaches empties only this in-memory table; the copy saved through
  	     * NotificationsScreen.saveTable is not rewritten by it.
  	     */
  	    public static Map notificationMap = new Hashtable();
  	    public static Map tableF = new Hashtable();
  	    public static Map tableG = new Hashtable();
  	    /**
  	     * Vector synchronizes each call, but a check followed by an add still needs outside
  	     * locking to act as one step.
  	     */
  	    public static List vectorH = new Vector();
  	    public static List vectorI = new Vector();
  	    public static List listJ2 = new ArrayList();
  	    public static List listK = new ArrayList();
  	    public static List listL = new ArrayList();
  	    public static List listM = new ArrayList();
  	    public static List listN2 = new ArrayList();
  	    public static List listO = new ArrayList();
  	    public static List listP = new ArrayList();
  	    public static List listQ = new ArrayList();
  	    public static List listR = new ArrayList();
  	    public static Map mapS2 = new HashMap();
  	    public static Hashtable tableT = new Hashtable();
  	    public static Hashtable tableU = new Hashtable();
  	    public static Set setV =  new LinkedHashSet();
  	    /**
  	     * Handed out live by getMenuGroups and emptied by clearCaches only when recycle is true.
  	     */
  	    public static Hashtable menuGroups =  new Hashtable();
  	    /**
  	     * These start null, unlike the collections around them, and clearCaches sets mapZ back to
  	     * null rather than emptying it, so a reader has to check for null before use.
  	     */
  	    public static Vector vectorX = null;
  	    public static Vector vectorY = null;
  	    public static HashMap mapZ = null;
  	    public static DataObject ayCacheBB;
  	    public static int counter = 0;

  	    
  	      /**
  	       * Writes through the PreferenceStore singleton without a try, so unlike getCachedValue
  	       * any exception reaches the caller. The context-free write wrappers at the end of the
  	       * class call this.
  	       */
  	      public static void putCachedValue(String cache, String pref)
  	      {
  		   PreferenceStore.getInstance().setValue(cache, pref);

  	      }
  	      
  	      /**
  	       * Same store and same call as putCachedValue, so both names write the same entries.
  	       */
  	      public static void putCachedValueAlt(String cas, String shared)
  	      {
  		   PreferenceStore.getInstance().setValue(cas, shared);

  	      }

  	   	/**
  	   	 * Writes the key into the shared file while holding lock. commit performs the write on the
  	   	 * calling thread before returning, so the value is in the file when this method ends.
  	   	 */
  	   	public static void setPreference(Context context, String s, String s1) {
  	   		synchronized (lock){
  	   		SharedPreferences sharedpreferences = context.getSharedPreferences(
  	   				IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
  	   		android.content.SharedPreferences.Editor editor = sharedpreferences
  	   				.edit();
  	   		editor.putString(s, s1);
  	   		editor.commit();
  	   		}
  	   	}
  	   	
  	   	/**
  	   	 * Updates both places that hold the latest fix so they refer to the same Location; passing
  	   	 * null clears both.
  	   	 */
  	   	public static void setLocation(Location loc){
  	   		Constants.lastLocation =  loc;
  	   		location = loc;
  	   	}
  	   	  /**
  	   	   * Empties most cached collections, evicts all bitmaps and resets cached single objects
  	   	   * and strings. With recycle true it also drops dashboardItems, listW, sortedMapI,
  	   	   * tableT, menuGroups, sideBarRef and agCacheA; with false those survive the call.
  	   	   */
  	   	  public static void clearCaches(boolean recycle) {
  	   		  if(recycle){
  		dashboardItems.clear();
  		listW.clear();
  		sortedMapI.clear();
  		tableT.clear();
  		// Dropped with the other recycle-only items, so a clearCaches(false) call keeps the cached
  		// sidebar entry.
  		sideBarRef =  null;
  		agCacheA = null;
  		menuGroups.clear();
  		  }
  		sortedMapA.clear();
  		sortedMapB.clear();
  		sortedMapC.clear();
  		mapD.clear();
  		mapE.clear();
  		mapAU.clear();
  		mapF.clear();
  		mapAS.clear();
  		mapAT.clear();

  		mapG.clear();
  		mapF.clear();
  		listJ.clear();
  		mapK.clear();
  		sortedSetM.clear();
  		listN.clear();
  		sortedMapP.clear();
  		sortedMapQ.clear();
  		mapR.clear();
  		mapS.clear();
  		mapU.clear();
  		mapT.clear();
  		mapV.clear();
  		listR.clear();
  		// Clears the whole bitmap cache, so each image is absent from it on the next lookup.
  		bitmapCache.evictAll();
  		listD.clear();
  		vectorH.clear();
  		listM.clear();
  		listQ.clear();
  		sortedMapO.clear();
  		listN2.clear();
  		listO.clear();
  		listP.clear();
  		// Once this table is empty, getStoredValue returns null for every id and
  		// storeTimestampedValue accepts every key again, because its containsKey check no longer
  		// finds them.
  		notificationMap.clear();
  		tableF.clear();
  		sortedMapAY.clear();
  		mapS2.clear();
  		listAE.clear();
  		listAD.clear();
  		listAG.clear();
  		listAK.clear();
  		mapZ =  null;
  		listAF.clear();
         // Cached single objects and counters are reset from here down; objects reachable only
         // through them become eligible for garbage collection.
         primaryBvCache = null;
 		secondaryBvCache = null;
 		aiCacheC = null;
 		aqCache = null;
 		
 		bdCache = null;
 		aiCacheH = null;
 		aiCacheG = null;
 		aiCacheI = null;
 		akCache = null;
 		aeCache = null;
 		hArray = null;
 		intCacheAo = 0;
 		stringCacheAp = null;
 		abCache = null;
 		resultHandler = null;
 		stringAr = "";
 		stringAs = null;
 		intAu = 0;
 		bdArray = null;
 		linkedMapBX.clear();
 		mapBV.clear();
 	    	stringBZ =  null;
  	   	  }
  	   	  /**
  	   	   * Like getDashboardItems, returns the live table with lock held only while the reference
  	   	   * is read; Hashtable's own methods lock the table, not lock.
  	   	   */
  	   	  public static Hashtable getMenuGroups() {
  	   		synchronized (lock) {
  	   			return menuGroups;
  	   		}
  	   	}
  	   	  
  	   	/**
  	   	 * Returns the text after the first "::" in the notificationMap entry for id. For entries
  	   	 * written by storeTimestampedValue whose payload has no "::" of its own, that text is the
  	   	 * save time in milliseconds. A blank id, an unknown id, a blank entry or an entry without
  	   	 * "::" all give null.
  	   	 */
  	   	public static String getStoredValue(Context context, String id) {
  	   		if (HttpUtil.isBlank(id))
  	   			return null;

  	   		if (AppState.notificationMap.containsKey(id) == false)
  	   			return null;
  	   		
  	   		String value = (String) AppState.notificationMap.get(id);
  	   		if (HttpUtil.isBlank(value) || value.contains("::") == false)
  	   			return null;
  	   		
  	   		// split cuts at every "::": "Exam moved::12345" gives "12345", but a payload that
  	   		// itself holds "::", as in "a::b::12345", gives "b".
  	   		String[] values = value.split("::");
		// split drops trailing empty strings, so "abc::" yields one element and the method returns
		// null even though the entry contains "::".
		if (values.length > 1)
			return values[1];
		return null;
  	   	}
  	   	
  	   	/**
  	   	 * Same read as getCachedValue but without the try, so PreferenceStore exceptions reach the
  	   	 * caller.
  	   	 */
  	   	public static String getCachedValueOrNull(String k) {
  	   		PreferenceStore preferences = PreferenceStore.getInstance();
        	return preferences.getValue(k);
   	
  	   	}

  	   	/**
  	   	 * Records payload under key with the current time in milliseconds since the epoch, but
  	   	 * only the first time the key is seen; a later call with the same key changes nothing and
  	   	 * saves nothing. A key or payload that HttpUtil.isBlank judges blank returns without any
  	   	 * change.
  	   	 */
  	   	public static void storeTimestampedValue(Context context, String key, String payload) {

  	   		long seconds = System.currentTimeMillis();

  	   		if (HttpUtil.isBlank(key))
  	   			return;
  	   		if (HttpUtil.isBlank(payload))
  	   			return;
  	   		
  			// Each new key triggers a save of the whole table, so many new keys mean as many full
  			// writes.
  			if (AppState.notificationMap.containsKey(key) == false){
  				String s = payload + "::" + seconds;
  				AppState.notificationMap.put(key, s);
  			// The cast holds only while notificationMap is still the Hashtable it is initialized
  			// to; assigning another Map type to it would make this throw ClassCastException.
  			NotificationsScreen.saveTable(context, IntentExtras.mapNotification,
					(Hashtable)AppState.notificationMap);
  			}
  		}

  /*
   * State the screens and tasks share, by the names they use.
   */
  public static Term selectedTerm;
  /**
   * None of the fields from here down is reset by clearCaches; they keep their values until code
   * assigns or clears them directly.
   */
  public static List<DiningHall> campuses = new ArrayList<DiningHall>();
  /**
   * coursesByKey, sectionsByTerm and courseSections below are bound to this same map object, so a
   * put through any of the four names shows in all of them. Each TreeSet of CourseInfo uses
   * natural ordering.
   */
  public static Map<String, TreeSet<CourseInfo>> coursesByTerm = new TreeMap<String, TreeSet<CourseInfo>>();
  public static DiningHall selectedCampus;
  public static ClassSection selectedCourse;
  public static Term currentTerm;
  public static ClassSection currentClass;
  /**
   * moduleTable is this same table under a raw type.
   */
  public static Hashtable<String, ModuleEntry> moduleEntries = new Hashtable<String, ModuleEntry>();
  public static ClassSection selectedSection;
  /**
   * announcementCache and announcementsByKey are the same map; the stored arrays are kept by
   * reference, so changing an element changes it for every reader.
   */
  public static Map<String, FeedEntry[]> announcementsByCourse = new HashMap<String, FeedEntry[]>();
  public static Discussion currentDiscussion;
  public static DiningHall selectedBuilding;
  public static FeedEntry selectedEntry;
  public static Term defaultTerm;
  /**
   * termList, allTerms and termsForSearch all refer to this one list.
   */
  public static List<Term> terms = new ArrayList<Term>();
  /**
   * notificationItems, filteredNotifications and notificationList are this same list, so
   * filteredNotifications holds exactly what notifications holds.
   */
  public static List<NotificationItem> notifications = new ArrayList<NotificationItem>();
  public static String selectedScope;
  /**
   * sortedBuildingMap further down has the same type but is a separate map.
   */
  public static Map<String, TreeSet<DiningHall>> buildingsByLocation = new TreeMap<String, TreeSet<DiningHall>>();
  public static CourseInfo currentCourse;
  public static Map myContacts = new TreeMap();
  public static Vector<String> groupNames = new Vector<String>();
  public static List<String> campusDescriptions = new ArrayList<String>();
  public static Discussion currentPost;
  public static ClassSection pendingClass;
  public static FeedEntry selectedItem;
  /**
   * pushSettingsMap is this same table typed for PushSettings values; a value of another type put
   * through this raw name fails with ClassCastException when read through the typed one.
   */
  public static Hashtable pushSettings = new Hashtable();
  public static DirectoryEntry selectedContact;
  /**
   * courseList, enrollments and loadedEnrollments are this same list.
   */
  public static List<ClassSection> enrolledClasses = new ArrayList<ClassSection>();
  public static Map collegeCampuses = new TreeMap();
  /**
   * searchNames, selectorItems and recentSearches are all this one list, so clearing any of them
   * clears the others.
   */
  public static List selectedCampuses = new ArrayList();
  /**
   * An alias is bound once, when the class initializes: assigning a new map to coursesByTerm later
   * leaves this name on the old one. Initializers run in textual order, so an alias placed above
   * its source would capture null.
   */
  public static Map coursesByKey = coursesByTerm;
  public static Assignment selectedAssignment;
  /**
   * Same list as terms.
   */
  public static List<Term> termList = terms;
  public static List campusFilters = new ArrayList();
  public static Map feedCache = new HashMap();
  /**
   * Same table as moduleEntries.
   */
  public static Hashtable moduleTable = moduleEntries;
  public static Map courseSets = new TreeMap();
  public static Hashtable memberTerms = new Hashtable();
  /**
   * Third name for coursesByTerm.
   */
  public static Map sectionsByTerm = coursesByTerm;
  /**
   * Same list as notifications.
   */
  public static List<NotificationItem> notificationItems = notifications;
  /**
   * Same list as enrolledClasses.
   */
  public static List<ClassSection> courseList = enrolledClasses;
  public static FeedEntry selectedNewsItem;
  public static FeedEntry selectedFeed;
  public static Map<String, FeedEntry[]> newsCache = new HashMap<String, FeedEntry[]>();
  public static Map hallsByBuilding = new HashMap();
  /**
   * Same map as announcementsByCourse.
   */
  public static Map announcementCache = announcementsByCourse;
  public static FeedEntry selectedFeedEntry;
  public static List campusNames = new ArrayList();
  /**
   * Same map as coursesByTerm.
   */
  public static Map courseSections = coursesByTerm;
  public static List diningHalls = new ArrayList();
  public static Hashtable courseCache = new Hashtable();
  public static List courses = new ArrayList();
  public static ConfigNode directoryRoot;
  public static DataObject requestData;
  public static Map enrollmentListFields = new HashMap();
  public static Map enrollmentDetailsFields = new HashMap();
  /**
   * termCodeSets and careerDescriptions are this same TreeMap.
   */
  public static Map academicCareers = new TreeMap();
  public static List<FeedEntry> announcements = new ArrayList<FeedEntry>();
  public static Map<String, Campus> campusMap = new TreeMap<String, Campus>();
  public static String bookstoreTerm;
  public static Hashtable savedContacts = new Hashtable();
  public static Map groupEvents = new TreeMap();
  public static List layoutNames = new ArrayList();
  public static Map scopeCache = new LinkedHashMap();
  public static Map termMap = new TreeMap();
  public static List selectedEntries = new ArrayList();
  public static String currentBookstoreTerm;
  public static String termId;
  public static String shareMessage;
  public static DiningHall selectedHall;
  public static String shareAppContent;
  public static List pendingScreens = new ArrayList();
  public static ConfigNode coursesConfig;
  public static DiningHall currentCampus;
  public static String directoryUrl;
  public static Map buildingsByTerm = new TreeMap();
  /**
   * Same list as selectedCampuses.
   */
  public static List searchNames = selectedCampuses;
  /**
   * Starts null, unlike most collections here, so a reader has to check before use.
   */
  public static HashMap<String, Boolean> expandedGroups;

  public static Map feedEvents = new TreeMap();
  /**
   * Generic view of pushSettings: the same table object, so no entries are copied.
   */
  public static Hashtable<String, PushSettings> pushSettingsMap = pushSettings;
  public static ClassSection enrollCourse;
  public static long currentTermStart;
  public static Map coursesListFields = new HashMap();
  public static Map discussionsCache = new HashMap();
  public static List subjects = new ArrayList();
  /**
   * Same list as notifications, not a filtered copy; removing from it removes from notifications.
   */
  public static List filteredNotifications = notifications;
  public static int selectedNotificationIndex;
  public static List buildingList = new ArrayList();
  public static List savedClasses = new ArrayList();
  public static DataObject pendingPost;
  public static DiningHall selectedDiningHall;
  public static Map allVideosGroupedByCalendar = new HashMap();
  public static DiscussionList currentDiscussions;
  public static Map campusesByName = new TreeMap();
  /**
   * Same list as terms.
   */
  public static List allTerms = terms;
  public static List<DiningHall> locations = new ArrayList<DiningHall>();
  public static List recentAnnouncements = new ArrayList();
  public static Map instructionModes = new TreeMap();
  /**
   * Same list as enrolledClasses.
   */
  public static List enrollments = enrolledClasses;
  public static List plannerCourses = new ArrayList();
  public static List courseGrades = new ArrayList();
  public static Map feedItemsByTitle = new HashMap();
  public static Assignment[] assignments;
  public static TreeSet buildings = new TreeSet();
  public static Map<String, String> scopeKeys = new LinkedHashMap<String, String>();
  public static ClassSection swapAddRelatedClass;
  public static List discussionsList = new ArrayList();
  public static Map monthEvents = new TreeMap();
  public static List assignmentsList = new ArrayList();
  public static int announcementIndex;
  public static int notificationIndex;
  public static ClassSection enrollSnapshot;
  public static Map enrollmentScListFields = new HashMap();
  public static Map enrollmentClassesListFields = new HashMap();
  public static Map enrollmentCoreqListFields = new HashMap();
  public static Map enrollmentSwapListFields = new HashMap();
  public static Map enrollmentCoreqFields = new HashMap();
  public static List<DiningHall> cachedHalls = new ArrayList<DiningHall>();
  public static Map eventsByDay = new TreeMap();
  public static Map eventsByMonth = new TreeMap();
  public static Map campusesByCollege = new TreeMap();
  public static Map campusesByDescription = new TreeMap();
  public static List privateSourceIds = new ArrayList();
  public static Map groupedFeeds = new HashMap();
  public static Map assignmentsByCourse = new HashMap();
  /**
   * Same TreeMap as academicCareers.
   */
  public static Map termCodeSets = academicCareers;
  public static Map eventsByCategory = new TreeMap();
  public static ArrayList savedClassesBuffer = new ArrayList();
  public static Term termProvider;
  public static Map categoryNames = new HashMap();
  public static Map discussionLists = new HashMap();
  public static ConfigNode coursesModule;
  public static ArrayList<ClassSection> shoppingCart = new ArrayList<ClassSection>();
  public static List selectedAnnouncements = new ArrayList();
  public static ClassSection swapDropClass;
  public static ArrayList loadedClasses = new ArrayList();
  /**
   * Third name for academicCareers.
   */
  public static Map careerDescriptions = academicCareers;
  public static DataObject searchParams;
  public static Map itemsCache = new HashMap();
  public static Map contentCache = new HashMap();
  public static FeedEntry selectedAnnouncement;
  public static List classList = new ArrayList();
  public static ConfigNode institutionsConfig;
  public static Map cache = new HashMap();
  public static List cartSelections = new ArrayList();
  public static ConfigNode privacyConfig;
  public static Hashtable assignmentUpdates = new Hashtable();
  public static Hashtable gradeUpdates = new Hashtable();
  public static Map newsFeeds = new HashMap();
  public static Term termSettings;
  public static DiningHall activeCampus;
  public static DiningHall preferredCampus;
  public static Hashtable announcementIds = new Hashtable();
  public static Map eventsByCalendar = new TreeMap();
  public static Map assignmentsCache = new HashMap();
  /**
   * Same map as announcementsByCourse.
   */
  public static Map announcementsByKey = announcementsByCourse;
  public static Map parsedTimeCache = new HashMap();
  public static Hashtable readNotifications = new Hashtable();
  public static int selectedPosition;
  public static Map discussionsByCourse = new HashMap();
  public static String shareImageContent;
  public static Map rssCache = new HashMap();
  public static Map gradebooks = new HashMap();
  public static FeedEntry selectedNews;
  public static List sectionList = new ArrayList();
  /**
   * refreshLock, syncLock, courseDataLock, courseLock, menuLock and moduleLock are separate
   * monitors from lock and from each other, so holding one does not exclude code synchronized on
   * another.
   */
  public static Object refreshLock = new Object();
  public static List photos = new ArrayList();
  public static FeedEntry[] admissionEntries;
  /**
   * Same names as screenLayouts in a separate array, and not final, so the field itself can be
   * replaced.
   */
  public static String[] layoutKeys = { "GridLayout", "ListLayout", "SidebarLayout" };
  public static int selectedIndex;
  public static String bookstoreTermId;
  public static List categories = new ArrayList();
  public static Object syncLock = new Object();
  public static Term enrollmentTerm;
  public static List<String> storedGroupNames = new ArrayList<String>();
  public static Map sessionCache = new HashMap();
  public static String termCode;
  /**
   * Same list as selectedCampuses.
   */
  public static List selectorItems = selectedCampuses;
  public static FeedEntry selectedFeedItem;
  public static List classSections = new ArrayList();
  public static ModuleEntry pendingModule;
  public static List courseDetails = new ArrayList();
  public static List loadedItems = new ArrayList();
  public static DirectoryEntry currentUser;
  public static Object courseDataLock = new Object();
  public static Map courseSectionLocations = new TreeMap();
  public static List dropSelections = new ArrayList();
  public static ArrayList shoppingCartSections = new ArrayList();
  public static String institutionCode;
  public static ClassSection candidateCourse;
  public static Map feedEntriesByTitle = new HashMap();
  public static Map threadsByKey = new HashMap();
  public static Hashtable announcementUpdates = new Hashtable();
  public static String pendingBookstoreTerm;
  public static FeedEntry[] admissionsTeamEntries;
  public static Institution institution;
  public static ConfigNode coursesNode;
  public static Map labelTimes = new HashMap();
  public static Map gradebookCache = new HashMap();
  public static Map classRosterCache = new HashMap();
  /**
   * Same map as discussionsByCourse.
   */
  public static Map discussionsByKey = discussionsByCourse;
  public static ConfigNode coursesModuleNode;
  public static ConfigNode cachedConfig;
  public static Map<String, TreeSet<DiningHall>> sortedBuildingMap = new TreeMap<String, TreeSet<DiningHall>>();
  /**
   * Same list as terms.
   */
  public static List termsForSearch = terms;
  public static ClassSection courseToDrop;
  public static EventItem selectedEvent;
  public static Object cachedEnrollments;
  public static Object cachedSchedule;
  public static ClassSection pendingEnrollment;
  public static List sportsItems = new ArrayList();
  public static Term studentProfile;
  public static ClassSection enrollmentSectionInfo;
  public static Map campusesByCode = new TreeMap();
  /**
   * Fourth name for selectedCampuses.
   */
  public static List recentSearches = selectedCampuses;
  public static Hashtable filteredNotificationMap = new Hashtable();
  public static String advisorLabel;
  public static String primaryAdvisorLabel;
  public static ClassSection swapAddClass;
  public static List enrollmentSelections = new ArrayList();
  public static ClassSection swapDropRelatedClass;
  public static Term termSelection;
  public static Term careerSelection;
  public static Hashtable pendingKeys = new Hashtable();
  public static ConfigNode userConfig;
  public static Object pendingProfile;
  public static List displayedClasses = new ArrayList();
  public static List plannerItems = new ArrayList();
  public static Term lastSearchTerm;
  public static Map feedGroupsCache = new HashMap();
  public static Map userCache = new HashMap();
  public static Map moduleCache = new HashMap();
  public static DiningHall selectedImportantNumber;
  public static List swapClasses = new ArrayList();
  public static Object activeSession;
  public static Map historyCache = new HashMap();
  public static Map eventFeeds = new HashMap();
  public static Map videoFeeds = new HashMap();
  public static Map contactsByKey = new TreeMap();
  public static Map markerCache = new HashMap();
  public static Map courseDiscussions = new HashMap();
  public static ArrayList waitlist = new ArrayList();
  public static Discussion pendingThreadUpdate;
  public static Map coursesByUser = new TreeMap();
  public static Map sportsNewsCache = new HashMap();
  public static Term selectedCareer;
  public static Map termsByNo = new TreeMap();
  /**
   * Fourth name for enrolledClasses.
   */
  public static List loadedEnrollments = enrolledClasses;
  public static Map videosNewsCache = new HashMap();
  public static String currentSectionId;
  public static ClassSection pendingCourse;
  public static ClassSection pendingSection;
  public static List campusHalls = new ArrayList();
  public static Map videosByCategory = new HashMap();
  public static ClassSection selectedEnrollment;
  public static ClassSection primarySession;
  public static ClassSection secondarySession;
  public static Object courseLock = new Object();
  public static Map gradesByKey = new HashMap();
  public static Object menuLock = new Object();
  /**
   * Same map as assignmentsByCourse.
   */
  public static Map assignmentsByKey = assignmentsByCourse;
  public static String primaryAdvisorCategory;
  public static String advisorCategory;
  public static Map prefetchedLists = new HashMap();
  public static Map discussionsV2ByKey = new HashMap();
  public static Hashtable knownNotifications = new Hashtable();
  public static String institutionName;
  public static Object moduleLock = new Object();
  /**
   * Same list as notifications.
   */
  public static List notificationList = notifications;
  public static Map groupCache = new HashMap();
  /**
   * Same map as gradesByKey.
   */
  public static Map gradesByCourse = gradesByKey;
  /**
   * Same map as discussionsV2ByKey, so threaded discussions stored under either name are shared.
   */
  public static Map threadedDiscussionsByCourse = discussionsV2ByKey;
  public static ClassSection enrollmentClass;
  public static ClassSection dropClass;
  public static List pendingGrades = new ArrayList();
  public static List loadedAssignments = new ArrayList();
  public static Map discussionsBySection = new HashMap();
  public static ClassSection currentEnrollment;
  public static Map enrollmentCache = new HashMap();
  public static Map scheduleCache = new HashMap();
  public static Map enrollmentListCache = new HashMap();
  public static Term activeTerm;
  public static Map allSportsFeeds = new HashMap();
  public static ClassSection dropCourse;
  public static List enrollmentClasses = new ArrayList();
  public static List enrollmentSections = new ArrayList();
  public static List enrollmentList = new ArrayList();
  public static ClassSection defaultSectionInfo;
  public static CourseInfo bookstoreCourse;
  /**
   * Same list as layoutNames.
   */
  public static List layoutLabels = layoutNames;
  public static Map classListCache = new HashMap();
  public static Map sectionListCache = new HashMap();
  public static Object lastScreen;
  public static List screenHistory = new ArrayList();
  public static List swapSelections = new ArrayList();
  public static List shoppingCartClasses = new ArrayList();
  public static ClassSection swapTarget;
  public static String directoryScope;
  public static Object termState;
  public static Map announcementsCache = new HashMap();
  public static DiningHall selectedMapItem;
  public static ClassSection lastClass;
  public static Object cachedSearch;
  public static String cachedSearchKey;
  public static Map newsByTitle = new HashMap();
  public static Object sessionInfo;
  public static Map pageCache = new HashMap();
  public static Map tabCache = new HashMap();
  public static Map listCache = new HashMap();
  public static Object pendingAlert;
  public static String purchaseFilter;
  public static ModuleEntry selectedModule;
  public static List plannerClasses = new ArrayList();
  public static Object pendingResult;
  public static Map sections = new TreeMap();
  public static Hashtable courseKeys = new Hashtable();
  /**
   * TreeSet with natural ordering, so markers must be mutually Comparable.
   */
  public static TreeSet mapMarkers = new TreeSet();
  public static Map allNewsFeeds = new HashMap();
  public static Map campusCache = new HashMap();
  public static Map gradeCache = new HashMap();
  public static Object pendingData;
  public static String discussionsUrl;
  public static Map newsBySource = new HashMap();
  public static Map buildingCache = new HashMap();
  public static Map routeCache = new HashMap();
  public static Map buildingsByIndex = new HashMap();
  public static List notificationAnnouncements = new ArrayList();
  public static String currentSearchScope;
  public static Map courseDetailCache = new HashMap();
  public static Map threadCache = new HashMap();
  public static Map gradesCache = new HashMap();
  public static List grades = new ArrayList();
  public static ClassSection pendingCoReqClass;
  public static List searchResults = new ArrayList();
  public static ClassSection detailCourse;
  public static Object cachedPrimary;
  public static Object cachedSecondary;
  public static Term initialTerm;
  public static Map feedExtrasCache = new HashMap();
  public static Object bookstoreCache;
  public static Object pendingBookstoreData;
  public static List enrollmentResults = new ArrayList();
  public static ClassSection defaultSession;
  public static Map overlayCache = new HashMap();
  public static Map iconCache = new HashMap();
  public static List pendingActivities = new ArrayList();
  public static List discussions = new ArrayList();
  /**
   * All flags start false except canShowPrompts and canShowTutorial, and clearCaches resets none
   * of them.
   */
  public static boolean NOTIFICATION_INTRODUCTION = false;
  public static boolean NOTIFICATION_RECOMMENDED = false;
  public static boolean appRatingShown = false;
  public static boolean authExpired = false;
  public static boolean authenticatedBefore = false;
  public static boolean autoLoginEnabled = false;
  public static boolean bookAlertFlag = false;
  public static boolean campusMenuDisabled = false;
  public static boolean canShowPrompts = true;
  public static boolean canShowTutorial = true;
  public static boolean classesNeedRefresh = false;
  public static boolean configChanged = false;
  public static boolean dashboardButtonChanged = false;
  public static boolean dataChanged = false;
  public static boolean detailRequested = false;
  public static boolean discussionsNeedRefresh = false;
  /** Set from the sections answer ("discussionsVersion" 2): threaded discussions (discussions2) are used. */
  public static boolean discussionsV2 = false;
  public static boolean enrollmentChanged = false;
  public static boolean forceNotifications = false;
  public static boolean forceSideBar = false;
  public static boolean hasCourseContext = false;
  public static boolean hasPendingChanges = false;
  public static boolean hideRefresh = false;
  public static boolean iconHeaderEnabled = false;
  public static boolean initDone = false;
  public static boolean institutionDetailsLoaded = false;
  public static boolean isTablet = false;
  public static boolean loggedIn = false;
  public static boolean loggedOut = false;
  public static boolean loggingOut = false;
  public static boolean loginRequired = false;
  public static boolean logoutPending = false;
  public static boolean menuDirty = false;
  public static boolean menuDisabled = false;
  public static boolean menuHidden = false;
  public static boolean menuNeedsRefresh = false;
  public static boolean modulesChanged = false;
  public static boolean modulesDirty = false;
  public static boolean needsRefresh = false;
  public static boolean notificationActionsChanged = false;
  public static boolean notificationConnected = false;
  public static boolean notificationHasLink = false;
  public static boolean notificationReadChanged = false;
  public static boolean openBookstore = false;
  public static boolean openBookstorePending = false;
  public static boolean openDirectoryCategory = false;
  public static boolean openDirectoryScope = false;
  public static boolean openMyContacts = false;
  public static boolean openRequested = false;
  public static boolean openSecondTab = false;
  public static boolean optionsMenuDisabled = false;
  public static boolean overflowEnabled = false;
  public static boolean pendingBuyBooks = false;
  public static boolean postsChanged = false;
  public static boolean reauthRequired = false;
  public static boolean refreshCourses = false;
  public static boolean refreshDirectory = false;
  public static boolean refreshLockedItems = false;
  public static boolean refreshNeeded = false;
  public static boolean refreshPending = false;
  public static boolean refreshRequired = false;
  public static boolean releaseNoteSeen = false;
  public static boolean resetRequired = false;
  public static boolean sessionActive = false;
  public static boolean sessionEnded = false;
  public static boolean sessionExpired = false;
  public static boolean showBrowserIcon = false;
  public static boolean showHeaderOverflow = false;
  public static boolean showReleaseNote = false;
  public static boolean signedIn = false;
  public static boolean simulateActionBar = false;
  public static boolean splashShown = false;
  public static boolean ssoLogin = false;
  public static boolean ssoLoginPending = false;
  public static boolean ssoLoginStarted = false;
  public static boolean ssoLogoutPending = false;
  public static boolean tabletLayout = false;
  public static boolean threadUpdated = false;
  public static boolean tokenReset = false;
  public static boolean useActionHeader = false;
  public static boolean userReset = false;

  /*
   * The names the screens and tasks call for the two stores: without a context they go to the
   * PreferenceStore (getCachedValue/putCachedValue), with one to the shared preferences file
   * (getPreference/setPreference).
   */
  public static String get(String key) { return getCachedValue(key); }

  /**
   * Reads the PreferenceStore, not the SharedPreferences file that getPreference(Context, String)
   * reads, so a value written by savePreference(Context, ...) is not visible here.
   */
  public static String getPreference(String key) { return getCachedValue(key); }

  public static String getValue(String key) { return getCachedValue(key); }

  public static String getSetting(String key) { return getCachedValue(key); }

  public static String readPreference(String key) { return getCachedValue(key); }

  /**
   * The write wrappers let PreferenceStore exceptions through, while the matching read wrappers
   * return null on failure.
   */
  public static void put(String key, String value) { putCachedValue(key, value); }

  public static void putValue(String key, String value) { putCachedValue(key, value); }

  public static void setValue(String key, String value) { putCachedValue(key, value); }

  public static void setSetting(String key, String value) { putCachedValue(key, value); }

  public static void setProperty(String key, String value) { putCachedValue(key, value); }

  public static void putSetting(String key, String value) { putCachedValue(key, value); }

  public static void savePreference(String key, String value) { putCachedValue(key, value); }

  /**
   * The context overloads take lock and use the shared file, so values they write are read back
   * only through other context overloads or getPreference(Context, String).
   */
  public static String getValue(Context context, String key) { return getPreference(context, key); }

  public static String getSetting(Context context, String key) { return getPreference(context, key); }

  public static String readPreference(Context context, String key) { return getPreference(context, key); }

  public static String loadPreference(Context context, String key) { return getPreference(context, key); }

  /**
   * Commits on the calling thread through setPreference.
   */
  public static void setValue(Context context, String key, String value) { setPreference(context, key, value); }

  public static void saveSetting(Context context, String key, String value) { setPreference(context, key, value); }

  public static void savePreference(Context context, String key, String value) { setPreference(context, key, value); }
}
