/*
 * Supplies the expandable sidebar menu. Groups are the names in groupNames, and each group's
 * children are SideBarItems in the ArrayList that childMap holds under that name. setData replaces
 * both and refreshes the list. Child rows show a cached icon, the item name and, for checked
 * items, a badge count, and they start count tasks that refresh those badges. The notification
 * group renders as an empty frame, while other groups get a themed header with an expand
 * indicator.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Side bar module 
 *
 */
public class SideBarAdapter extends BaseExpandableListAdapter {
	final SideBarActivity activity;

	/**
	 * Group order for the list, set by setData and null before that.
	 */
	private String [] groupNames = null;
	/**
	 * Scratch field reused by every getChildView call.
	 */
	private Bitmap cachedBitmap = null;
	/**
	 * Maps each group name to an ArrayList of SideBarItem.
	 */
	private Hashtable childMap = null;
	
	/**
	 * side bar menu adapter 
	 * @param activity
	 */
	public SideBarAdapter(SideBarActivity activity) {
		super();
		this.activity = activity;
	}
	
	public Hashtable getChildMap(){
		return childMap;
	}
	/**
	 * Both values are replaced together, then the list is redrawn.
	 */
	public void setData(Hashtable map, String [] names) {
		childMap = map;
		groupNames = names;
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SideBarItem item = null;
		
		if (childMap != null) {
			// Returns null when the group has no list or no map has been set.
			ArrayList al = (ArrayList) childMap.get(groupNames[groupPosition]);
			item = al == null ? null : (SideBarItem) al.get(childPosition);
			
		}
		return item;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		
		if (convertView == null) {
			// The click listener is set only when a row is inflated, and recycled rows keep it.
			convertView = activity.getLayoutInflater().inflate(R.layout.widget_list_item_7, null);
			convertView.setOnClickListener(activity);
		}
		
		TextView badgeText = (TextView) convertView.findViewById(R.id.list_item_text2_id);
		
		// Rows are recycled, so the badge is hidden first and only shown again by the branches
		// below.
		badgeText.setVisibility(View.GONE);
		SideBarItem item = (SideBarItem) getChild(groupPosition, childPosition); 
		// The item is stored as the view's tag so the click listener can get it with getTag.
		convertView.setTag(item);
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.list_item_img_id);
		
		// The cache key is the image URL when there is one, otherwise the icon resource id as a
		// string.
		cachedBitmap = HttpUtil.isBlank(item.imageUrl) ?
				(Bitmap) AppState.bitmapCache.get(Integer.toString(item.iconResource)) :
				(Bitmap) AppState.bitmapCache.get(item.imageUrl);	
		// On a miss, the bundled icon is decoded and cached under the resource key, even when the
		// item has an image URL.
		if (cachedBitmap == null)
		{
			// load the default image
			cachedBitmap = BitmapFactory
					.decodeResource(activity.getResources(),
							item.iconResource);
			
			if (cachedBitmap != null)
				AppState.bitmapCache.put(Integer.toString(item.iconResource),
						cachedBitmap);
		}
		iv.setImageBitmap(cachedBitmap);
		  
		
		TextView tv = (TextView) convertView.findViewById(R.id.list_item_text_id);
		tv.setTextColor(ThemeColors.getTextModuleIconColor(activity));
		tv.setShadowLayer(0.1f, 0, 0, ThemeColors.getModuleIconShadowColor(activity));
		
		tv.setText(item.name);
		// The spoken description is the item name followed by the double-tap hint. Checked items
		// with a count rebuild it below.
		convertView.setContentDescription(item.name + " ? " + activity.getString(R.string.double_tap_to_open_content_desc));

