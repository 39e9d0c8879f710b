package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.TimestampNameComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.CourseInfo;
import com.school.model.Discussion;
import com.net.http.util.HttpUtil;

import java.util.Arrays;

/**
 * List adapter for a course's discussion threads.
 */
class DiscussionsAdapter extends BaseAdapter 
{
	private CoursesThreadedDiscussionsScreen activity;
	private Discussion[] items;
	private CourseInfo course;
	
	public DiscussionsAdapter(CoursesThreadedDiscussionsScreen activity, CourseInfo section, Discussion[] items)
	{
		this.activity = activity;
		this.items = items;
		//be sure to sort
		Arrays.sort(this.items, new TimestampNameComparator());
		this.course = section;
	}
	
	@Override
	public int getCount() 
	{
		return (items == null ? 0 : items.length);
	}

	@Override
	public Object getItem(int i) 
	{
		return (items == null ? null : items[i]);
	}

	@Override
	public long getItemId(int i) 
	{
		return(i);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{		
		if (view == null)
		{	
		  view = activity.getLayoutInflater().inflate(R.layout.widget_list_item_courses_details, null);
		  view.setOnClickListener(activity);
		}
		
		// Positions past the array return the view unchanged, so a recycled view keeps its earlier
		// content.
		if (items != null && items.length > position)
		{    
	      Discussion t = items[position];
	      view.setOnClickListener(activity);
	      view.findViewById(R.id.list_item_fragment_id).setOnClickListener(activity);
	      
		  TextView badge = (TextView)view.findViewById(R.id.list_read_image_id);
		  if (badge != null)
		  {		   
		   Drawable circle = activity.getResources().getDrawable(R.drawable.count_shape);
		   circle.setColorFilter(ThemeColors.getBadgeBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
		   badge.setBackgroundDrawable(circle);
		   badge.setShadowLayer(.1f, 0, 0, ThemeColors.getModuleIconShadowColor(activity));
		   // The badge starts hidden and is shown only for threads counted as unread.
		   badge.setVisibility(View.GONE);
		   
		   String id = t.getAttribute(IntentExtras.uniqueKey);
		   String value = id;
		   
		   // A thread counts as read when its unique key maps to a non-blank value in the read
		   // map. A thread with a blank key always shows the badge.
		   if (!HttpUtil.isBlank(id)) value = (String)CoursesThreadedDiscussionsScreen.loadCourses(activity).get(id);
		   if (!HttpUtil.isBlank(value)) badge.setVisibility(View.GONE); else badge.setVisibility(View.VISIBLE);
		  }
		  
		  TextView title = (TextView)view.findViewById(R.id.courses_list_item_text1_id);
		  title.setText(t.getTitle());
		  TextView timestamp = (TextView)view.findViewById(R.id.courses_list_item_text2_id);
		  
		  long stamp = t.getTimestamp();
		  // A zero timestamp shows as blank. Otherwise the text reads like "Mar 05, 02:30 PM CST".
		  timestamp.setText((stamp == 0 ? "" : DateFormatter.formatDate("MMM dd, hh:mm a zzz", stamp)));
		  
		  if (CoursesThreadedDiscussionsScreen.showAvatars)
		  {
		    //add thread-level avatars
		    ImageView threadImage = (ImageView)view.findViewById(R.id.list_image_id);
		    threadImage.setVisibility(View.VISIBLE);
		    
		    // The "image" attribute is used only when it starts with "http". Otherwise the media
		    // URL is used, when the link is set and the media URL contains "image".
		    String imageUrl = HttpUtil.isBlank(t.getAttribute("image")) ? null : t.getAttribute("image");
	
		    if (!HttpUtil.isBlank(imageUrl) && imageUrl.startsWith("http"))
		    {
		      CoursesThreadedDiscussionsScreen.avatarLoader.loadImage(t.getAttribute("image"), threadImage);
		    }
		    else if (!HttpUtil.isBlank(t.getLink()) && !HttpUtil.isBlank(t.getMediaUrl()) && t.getMediaUrl().indexOf("image") >= 0)
		    {
		      CoursesThreadedDiscussionsScreen.avatarLoader.loadImage(t.getMediaUrl(), threadImage);
		    }
		  }
		  
		  // The activity is the click listener for every row. These tags carry the thread and its
		  // course.
		  view.setTag(t); 
		  view.setTag(R.id.courses_map_id, course);
		}
		
		return (view);
	}
}
