/*
 * Downloads the building directory named by the maps module's buildingsUrl setting and caches it
 * in AppState in two forms: a list of campuses, and a map from campus location to name-sorted
 * buildings. loadBuildings first drops the map when its saved timestamp is older than the poll
 * interval, then fetches only if the map is empty, so fresh data is reused. After a response,
 * filterCampusEntries must run before indexBuildingsByLocation, because the index makes one bucket
 * per campus in AppState.campuses. Failures are logged and reported as "error" progress, and the
 * map is returned either way.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.DiningHall;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.VCardContent;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class BuildingsLoadTask extends TaskBase {
	
	/**
	 * Clears the map when the stored timestamp is blank or older than pollIntervalMillis; for
	 * example, with a 60000 ms interval a stamp 90000 ms old clears it. A non-numeric stamp throws
	 * inside the try, is swallowed, and leaves the map untouched.
	 */
	private void clearStaleCache(){
		try {
			String timestamp = AppState.getValue(IntentExtras.buildingsTimestamp);

            if(!HttpUtil.isBlank(timestamp)){				
                //clear the cache before loading new data 
                if( Long.parseLong(timestamp) < (System.currentTimeMillis() - IntentExtras.pollIntervalMillis) )
                    AppState.buildingsByLocation.clear();    			
            } else AppState.buildingsByLocation.clear();
		} catch(Exception e) { }
	}
	
	/**
	 * First creates an empty name-sorted set for each campus's X-D-LOC value, replacing any set
	 * already under that key. Then it files each BUILDING entry under its X-D-BLDG-LOC value. A
	 * building whose location matches no campus is dropped, and of two buildings NameComparator
	 * treats as equal only the first is kept.
	 */
	private void indexBuildingsByLocation(VCardContent bldgs){
		if(bldgs != null){
			/** prebuild each campus location **/
			for(DiningHall h : AppState.campuses){
				String key = h.getProperty( "X-D-LOC" );

				if(!HttpUtil.isBlank(key)) 
					AppState.buildingsByLocation.put(key, new TreeSet<DiningHall>(new NameComparator()));
			}

			for(DiningHall h : bldgs.getEntries()){
				if("BUILDING".equals(h.getCategory())){
					String key = h.getProperty("X-D-BLDG-LOC");
					
					if(!HttpUtil.isBlank(key)){
						TreeSet<DiningHall> vals = AppState.buildingsByLocation.get(key);

						if(vals != null)
							vals.add(h);
					}
				}
			}
		}
	}
	
	
	/**
	 * Needs http or https, then ://, then characters from the listed set, ending on one that is
	 * not . , ; : ? or !. matches() tests the whole string ignoring case, so surrounding spaces
	 * fail; blank input returns false.
	 */
	public static boolean isValidUrl(final String url){
    	String	regex  = "\\b(https?|http)://" //protocol
    					+ "[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*" //hostnames, can contain dots and commas
    					+ "[-a-zA-Z0-9+&@#/%=~_|]"; //end of hostname
    	
    	if(!HttpUtil.isBlank(url))
		   return Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
				   .matcher(url)
				   .matches();
    	else return false;
	}

	
	/**
	 * Sorts the parsed array in place before filtering. Only the first CAMPUS entry per name, in
	 * NameComparator order, is kept.
	 */
	private void filterCampusEntries(VCardContent bldgContent){
		if(bldgContent != null){
			List<String> dups = new ArrayList<String>();
			DiningHall[] h = bldgContent.getEntries();
			// The campus list is cleared only when content was parsed, so a null parse keeps the
			// earlier list.
			AppState.campuses.clear();
			
			Arrays.sort(h, new NameComparator());
			for(DiningHall hall : h){
				// Duplicate names are found by equals on the name string, and sorting first makes
				// the kept copy the first in NameComparator order.
				if( "CAMPUS".equals(hall.getCategory()) && !dups.contains(hall.getName()) ){
					dups.add(hall.getName());
					AppState.campuses.add(hall); //add one copy
				}
			}
		}
	}
	


	protected Map loadBuildings(Object... params){
		clearStaleCache();	//removes the map of buildings if it is stale
		
		// Fetches only when the staleness check left the map empty and the maps module has
		// settings; otherwise the cached map is returned.
		if(AppState.buildingsByLocation.size() == 0 && ContentLookup.mapsModule.getSettings() != null) {
			String buildingsUrl = ContentLookup.mapsModule.getSettings().getSetting("buildingsUrl");
			
			if(!HttpUtil.isBlank(buildingsUrl) && isValidUrl(buildingsUrl)){
				buildingsUrl = buildingsUrl.trim().replace(" ", "%20"); //encode spaces
				NetworkResponse result = NetworkRequestHelper.sendRequest( new HttpRequest(buildingsUrl), Constants.DEFAULT_TIMEOUT * 3L);
				
				if (result != null) {
					if (!result.hasError()) {
						VCardContent cats = VCardContent.parse( result.getValue() );
						// Order matters: the campus list must be rebuilt before indexing, since
						// index buckets come from AppState.campuses.
						filterCampusEntries(cats);	//builds a list of campus buildings
						this.indexBuildingsByLocation(cats);	//builds the map of locations
						// Written after every error-free response, which starts a new poll
						// interval for clearStaleCache.
						AppState.putValue(IntentExtras.buildingsTimestamp, Long.toString( System.currentTimeMillis() ));
					} else {					
						Logger.log("Error: " + result.getMessage() + "\nFrom: " + buildingsUrl);
						// reportProgress publishes null instead of "error" when there is no
						// connection.
						reportProgress("error");
					}
				} else {
					Logger.log("Timed out waiting for a response from the network.\nFrom: " + buildingsUrl);
					reportProgress("error");
				}	
			}
		}

		// Returns the shared map itself, whether it is fresh, cached or empty after a failure.
		return AppState.buildingsByLocation; 
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadBuildings(params);
	}
}