		// Badge styling: the count_shape drawable is tinted with the theme badge color using
		// SRC_IN.
		if (item.checked) {
			 badgeText.setTextColor(ThemeColors.getTextModuleIconColor(activity));
			 Drawable bg = activity.getResources().getDrawable(R.drawable.count_shape);
			 bg.setColorFilter(ThemeColors.getBadgeBackgroundColor(parent.getContext()), PorterDuff.Mode.SRC_IN);
			 badgeText.setBackgroundDrawable(bg);
			 badgeText.setShadowLayer(0.1f, 0, 0, ThemeColors.getModuleIconShadowColor(activity));
		}
		if (item.checked) {
			// Notifications show the unread count from NotificationsScreen. A visible item needs a
			// stored password to show it, while a hidden item shows it without one.
			if (item.key.equals(Tracker.NOTIFICATIONS)) {
				 int count = NotificationsScreen.countUnread(activity);
				if(count > 0){
					convertView.setContentDescription(item.name + " ? " + count + activity.getString(R.string.talkback_global_unread_notitication_string)+ " ? " +
							 activity.getString(R.string.double_tap_to_open_content_desc));
				}
				if (item.visible && !HttpUtil.isBlank(PreferenceStore
						.getInstance().get(
								IntentExtras.authPassword))) {
					badgeText.setVisibility(count > 0 ? View.VISIBLE
							: View.GONE);
					badgeText.setText(count + "");
				} else if (!item.visible) {
					badgeText.setVisibility(count > 0 ? View.VISIBLE
							: View.GONE);
					badgeText.setText(count + "");
				}
			} else if (item.key.equals("Dashboard")) {
				if (item.badgeCount > 0) {
					if (item.visible && !HttpUtil.isBlank(PreferenceStore
							.getInstance().get(
									IntentExtras.authPassword))) {
						badgeText.setVisibility(View.VISIBLE);
						badgeText.setText(item.badgeCount + "");
					} else if (!item.visible) {
						badgeText.setVisibility(View.VISIBLE);
						badgeText.setText(item.badgeCount + "");
					}
					convertView.setContentDescription(item.name + " ? " + item.badgeCount + activity.getString(R.string.talkback_global_unread_notitication_string)+ " ? " +
							activity.getString(R.string.double_tap_to_open_content_desc));
				} else {
					badgeText.setVisibility(View.GONE);
				}

				// A NotificationCountTask starts each time this row is bound.
				new NotificationCountTask(item.key, activity).execute();
			} else {
				// Other modules show their stored badgeCount without the password check, and a
				// ModuleBadgeCountTask starts on each bind.
				if (item.badgeCount > 0) {
					badgeText.setVisibility(View.VISIBLE);
					badgeText.setText(item.badgeCount + "");
					convertView.setContentDescription(item.name + " ? " + item.badgeCount + activity.getString(R.string.talkback_global_unread_notitication_string)+ " ? " +
							activity.getString(R.string.double_tap_to_open_content_desc));
				} else {
					badgeText.setVisibility(View.GONE);
				}
				new ModuleBadgeCountTask(item.key, activity).execute();
			}
			 
		}
		return convertView;
		
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		
		if (childMap != null) {
			// A group with no list counts as 0 children.
			ArrayList al = (ArrayList) childMap.get(groupNames[groupPosition]);
			count = al == null ? 0 : al.size();
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// Reports 0 groups before setData, so getGroup is not asked for positions then.
		return groupNames == null ? 0 : groupNames.length;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The notification group gets a new empty FrameLayout on every call, so it shows no
		// header.
		if(((String) getGroup(groupPosition)).equals(SideBarActivity.notificationTitle)) {
			FrameLayout frameLayout = new FrameLayout(activity);
			convertView = frameLayout;
		} else {
			// A recycled FrameLayout from the notification group lacks the header views, so a new
			// header is inflated.
			if(convertView == null || convertView instanceof FrameLayout) {
				convertView = activity.getLayoutInflater().inflate(R.layout.explist_group_entry, null);
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, ThemeColors.getSidebarCategoryBackgroundColors(activity));
				gradient.setDither(true);
				gradient.setShape(GradientDrawable.RECTANGLE);
				convertView.setBackgroundDrawable(gradient);
			}
			
		
			ImageView iv = (ImageView)convertView.findViewById(R.id.groupIndicator);
			
		
			String groupName = (String) this.getGroup(groupPosition);
			
			// The default track header shows a blank name and no indicator.
			if(groupName.equals(SideBarActivity.notificationTitle) || groupName.equals(SideBarActivity.defaultTrack)) {
				iv.setVisibility(View.GONE);
				groupName = " ";
			} else {		
				TextView tv = (TextView) convertView.findViewById(R.id.groupTextIndicator);
				// Layouts that include a text indicator show "-" when expanded and "+" when
				// collapsed. Otherwise the image indicator is used.
				if(tv != null) {
					iv.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
					String sepChar = isExpanded? "-" : "+";
					tv.setTextColor(ThemeColors.getSidebarCategoryHeaderTextColor(activity));
					tv.setShadowLayer(0.1f, 0, 0, ThemeColors.getSidebarCategoryHeaderTextShadowColor(activity));
					tv.setText(sepChar);
				} else {
					iv.setVisibility(View.VISIBLE);
					if (isExpanded) { 
						iv.setBackgroundResource(R.drawable.group_indicator_expand); 
					} else { 
						iv.setBackgroundResource(R.drawable.group_indicator_collapse);
					}
				}
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.rowText1);
			tv.setTextColor(ThemeColors.getSidebarCategoryHeaderTextColor(activity));
			tv.setShadowLayer(0.1f, 0, 0, ThemeColors.getSidebarCategoryHeaderTextShadowColor(activity));
			tv.setText(groupName);
		}
		
		return convertView;
		
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change whenever setData replaces the data.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	

}
