package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.SemanticVersion;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.Main;
import com.net.http.app.AppContext;
import com.net.http.util.HttpUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Checks whether the Google Play Store page lists a higher version of this app than the installed
 * one, and returns true only in that case. fetchStoreVersion scrapes the store page with jsoup and
 * reads the first softwareVersion element's own text. getInstalledVersion reads versionName
 * through the package manager. doInBackground compares the two only when both are non-blank and
 * otherwise returns false.
 */
public class PlayStoreVersionCheckTask extends AsyncTask<Void, Void, Object> {
    
    /**
     * True only when compareVersion yields exactly -1 for the installed version against the store
     * version; other results, including other negative values, count as not newer.
     */
    private boolean isNewerVersion(String installed, String working){
    	return 
    			// installed version is lower than the version on the Play Store
    			new SemanticVersion(installed).compareVersion(new SemanticVersion(working)) == -1
    		&&  !installed.equals( new String() );
    }
    
	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		
		String current = fetchStoreVersion();
		String installed = getInstalledVersion();
		
		if(!HttpUtil.isBlank(installed) && !HttpUtil.isBlank(current))
			result = isNewerVersion(installed, current);
		
		return result;
	}


	public String fetchStoreVersion(){
		
		String playStoreVersion = null;
		
		try {
			// Blocking network fetch with a 30000 ms timeout, so it belongs on the background
			// thread that doInBackground runs on.
			Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + Main.packageName + "&hl=it")
					.timeout(30000)
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com")
					.get();
			
			if(doc != null){
				Elements ele = doc.select("div[itemprop=softwareVersion]");
				// Only the first matching element is read; if the page has none, the result stays
				// null.
				if(ele != null && ele.size() > 0)
					playStoreVersion = ele.first().ownText();
			}
			
		} catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();
		} catch (RuntimeException e){e.printStackTrace();
		} catch (Exception e){e.printStackTrace();}
		
		return  playStoreVersion;
	}

	
	public String getInstalledVersion(){
		// Needs AppContext.context set before the call.
		Context c = AppContext.context;
		
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String version = "0.0.0";
		
		try {
			version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
    
}
