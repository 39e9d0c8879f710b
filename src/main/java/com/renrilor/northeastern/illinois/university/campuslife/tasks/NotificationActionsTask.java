/*
 * Fetches notifications from the configured endpoint and returns only those that have already
 * started and whose key is not yet in AppState.knownNotifications, each tagged with action "n".
 * fetchActions builds a NotificationsModule from getConfig(), sends one request, filters entries
 * by start date and copies them, then drops entries whose key is blank or already known. The
 * request carries credentials unless the config's "private" value is "false". A 401 response
 * clears the stored password in both PreferenceStore and the PushService preferences, and sets
 * AppState.reauthRequired if the user is signed in.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

import com.norsarix.loader.Constants;
import com.school.model.ConfigNode;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.NotificationListEntry;
import com.school.model.Notifications;
import com.school.app.module.NotificationsModule;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushService;

import java.util.ArrayList;
import java.util.List;

public class NotificationActionsTask extends CampusTask {
	protected Context context ;
	/**
	 * Returns null when the config or URL is missing, login is required but absent, the request
	 * fails, no entry has started yet, or an exception is thrown. Returns an empty array when
	 * every started entry is already known or has a blank key. For example, with two started
	 * entries of which one is known, it returns an array of one.
	 */
	protected NotificationItem[] fetchActions(Object... params) {
        NotificationItem[] items = null;
        try {
            ConfigNode config = getConfig();
            if (config != null) {
            	NotificationsModule module = new NotificationsModule(config);
            	ConfigNode alerts = module.getVersionNode();
                if (alerts != null) {
                    String url = alerts.getString("url");
                    if (! HttpUtil.isBlank(url) && url.startsWith("http")) {
                        boolean authenticated = true;
                        // A missing or non-"false" value keeps the request authenticated.
                        String value = alerts.getString("private");
                        if ((value != null) && value.equalsIgnoreCase("false"))
                            authenticated = false;

                        HttpRequest request = new HttpRequest(url.trim());
                        if (authenticated) {
                            // Without a login, the method returns null before sending any request.
                            if (isLoggedIn(context))
                                request.setCredentials(getCredentials(context));
                            else
                                return items;
                        }
                        request.setState(2009);
                        request.setMode(2);
                        NetworkResponse result = NetworkRequestHelper.sendRequest(
                                request,
                                (Constants.networkTimeout * 3L));
                        if (result != null) {
                            if (! result.hasError()) {
                                Notifications nslist = Notifications.parse(result.getValue());
                                if (nslist != null) {
                                    List list = new ArrayList();

                                    NotificationListEntry[] slist = nslist.getNotifications();
                                    long lNowInMillis = System.currentTimeMillis();

                                    for (NotificationListEntry notification : slist) {
                                    	// Entries whose start date is in the future are skipped
                                    	// entirely.
                                    	if(notification.getStartDate()<= lNowInMillis)
                                    	{
                                    		NotificationItem item = new NotificationItem(notification.getData());
                                            item.setString("action", "n");
                                            list.add(item);
                                    	}
                                    }

                                    // If no entry passed the date filter, items stays null and the
                                    // dedupe step below is skipped.
                                    if (list.size() > 0) {
                                        items = new NotificationItem[list.size()];
                                        for (int index = 0; index < list.size(); index++) {
                                        	 NotificationItem item = (NotificationItem) list.get(index);
                                             items[index] = new NotificationItem(item.getData());
                                        }
                                    }
                                }
                            } else {
                            	if(result.hasError())
                            	{
                            		// Only a 401 status triggers logout; other errors return null
                            		// without changing state.
                            		if(result.getStatusCode()==401)
                        			{
                        				//logout
                        				PreferenceStore.getInstance().setString(IntentExtras.authPassword, null);
                        				PushService.writePreference(context, IntentExtras.authPassword, null);
                        				// The reauthentication flag is raised only for users who
                        				// were signed in.
                        				if(AppState.signedIn)
                        				{
                        					AppState.reauthRequired = true;
                        				}
                        			}
                            	}
                            }
                        }
                        // Keeps only entries with a non-blank notification key that is absent from
                        // knownNotifications; this method does not add keys to that map.
                        if (items != null) {
                            List list = new ArrayList();
                            for (int index = 0; index < items.length; index++) {
                            	String token = items[index].getString(IntentExtras.notificationKey);
                                if (! HttpUtil.isBlank(token))
                                    if (! AppState.knownNotifications.containsKey(token))
                                        list.add(items[index]);
                            }
                            // now we have all new items...
                            items = (NotificationItem[])list.toArray(new NotificationItem[0]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are swallowed, and items is returned as last assigned, which can be the
            // unfiltered array if the failure came during the dedupe loop.
            ex.printStackTrace();
        }

        return items;
    }
	@Override
	protected Object doInBackground(Object[] params) {
		
		return fetchActions(params);
	}
}
