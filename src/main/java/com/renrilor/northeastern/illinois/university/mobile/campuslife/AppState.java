package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Assignment;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.campus.core.model.ContentItem;
import com.school.model.Course;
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

public class AppState {
   
      public static String stringAr = "";
      public static String stringAs = null;
      public static String stringAt = null;
      public static int intAu = 0;
      public static SideBarActivity sideBarActivity =  null;
      public static Map mapAC =  new HashMap();
  	public static List listAD = new ArrayList();
  	   public static List listAE = new ArrayList();
  	   public static List listAF = new ArrayList();
  	   public static List listAG = new ArrayList();
  		public static List listAK = new ArrayList();
  		public static List listAL =  new ArrayList();
  		public static Map mapAM = new HashMap();
  		public static List listAN = new ArrayList();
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
  		public static ConfigNode agCacheA;
  		public static List listBg = new ArrayList();
  		public static DiningHall aiCacheC = null;
  		public static DiningHall aiCacheG = null;
  		public static DiningHall aiCacheH = null;
  		public static DiningHall aiCacheI = null;
  		public static Map sortedMapBl = new TreeMap();
  		public static TreeSet sortedSetBm = new TreeSet(new OrderComparator());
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
  	    public static Location location = null;
  	    public static boolean flagBF = false;
  	    public static boolean flagBH = true;
  	    public static boolean flagBI = false;
  	    public static boolean flagBJ = false;
  	    public static boolean flagBK = false;
  	    public static boolean flagBL = false;
  	    public static Object lock =new Object();	
  	    public static boolean flagBM = true;
  	    public static boolean flagBN = true;
  	    public static boolean flagBO = false;
  	    public static CourseInfo aeCache = null;
  	    public static ContentItem bdCache = null;
  	    public static ContentItem[] bdArray = null;
  	    public static final String[] screenLayouts = { "GridLayout",
  		"ListLayout", "SidebarLayout" };
    	
  	    public static Discussion bxCacheA;
  	    public static Discussion bxCacheBz;
  	     public static Handler handler = null;

  	     public static Term primaryBvCache;
  	      public static List listBR = new ArrayList();

  	      public static Term secondaryBvCache;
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
  	      public static LinkedHashMap  linkedMapBX = new LinkedHashMap();
  	      public static DirectoryEntry  akCache;
  	      public static Course aoCacheBc;
  	      public static ClassSection xCacheBa;
  	      public static Course aoCacheBb;
  	      public static Course aoCacheI;
  	      public static ContactRecord abCache = null;
  	      public static View customView;
  	        public static WebChromeClient.CustomViewCallback customViewCallback;
  	      
  	      public static String getCachedValue(String value)
  	      {
  	   		String cached = null;
  	   		try {
  	   			cached = PreferenceStore.getInstance().getValue(value);
  	   		} catch (Exception e) {
  	   			// any failure is reported as a missing value
  	   		}
  	   		return cached;
  	      }

  	      public static String getPreference(Context context, String cac) {
  	   		synchronized (lock) {
  	   			SharedPreferences prefs = context.getSharedPreferences(
  	   					PreferenceKeys.pushServicePref, Context.MODE_MULTI_PROCESS);
  	   			return prefs.getString(cac, null);
  	   		}
  	   	}

