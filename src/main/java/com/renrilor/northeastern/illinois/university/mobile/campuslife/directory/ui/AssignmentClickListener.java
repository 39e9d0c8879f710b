/*
 * Handles taps on an assignment list row. It stores the tapped assignment as the app-wide
 * selection and adds its key to the fragment's cache. It then redraws the list and reports the
 * selection to the fragment's listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.Assignment;

class AssignmentClickListener implements View.OnClickListener
{
	//
	// data members
	//
	
	final AssignmentsFragment fragment;
	
	//
	// constructor
	//
	
	AssignmentClickListener(final AssignmentsFragment fragment){this.fragment = fragment;}
	
	//
	// OnclickListener interface
	//
	
	@Override
	public void onClick(final View source)
	{
		switch(source.getId())
		{
			case R.id.list_item_fragment_id:
				// The Assignment is taken from the tag of the clicked view's parent, so each row
				// container must carry its Assignment as its tag for the lines below to work.
				AppState.selectedAssignment = (Assignment)((View)source.getParent()).getTag();
				final String key = AppState.selectedAssignment.getString(IntentExtras.assignmentKey);
				// A blank key is not cached, so only real keys enter the cache.
				if(!HttpUtil.isBlank(key)){AssignmentsFragment.addToCache(key);}
				// The adapter may not exist yet; when it does, notifying it redraws the rows after
				// the cache change.
				if(null != fragment.adapter){fragment.adapter.notifyDataSetChanged();}
				fragment.listener.onWarning(AppState.selectedAssignment, 3);
				break;
		}
	}
}
