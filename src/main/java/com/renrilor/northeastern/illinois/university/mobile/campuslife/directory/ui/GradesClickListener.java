/*
 * Click handler for GradesFragment. A click on the list item view records that row's entry as the
 * selected contact, redraws the list on phones, and forwards the selection to the fragment's
 * listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DirectoryEntry;

  class GradesClickListener implements View.OnClickListener
   {

      final GradesFragment fragment;

      GradesClickListener(GradesFragment f) {
		super();
		this.fragment = f;
	 }

      @Override
	public void onClick(View v)
      {
         switch(v.getId())
         {
         
         	case R.id.list_item_fragment_id:
         		// The entry comes from the tag of the clicked view's parent, so that parent must
         		// be tagged with a DirectoryEntry or the cast throws ClassCastException.
         		DirectoryEntry listPosition = (DirectoryEntry) ((View) v.getParent()).getTag();
				AppState.selectedContact = listPosition;
				
				// Refresh the list on non-tablet devices
				if (!DeviceUtils.isTablet(fragment.getActivity()) && fragment.adapter!=null){					
					fragment.adapter.notifyDataSetChanged();
				}

				// The host opens the contact detail (caller 0) for AppState.selectedContact.
				fragment.listener.onWarning(AppState.selectedContact, 0);
				
            // Any other view id does nothing.
            default:
               	break;

         }
      	
      }

   }