  	    public static TreeSet getSortedSetX() {
  	   		synchronized (lock) {
  	   			return sortedSetX;
  	   		}
  	   	}
  	    public static Map sortedMapA = new TreeMap();
  	    public static Map sortedMapB = new TreeMap();
  	    public static Map sortedMapC = new TreeMap();
  	    public static Map mapD = new HashMap();
  	    public static Map mapE = new HashMap();
  	    public static Map mapF = new HashMap();
  	    public static Map mapG = new HashMap();
  	    public static Map mapH = new HashMap();
  	    public static Map sortedMapI = new TreeMap();
  	    public static List listJ = new ArrayList();
  	    public static Map mapK = new HashMap();
  	    public static Map sortedMapL = new TreeMap();
  	    public static TreeSet sortedSetM = new TreeSet(new EntryComparator());
  	    public static List listN = new ArrayList();
  	    public static Map sortedMapO = new TreeMap();
  	    public static Map sortedMapP = new TreeMap();
  	    public static Map sortedMapQ = new TreeMap();
  	    public static Map mapR = new HashMap();
  	    public static Map mapS = new HashMap();
  	    public static Map mapT = new HashMap();
  	    public static Map mapU = new HashMap();
  	    public static Map mapV = new HashMap();
  	    public static TreeSet sortedSetX = new TreeSet(new ItemComparator());
  	    static final int maxCacheKb = (int) Runtime.getRuntime().maxMemory() / 1024;
  	    static final int cacheSize = maxCacheKb / 8;
  	    public static android.support.v4.b.f bitmapCache = new android.support.v4.b.f(cacheSize);
  	    public static List listW = new ArrayList();
  	    public static Map mapY = new HashMap();
  	    public static List listZ = new ArrayList();
  	    public static List listD = new ArrayList();
  	    public static Map tableE = new Hashtable();
  	    public static Map tableF = new Hashtable();
  	    public static Map tableG = new Hashtable();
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
  	    public static Hashtable tableW =  new Hashtable();
  	    public static Vector vectorX = null;
  	    public static Vector vectorY = null;
  	    public static HashMap mapZ = null;
  	    public static DataObject ayCacheBB;
  	    public static int counter = 0;

  	    
  	      public static void putCachedValue(String cache, String pref)
  	      {
  		   PreferenceStore.getInstance().setValue(cache, pref);

  	      }
  	      
  	      public static void putCachedValueAlt(String cas, String shared)
  	      {
  		   PreferenceStore.getInstance().setValue(cas, shared);

  	      }

  	   	public static void setPreference(Context context, String s, String s1) {
  	   		synchronized (lock){
  	   		SharedPreferences sharedpreferences = context.getSharedPreferences(
  	   				PreferenceKeys.pushServicePref, Context.MODE_MULTI_PROCESS);
  	   		android.content.SharedPreferences.Editor editor = sharedpreferences
  	   				.edit();
  	   		editor.putString(s, s1);
  	   		editor.commit();
  	   		}
  	   	}
  	   	
  	   	public static void setLocation(Location loc){
  	   		Constants.lastLocation =  loc;
  	   		location = loc;
  	   	}
  	   	  public static void clearCaches(boolean recycle) {
  	   		  if(recycle){
  		sortedSetX.clear();
  		listW.clear();
  		sortedMapI.clear();
  		tableT.clear();
  		sideBarRef =  null;
  		agCacheA = null;
  		tableW.clear();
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
  		bitmapCache.a();
  		listD.clear();
  		vectorH.clear();
  		listM.clear();
  		listQ.clear();
  		sortedMapO.clear();
  		listN2.clear();
  		listO.clear();
  		listP.clear();
  		tableE.clear();
  		tableF.clear();
  		sortedMapAY.clear();
  		mapS2.clear();
  		listAE.clear();
  		listAD.clear();
  		listAG.clear();
  		listAK.clear();
  		mapZ =  null;
  		listAF.clear();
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
 		handler = null;
 		stringAr = "";
 		stringAs = null;
 		intAu = 0;
 		bdArray = null;
 		linkedMapBX.clear();
 		mapBV.clear();
 	    	stringBZ =  null;
  	   	  }
  	   	  public static Hashtable getHashtableW() {
  	   		synchronized (lock) {
  	   			return tableW;
  	   		}
  	   	}
  	   	  
  	   	public static String getStoredValue(Context context, String id) {
  	   		if (HttpUtil.isBlank(id))
  	   			return null;

  	   		if (AppState.tableE.containsKey(id) == false)
  	   			return null;
  	   		
  	   		String value = (String) AppState.tableE.get(id);
  	   		if (HttpUtil.isBlank(value) || value.contains("::") == false)
  	   			return null;
  	   		
  	   		String[] values = value.split("::");
		if (values.length > 1)
			return values[1];
		return null;
  	   	}
  	   	
  	   	public static String getCachedValueOrNull(String k) {
  	   		PreferenceStore preferences = PreferenceStore.getInstance();
        	return preferences.getValue(k);
   	
  	   	}

  	   	public static void storeTimestampedValue(Context context, String key, String payload) {

  	   		long seconds = System.currentTimeMillis();

  	   		if (HttpUtil.isBlank(key))
  	   			return;
  	   		if (HttpUtil.isBlank(payload))
  	   			return;
  	   		
  			if (AppState.tableE.containsKey(key) == false){
  				String s = payload + "::" + seconds;
  				AppState.tableE.put(key, s);
  			NotificationsScreen.saveTable(context, PreferenceKeys.mapNotification,
					(Hashtable)AppState.tableE);
  			}
  		}
}
