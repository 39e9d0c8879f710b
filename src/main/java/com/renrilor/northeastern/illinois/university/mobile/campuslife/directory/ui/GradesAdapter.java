/*
 * List adapter that shows each Grade in GradesFragment.grades as a row. Each row has the grade's
 * label, the user's grade and, when CoursesDetailScreen.showDefaultGrade is set, the average
 * grade. The adapter keeps no data of its own: it reads the fragment's list on every call, so
 * changes to that list appear after notifyDataSetChanged. Blank grades display as N/A, and each
 * row view is tagged with its Grade.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.Grade;
import com.net.http.util.HttpUtil;

   class GradesAdapter extends BaseAdapter {
      final GradesFragment fragment;
      LayoutInflater inflater;
      View.OnClickListener clickListener;
      View.OnLongClickListener longClickListener;


      public GradesAdapter(GradesFragment fragment, LayoutInflater inflater, View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
      }

      @Override
	public int getCount()
      {
         // Reads the fragment's list on each call, so the count follows its current contents.
         return fragment.grades == null ? 0 : fragment.grades.size();
      }

      @Override
	public Object getItem(int arg0)
      {
         return fragment.grades == null ? null : fragment.grades.get(arg0);
      }

      @Override
	public long getItemId(int arg0)
      {
         return arg0;
      }

      @Override
	public View getView(int arg0, View convertView, ViewGroup arg2)
      {
         if (convertView == null) {
             // Inflated only for new rows; recycled rows are rebound field by field below.
             convertView = inflater.inflate(R.layout.widget_list_item_courses_details, null);       
         }
         
         final Grade grade = (Grade) fragment.grades.get(arg0);
         ImageView linkIcon= (ImageView) convertView.findViewById(R.id.arrow);
         // The arrow and read marker are hidden, and any click listener from an earlier binding is
         // cleared, so no recycled row keeps a stale handler.
         linkIcon.setVisibility(View.GONE);
         
         convertView.setOnClickListener(null);
         TextView read = (TextView) convertView.findViewById(R.id.list_read_image_id);
         // The read marker is looked up but may be absent from the layout, hence the null check.
         if(read != null){
        	   read.setVisibility(View.GONE);        
         }
             
         TextView textView = (TextView) convertView.findViewById(R.id.courses_list_item_text1_id);
         textView.setText(grade.getLabel());
         
         // Display "N/A", if the grade is blank
         String yourGradeStr = grade.getGrade();            	  
         // With a blank grade the line reads as the your_grade string followed by ": N/A".
         yourGradeStr = HttpUtil.isBlank(yourGradeStr) ? "N/A" : yourGradeStr;
         final String yourGrade = fragment.getActivity().getString(R.string.your_grade)+": "+yourGradeStr;
             	    
         textView = (TextView) convertView.findViewById(R.id.courses_list_item_text2_id);
         textView.setVisibility(View.VISIBLE);
         textView.setText(yourGrade);
         
         if (CoursesDetailScreen.showDefaultGrade) {
        	 // Display "N/A", if the grade is blank
        	 String avgGradeStr = grade.getAverageGrade();
        	 avgGradeStr = HttpUtil.isBlank(avgGradeStr) ? "N/A" : avgGradeStr;
        	 // Remove trailing ".0", Example: 84.0 -> 84 		
        	 if (avgGradeStr != "N/A"){
        		 // The length must be indexPoint + 2, which means exactly one digit after the
        		 // point, and contains(".0") makes that digit a 0. "84.5" is kept, and "A" is kept
        		 // even though -1 + 2 equals its length of 1.
        		 int indexPoint = avgGradeStr.indexOf(".");
    			 if (avgGradeStr.length() == indexPoint + 2 && avgGradeStr.contains(".0"))
    				 // remove trailing .0
    				 avgGradeStr = avgGradeStr.substring(0, indexPoint);
        	 } 

             final String avgGrade = fragment.getActivity().getString(R.string.average_grade)+": "+avgGradeStr ;                  
        	
        	 textView = (TextView) convertView.findViewById(R.id.courses_list_item_text3_id);
        	 textView.setText(avgGrade);
        	 textView.setVisibility(View.VISIBLE);
         }
         
         // Lets code holding the row view recover its Grade.
         convertView.setTag(grade);
         
         return convertView;
      }
   }
