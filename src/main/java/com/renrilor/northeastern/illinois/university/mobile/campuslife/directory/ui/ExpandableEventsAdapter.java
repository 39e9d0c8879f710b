/*
 * Two-level event list for EventsScreen. groups is an array of group titles, and children maps
 * each title to an ArrayList of EventItem. Nothing shows until setData supplies both, which also
 * triggers a redraw. Child rows are built by the screen's populateItemView. Group rows are
 * inflated here and tinted with EventsScreen.primaryTextColor.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.EventItem;

import java.util.ArrayList;
import java.util.Map;

  class ExpandableEventsAdapter extends BaseExpandableListAdapter {
   
	  final EventsScreen screen;
      /**
       * Display order of the groups and also the keys into children.
       */
      private String[] groups;
      /**
       * Raw map from group title to ArrayList of events.
       */
      private Map children;

      public ExpandableEventsAdapter(EventsScreen screen2) {
	    super();
	    this.screen = screen2;
      }

      /**
       * Replaces both at once and notifies, so the list re-queries counts and views for the new
       * data.
       */
      public void setData(String[] groups, Map children)
      {
         this.groups = groups;
         this.children = children;
         this.notifyDataSetChanged();
      }

      @Override
	public Object getChild(int groupPosition, int childPosition)
      {
         Object child = null;
         if(children == null)
         {
            child = null;
         }
         else
         {
            // Looks up the group's list by its title; a title without a list gives a null child.
            ArrayList groupChildren = (ArrayList)children.get(groups[groupPosition]);
            child = groupChildren != null ? groupChildren.get(childPosition) : null;
         }

         return child;
      }

      @Override
	public long getChildId(int groupPosition, int childPosition)
      {
         // Child ids repeat across groups, which is why hasStableIds returns false.
         return childPosition;
      }

      @Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
      {
         return screen.populateItemView(view, (EventItem)getChild(groupPosition, childPosition));
      }

      @Override
	public int getChildrenCount(int groupPosition)
      {
         // Unlike getChild, this does not guard a missing list, so while children is non-null
         // every title in groups needs an entry.
         return children == null ? 0 : ((ArrayList)children.get(groups[groupPosition])).size();
      }

      @Override
	public Object getGroup(int groupPosition)
      {
         return groups == null ? null : groups[groupPosition];
      }

      @Override
	public int getGroupCount()
      {
         return groups == null ? 0 : groups.length;
      }

      @Override
	public long getGroupId(int groupPosition)
      {
         return groupPosition;
      }

      @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
      {
         // Inflates the group layout only when no recycled view is passed in.
         if (view == null) {
             LayoutInflater inflater = screen.getLayoutInflater();
             view = inflater.inflate(R.layout.widget_group_item, null);

         }

         // The title text view sits inside the layout's expander title view.
         TextView textView = (TextView) view.findViewById(
         		R.id.list_expander_title_id).findViewById(R.id.list_expander_title_text_id);
        // The background switches between the opened and closed expander drawables, and the
        // MULTIPLY filter tints it with the same primary color as the text.
        textView.setBackgroundResource(isExpanded ? R.drawable.expander_opened : R.drawable.expander_closed);
        textView.getBackground().setColorFilter(EventsScreen.primaryTextColor, PorterDuff.Mode.MULTIPLY);
        textView.setTextColor(EventsScreen.primaryTextColor);
        textView.setText(groups[groupPosition]);
         return view;
      }

      @Override
	public boolean hasStableIds()
      {
         // False because ids are plain positions.
         return false;
      }

      @Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
      {
         // Every child row responds to clicks.
         return true;
      }
   }
