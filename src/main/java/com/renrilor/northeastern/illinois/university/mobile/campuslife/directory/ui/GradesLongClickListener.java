/*
 * Long-click handler for grade rows that matches no view id and returns true for every long press.
 * The event therefore counts as handled, and the ordinary click that would follow a long press
 * does not fire.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

   class GradesLongClickListener implements View.OnLongClickListener
   {
      final GradesFragment fragment;
      
	  GradesLongClickListener(GradesFragment f) {
		super();
		this.fragment = f;
	  }

      @Override
	public boolean onLongClick(View v)
      {

         final int rowId = v.getId();

         switch(rowId)
         {
            

            default:
               break;

         }
         return true;
      }

   }
