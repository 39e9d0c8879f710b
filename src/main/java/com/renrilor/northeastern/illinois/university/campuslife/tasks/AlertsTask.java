/*
 * Fetches one page of campus alerts in the background and merges it into the shared lists in
 * AppState. doInBackground calls fetchAlerts, which reads the notifications module config. When
 * push sources exist, fetchAlerts calls buildAlertsUrl for a push-aware URL; that method first
 * fills AppState.pushSettings from the config sources (seeded from stored preferences if any),
 * then joins the keys of the active sources that shouldIncludeSource admits. The response's meta
 * sets totalCount and nextIndex. Items dated now or earlier are appended to
 * AppState.filteredNotifications, and ids of later ones go to AppState.readNotifications, which is
 * then saved. The first page clears both collections, and the whole build, request and merge runs
 * under a lock on filteredNotifications.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.util.Log;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.StartDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationList;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class AlertsTask extends TaskBase {
	
	/**
	 * Alerts endpoint derived from the push register URL in fetchAlerts; buildAlertsUrl appends
	 * its query to this field, so it must be set before that call.
	 */
	private String alertsUrl;
	/**
	 * Cap on the size of AppState.filteredNotifications; fetchAlerts overwrites it from
	 * DateFormatter on every run, so 300 only holds until then.
	 */
	private int maxResults = 300;
	/**
	 * Items requested per page when the push URL is used: page n starts at index n * pageSize, so
	 * page 2 asks for index=60&count=30.
	 */
	private int pageSize = 30;
	
	/**
	 * Set from the response meta "total"; if it is still 0 after a fetch, it falls back to the
	 * size of the filtered list.
	 */
	protected int totalCount = 0;
	/**
	 * Set from the response meta "next", or 0 when that value is blank.
	 */
	protected int nextIndex = 0;
	
	private boolean authenticated;
	/**
	 * Only affects the first page, where it decides whether the request mode comes from isCached.
	 */
	private boolean retryOnFailure;
	/**
	 * Zero-based; any value below 1 is treated as the first page, which clears the shared lists
	 * and picks the cache-dependent mode.
	 */
	private int pageIndex = 0;
	protected Context context ;
	
	/**
	 * Stores the credential flag, the first-page retry flag and the page to load.
	 */
	public AlertsTask(String url, boolean authenticated, boolean retryOnFailure, int pageIndex) {
		this.authenticated = authenticated;
		this.retryOnFailure = retryOnFailure;
		this.pageIndex = pageIndex;
	}
	
	/**
	 * Returns alertsUrl plus action (comma-joined admitted source keys), device (push registration
	 * id) and token parameters. Returns null when the module has no version node, when the device
	 * id or the action list is blank, or when any exception is thrown.
	 */
	private String buildAlertsUrl()
	{
		final String token="YOUR_ALERTS_TOKEN";
		String result = null;
		try{
			String actions ="";
			ConfigNode sourceConfigNodes = ContentLookup.notificationsModule.getVersionNode();
			if(sourceConfigNodes!=null)
			{
				
				ConfigNode[] sources = sourceConfigNodes.getChildren("sources");
				
				// Settings are rebuilt only while the shared map is empty, so once filled they
				// persist across fetches and later config changes to sources are not picked up
				// here.
				if(AppState.pushSettings.isEmpty())
				{
					// Stored table maps each source id to a hashtable holding that source's saved
					// settings.
					Hashtable localNotificationsTable=(Hashtable) PreferenceStore.getInstance().getTable(IntentExtras.localNotificationsAction);
					
					// With nothing saved, each config source defaults to push-active and active,
					// unchanged, and private only if its id is in AppState.privateSourceIds.
					if(localNotificationsTable==null )
					{
						for (ConfigNode source : sources) {
								Hashtable tempTable = new Hashtable();
								String key = source.getString("id");
								
								tempTable.put("title", source.getString("title"));
								tempTable.put("key", key);
								tempTable.put("isPushActive", "true");
								tempTable.put("isActive", "true");
								tempTable.put("hasChanged", "false");
								if(AppState.privateSourceIds.contains(key))
								{
									tempTable.put("isPrivate", "true");
								}
								else
								{
									tempTable.put("isPrivate", "false");
								}
								AppState.pushSettings.put(source.getString("id"), new PushSettings(new DataObject(tempTable)));	
						}
					}
					else
					{
							// With saved settings, a source that has a saved entry reuses it and
							// refreshes only its title and isPrivate; a source without one gets
							// the same defaults as above. Saved entries for ids not in the config
							// are not added.
							for (ConfigNode source : sources) {
							PushSettings pushSettings;
								if(localNotificationsTable.get(source.getString("id"))!=null ){
									String key = source.getString("id");
									pushSettings = new PushSettings(new DataObject((Hashtable) localNotificationsTable.get(key)));
									pushSettings.setString("title", source.getString("title"));
									pushSettings.setChanged(false);
									if(AppState.privateSourceIds.contains(key))
									{
										pushSettings.setString("isPrivate", "true");
									}
									else
									{
										pushSettings.setString("isPrivate", "false");
									}
									
								}
								else {
									String key = source.getString("id");
									pushSettings = new PushSettings(null);
									pushSettings.setString("title", source.getString("title"));
									pushSettings.setString("key", key);
									pushSettings.setString("isPushActive", "true");
									pushSettings.setString("isActive", "true");
									pushSettings.setChanged(false);
									if(AppState.privateSourceIds.contains(key))
									{
										pushSettings.setString("isPrivate", "true");
									}
									else
									{
										pushSettings.setString("isPrivate", "false");
									}
								}
								AppState.pushSettings.put(pushSettings.getKey(), pushSettings);
								
							}
							
					}
				}
				
				// Hashtable enumeration order is not fixed, so the order of keys in the action
				// list can vary. With two admitted keys a and b, actions becomes "a,b," here.
				Enumeration vE = AppState.pushSettings.elements();
				
				while (vE.hasMoreElements()) {
					PushSettings pushSettings = (PushSettings)vE.nextElement();
					boolean isActive = pushSettings.isActive();
					String isPrivate = (String)pushSettings.getValue("isPrivate");
					
					
					if(isActive)
					{
							if(shouldIncludeSource(pushSettings.getKey(), isPrivate))
								actions += pushSettings.getKey()+",";
					}
					
				}
				String deviceId =  AppState.readPreference(context, IntentExtras.pushRegistrationId);
				
				
				// If either value is blank, result stays null and fetchAlerts keeps the plain
				// config URL without paging.
				if(!HttpUtil.isBlank(deviceId) && !HttpUtil.isBlank(actions))
				{
					// Drops the trailing comma, turning "a,b," into "a,b".
					actions = actions.substring(0, actions.length()-1);
					Log.e(" START ", " actions "+actions);
					// Each parameter is appended with a leading '&' directly onto alertsUrl.
					result = alertsUrl+"&action="+actions+"&device="+deviceId+"&token="+token;
				}
				
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only a case-insensitive "false" counts as disabled; null or any other text counts as
	 * enabled.
	 */
	private boolean isEnabledValue(String value)
	{
		boolean result = true;
		
		if(value != null && value.equalsIgnoreCase("false"))
		{
			result =false;
		}
		return result;
	}
	
	/**
	 * Checks run in order. A non-blank stored password admits every source. Otherwise an isPrivate
	 * of "false" admits the source, and any other non-blank isPrivate falls through because the
	 * password is blank here. Next, a key listed in AppState.privateSourceIds is excluded, and
	 * everything else is admitted. Any exception yields false. For example, with no password,
	 * isPrivate "true" and a key not in privateSourceIds, the source is admitted.
	 */
	private boolean shouldIncludeSource(String key, String isPrivate)
	{
		boolean result = false;
		try {
			if(HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword))==false)
			{
				result =  true;
			}
			else if(HttpUtil.isBlank(isPrivate)==false &&( isEnabledValue(isPrivate)==false || (isEnabledValue(isPrivate)==true && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword))==false)))
			{
				result = true;
			}
			else if(AppState.privateSourceIds.contains(key))
			{
				// private source without stored credentials is left out
			}
			else
			{
				result = true;
			}
			
			} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Always returns the shared AppState.filteredNotifications, including when no request is made
	 * or the request fails; failures are signalled only through reportProgress("error").
	 */
	protected List fetchAlerts(Object... params) {
        if (ContentLookup.notificationsModule.getVersionNode() != null) {
            String url = ContentLookup.notificationsModule.getVersionNode().getString("url");
            if (! HttpUtil.isBlank(url)) {

            	// Holding the shared list's monitor across the request and merge means other code
            	// that synchronizes on it never sees a half-cleared or partly filled list.
            	synchronized (AppState.filteredNotifications) {
           			
                    // This local starts as the config URL and shadows the field of the same name,
                    // which is set separately below.
                    String alertsUrl = url.trim();
                    // Reset on every fetch and set to true only when push sources exist.
                    Constants.pushEnabled = false;
                    	maxResults = DateFormatter.getMaxResultsWhenPaging();
                    if( DateFormatter.hasPushSources())
                    {
                    	Constants.pushEnabled = true;
                    	String registerUrl = ContentLookup.notificationsModule.getVersionNode().getString("pushregisterurl");
                    	if(HttpUtil.isBlank(registerUrl)==false)
                    	{
                    		// Only the first "push/register" in the register URL is replaced.
                    		this.alertsUrl = registerUrl.replaceFirst("push/register", "alerts");
                    		// Without a device id or an active source, the plain config url is kept.
                    		String pushAlertsUrl = buildAlertsUrl();
                    		// Example: pageIndex 1 appends &index=30&count=30.
                    		if (pushAlertsUrl != null)
                    			alertsUrl =  pushAlertsUrl+"&index="+(this.pageIndex * pageSize) +"&count="+pageSize;
                    	}
                    	

                    }
                    
                    
                    // Anything not starting with "http" skips the request, and the list is
                    // returned unchanged.
                    if (! HttpUtil.isBlank(alertsUrl) && alertsUrl.startsWith("http")) {
                        HttpRequest request = new HttpRequest(alertsUrl.trim());
                        	if (authenticated)
                        		request.setCredentials(AuthProvider.getCredentials());
                        request.setState(2009);

                        // first page we do a cache check...
                        if (pageIndex < 1)
                            request.setMode(this.retryOnFailure ? this.isCached(request.getQualifiedName()) : 0);
                        else
                            request.setMode(2);

                        // Waits up to three times the configured network timeout.
                        NetworkResponse result = NetworkRequestHelper.sendRequest(
                                request,
                                (Constants.networkTimeout * 3L));
                        if (result != null) {
                            if (! result.hasError()) {
                                NotificationList nlist = NotificationList.wrap(result.getValue());
                                if (nlist != null) {
                                    // reset alert cache...
                                    if (pageIndex < 1) {
                                        // Clearing happens only after a successful parse, so a
                                        // failed first-page fetch leaves the previous lists in
                                        // place.
                                        AppState.filteredNotifications.clear();
                                        AppState.readNotifications.clear();
                                    }
                                    
                                    // Meta values are strings parsed with Integer.parseInt, and a
                                    // non-numeric value throws NumberFormatException, which this
                                    // method does not catch.
                                    Hashtable metaTable = (Hashtable)nlist.parseTable("meta");
                                    if(metaTable != null)
                                    {
                                    	String next = (String)metaTable.get("next");
                                    	int next_index = 0;
                                    	if(HttpUtil.isBlank(next) == false)
                                    		next_index = Integer.parseInt(next);
                                    	
                                    	String total = (String)metaTable.get("total");
                                    	int total_count = 0;
                                    	if(HttpUtil.isBlank(total) == false)
                                    		total_count = Integer.parseInt(total);
                                    	
                                    	String  count = (String)metaTable.get("count");
                                    	int count_val = 0;
                                    	if(HttpUtil.isBlank(count) == false)
                                    		count_val = Integer.parseInt(count);
                                        
                                    	// Overwritten only when meta is present; otherwise the
                                    	// values from an earlier page stay.
                                    	totalCount = total_count;
                                    	nextIndex = next_index;
                                    }

                                    NotificationItem[] alerts = nlist.getNotifications();
                                    // Sorting happens before filtering, so when the cap is reached
                                    // the items kept are the earliest in StartDateComparator
                                    // order.
                                    Arrays.sort(alerts, new StartDateComparator());
                                    
                            
                                   
                                    long lNowInMillis = System.currentTimeMillis();
                                    for(NotificationItem notificationItem : alerts)
                                    {
                                    	// Items updated at or before now are shown; future-dated
                                    	// ones are recorded instead.
                                    	if(notificationItem.getUpdatedDate() <= lNowInMillis)
                                    	{
                                    		// Once the list holds maxResults items, further
                                    		// current items are dropped without notice, including
                                    		// on later pages.
                                    		if (AppState.filteredNotifications.size() < maxResults)
                                                AppState.filteredNotifications.add(notificationItem);
                                    	}
                                    	else
                                    	{
                                    		String messageKey=notificationItem.getUniqueId();
                                    		if(HttpUtil.isBlank(messageKey)==false)
                                    		{
                                    			// Stores the id as both key and value, and only when
                                    			// the id is non-blank.
                                    			AppState.readNotifications.put(messageKey, messageKey);
                                    		}
                                    	}
                                    }
                                    
                                    // Persists readNotifications after every successful page, not
                                    // only the first.
                                    NotificationsScreen.saveTable(context,IntentExtras.filteredMapNotification,AppState.readNotifications);
                                    
                                    if(totalCount == 0)
                                    {
                                    	totalCount = AppState.filteredNotifications.size();
                                    }
                                    

                                }
                            } else {
                                // Error responses leave the shared lists untouched; only the log
                                // and the "error" progress report show the failure.
                                Logger.logError("Error: " +
                                        result.getMessage() + "\nFrom: " + alertsUrl);
                                this.reportProgress("error");
                            }
                        } else {
                            // A null response is treated as a timeout.
                            Logger.logError("Timed out waiting for a response from the network.\nFrom: " + alertsUrl);
                            this.reportProgress("error");
                        }
                    }
                }
            }
        }
        return AppState.filteredNotifications;
    }

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchAlerts(params);
	}
}
