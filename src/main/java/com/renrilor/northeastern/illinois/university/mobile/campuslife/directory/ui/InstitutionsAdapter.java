/*
 * Backs the institutions list with names drawn from the screen's config node, minus the reserved
 * configKeys, sorted with InstitutionNameComparator. notifyDataSetChanged builds the full allNames
 * once per config, then derives shownNames from it, filtered by the space-separated terms in
 * screen.pendingUrl. getCount, getItem and getView all read shownNames. Setting allNames to null
 * before notifying, as InstitutionsLoadTask does, forces a rebuild from a new config.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is the adapter that backs the InstitutionsScreen.
 */
class InstitutionsAdapter extends BaseAdapter {

	InstitutionsAdapter(InstitutionsScreen screen){
		this.screen = screen;
	}
	
	
	//the full list of names, updated only when the config changes.
	String [] allNames; 
	//a subset, or the same copy of the above, dependent on the search criteria.
	private String [] shownNames;
	final InstitutionsScreen screen;
	
	
	@Override
	public int getCount() {
		// Before the first notifyDataSetChanged with a config, shownNames is null and the list is
		// empty.
		return shownNames == null ? 0 : shownNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are the config child nodes looked up by name, not the names themselves.
		return (shownNames == null ? null : screen.config.getChild(shownNames[position]));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Only newly inflated views are set up here: the layout depends on whether the screen has
		// a highlight colour, and the padding is set once per view.
		if (v == null) {
			if (!HttpUtil.isBlank(screen.highlightColor) ){
				v = LayoutInflater.from(screen).inflate(R.layout.widget_list_item_simple, null);
			} else {
				v = LayoutInflater.from(screen).inflate(R.layout.widget_list_item_basic, null);
			}
			v.setPadding(20, 10, 40, 10);
		}
		
		String label=null;
		if (shownNames!=null) {
			ConfigNode node = screen.config.getChild(shownNames[position]);
			((TextView) v).setTag(node);
			label=node.getAttribute("fullName") ;
			if (HttpUtil.isBlank(label))
				label = node.getAttribute("displayName");
		}
			
		if (!HttpUtil.isBlank(screen.textColor)) {
			try{
				((TextView) v).setTextColor(Color.parseColor("#"+screen.textColor.substring(2)));
			}catch(Exception e){
				
			}
		}
	
		((TextView) v).setText(label);
		((TextView) v).setTypeface(null, Typeface.BOLD);
		
		return v;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		if (allNames==null) {
			// With no config, keys and hence allNames stay null, and shownNames keeps its previous
			// value.
			ArrayList<String> keys = screen.config==null ? null : new ArrayList<String>(Arrays.asList(screen.config.getKeys()));
			
			//Do not show configKeys
			if (keys != null) {
				for (String key : InstitutionsScreen.configKeys) {
					if (keys.contains(key))
						keys.remove(key);
				}
			}
			
			allNames =   keys == null ? null : keys.toArray(new String [keys.size()]);
			
			if (allNames!=null)
				Arrays.sort(allNames, new InstitutionNameComparator(screen));
		}
		
		//this is for searching...
		if (allNames!=null){
			if (!HttpUtil.isBlank(screen.pendingUrl)) {
				
				ArrayList<String> filteredKeys = new ArrayList<String>();
				
				// A name is kept when any non-empty part of pendingUrl occurs as a substring of
				// its lowercased keywords plus fullName; with parts "north campus", a node whose
				// keywords contain "campus" is kept. The break stops one node being added twice.
				for (int i=0; i<allNames.length; i++){
					ConfigNode node = screen.config.getChild(allNames[i]);
					String keywords = node.getAttribute("keywords");
					keywords = keywords==null ? node.getAttribute("fullName") : keywords + " " + node.getAttribute("fullName");
					keywords = keywords==null ? "" : keywords.toLowerCase();
	
					String [] parts = screen.pendingUrl.split(" ");
			    	for (int j=0; j<parts.length; j++) {
			    		if (!parts[j].equals("") && keywords.indexOf(parts[j])>-1) {
			    			filteredKeys.add(allNames[i]);
			    			break;
			    		}
			    	}
				}
				
				shownNames = filteredKeys.toArray(new String [0]);
			
			} else {
				shownNames = new String [allNames.length];
				System.arraycopy(allNames, 0, shownNames, 0, allNames.length);
			}
			
			Arrays.sort(shownNames, new InstitutionNameComparator(screen));
		}
		
		super.notifyDataSetChanged();
	}
	
}
