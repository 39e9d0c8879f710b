/*
 * Loads a class roster and fills a RoasterFragment's list with one DirectoryEntry per student or
 * faculty member, sorted by NamePairComparator. Before the load it drops any cached copy for an
 * authenticated request and tells the listener there is no selection. After the load it does one
 * of three things: asks for a sync when a private roster has no stored password, fills the list,
 * or shows the empty view. On tablets the first entry becomes the current user.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Hashtable;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NamePairComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ItemDetailTask;
import com.net.http.util.HttpUtil;
import com.school.model.ClassRosterList;
import com.school.model.DirectoryEntry;
import com.school.model.RosterEntry;

class RosterLoadTask extends ItemDetailTask {

	final RoasterFragment fragment;
	private String key;
	private boolean started = false;
	private boolean authenticated = false;
	/**
	 * Holds the second fragment argument weakly. Results are applied only while that fragment is
	 * still reachable and the first fragment is added.
	 */
	private WeakReference fragmentRef;
    
	RosterLoadTask(RoasterFragment roasterFragment,RoasterFragment fragment,String m,String url,boolean preloaded,boolean discard)
	{
		super(m,url,discard,preloaded);
		this.fragment = roasterFragment;
		key=url;
		this.authenticated = preloaded;
		fragmentRef = new WeakReference(fragment);
	}
    
	protected void onRosterLoaded(ClassRosterList roster) 
	{
	
		try
		{
			
			if(fragment.isAdded() && null!=fragmentRef.get())
			{
				fragment.setListShown(true);
				fragment.items.clear();
				// A private roster needs a stored password. Without one, the list stays empty and
				// the listener is asked to sync.
				if(fragment.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword)))
				{
					fragment.listener.syncIfNeeded();
					fragment.adapter.notifyDataSetChanged();
					
				}else
				{
					if(roster!=null)
					{
						RosterEntry[] pairs = roster.getRoster();
						if(pairs!=null && pairs.length > 0) 
						{
							NamePairComparator cmp = new NamePairComparator();
							Arrays.sort(pairs, cmp);
							String firstName;
							String lastName;
							for(int i=0;i< pairs.length;i++)
							{
								RosterEntry av = pairs[i];
								Hashtable map = new Hashtable();
								firstName =av.getFirstName();
								lastName = av.getLastName();
								map.put("LastName", HttpUtil.isBlank(lastName)?"":lastName);
								firstName=HttpUtil.isBlank(firstName)?"":firstName;
								map.put("FirstName",firstName );
								// Blank parts become empty strings, so a first name "Ana" with no
								// last name gives the FullName "Ana ".
								String keyName =  new StringBuilder().append(HttpUtil.isBlank(firstName)?"":firstName).append(" ").append(HttpUtil.isBlank(lastName)?"":lastName).toString(); 
								
								map.put("FullName", keyName);
								// Hashtable rejects null values, so a null user name throws here.
								// The catch below prints the error, and the adapter is not
								// refreshed.
								map.put("id", av.getUserName());
								if(av.isFaculty())
								{
									map.put("isFaculty", "true");
								}
								DirectoryEntry ave = new DirectoryEntry(map);
								fragment.items.add(ave);
							}
							if(!fragment.items.isEmpty() && DeviceUtils.isTablet(fragment.getActivity()))
							{
								AppState.currentUser = (DirectoryEntry) fragment.items.get(0);
								fragment.listener.onSuccess(AppState.currentUser,0);
							}
							fragment.listener.onCancelled();
						}else
						{
							fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
							fragment.listener.onSuccess(null,0);
						}
					}else
					{
						fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
						fragment.listener.onSuccess(null,0);
					}
					fragment.adapter.notifyDataSetChanged();
				}
				
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
	}
	
	protected void onPreExecute()
	{
		if(!HttpUtil.isBlank(key))
		{
			if(this.authenticated)
			{
				// Only authenticated loads remove the entry stored in AppState.cache under their
				// url; other loads leave it in place.
				if(AppState.cache.containsKey(key))
				{
					AppState.cache.remove(key);
				}
			}
		}
		fragment.listener.onSuccess(null, 0);
	}
	
	protected void onPostExecute(Object o) {
		onRosterLoaded((ClassRosterList)o);
	}

}
