/*
 * Fills list rows from the fragment's discussions list of FeedEntry items, showing each entry's
 * best description, a date label and, optionally, an image loaded through the fragment's
 * directoryListener. The day boundaries behind the Today and Yesterday labels are computed once,
 * in the constructor, so the labels are relative to when the adapter was created, not to when a
 * row is drawn. Count and item lookups read the fragment's list directly, so the fragment owns the
 * data and must call notifyDataSetChanged after changing it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Calendar;

/**
 * Adapter used by the ListView to fill in rows for a DiscussionsFragment. See
 * the layout file widget_list_item_courses_details.xml for the layout of a
 * row in the list view.
 */
class CoursesAdapter extends BaseAdapter {

	final DiscussionsFragment fragment;
	LayoutInflater inflater;
	View.OnClickListener clickListener;
	View.OnLongClickListener longClickListener;
    /**
     * Day bounds in epoch milliseconds, all set by initDateBounds. now is the construction time
     * and also serves as the upper bound for Today.
     */
    long yesterdayMillis;
    long yesterdayStart;
    long yesterdayEnd=0;
    long todayStart;
    long now;
	
	public CoursesAdapter(DiscussionsFragment fragment, LayoutInflater inflater,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener ) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
        initDateBounds();
	}

    /**
     * A time that is later than construction falls through to the date format, even on the same
     * day. For example, with the adapter built at 10:00, an entry stamped 11:00 today is shown as
     * M/d/yy.
     */
    private String formatDate(long date){
        String str;
        if(date >= todayStart && date <= now){
            str = "Today";
        }else if(date >= yesterdayStart && date <= yesterdayEnd){
            str = "Yesterday";
        }else{
            str= DateFormatter.format("M/d/yy", date);
        }

        return str;
    }

    /**
     * HOUR with AM_PM is the 12-hour field, so HOUR 0 AM with MINUTE 0 is midnight. HOUR 11 PM is
     * 23:59:59.000.
     */
    private void initDateBounds(){
        Calendar mCal = Calendar.getInstance();
        now = mCal.getTimeInMillis();

        //determine today start
        mCal.set(Calendar.HOUR, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        mCal.set(Calendar.AM_PM, Calendar.AM);

        todayStart = mCal.getTimeInMillis();

        // Stepping back a fixed 86,400,000 ms (24 hours) from now lands in the previous calendar
        // day, which is then truncated to its midnight.
        yesterdayMillis  = now - 86400000L;

        mCal.setTimeInMillis(yesterdayMillis);
        mCal.set(Calendar.HOUR, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        mCal.set(Calendar.AM_PM, Calendar.AM);

        yesterdayStart = mCal.getTimeInMillis();

        // The calendar still holds yesterday's date, so these fields move it to 23:59:59.000 of
        // that same day.
        mCal.set(Calendar.HOUR, 11);
        mCal.set(Calendar.MINUTE, 59);
        mCal.set(Calendar.SECOND, 59);
        mCal.set(Calendar.MILLISECOND, 0);
        mCal.set(Calendar.AM_PM, Calendar.PM);

        yesterdayEnd = mCal.getTimeInMillis();
    }
	
	/**
	 * Both the count and the item lookup treat a null discussions list as empty.
	 */
	public int getCount() {
		return fragment.discussions == null ? 0 : fragment.discussions.size();
	}

	public Object getItem(int position) {
		return fragment.discussions == null ? null : fragment.discussions.get(position);
	}

	/**
	 * Ids equal positions, so an id refers to a different entry once the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView still carries the previous entry's text, so the fields are rebound on
	 * every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.widget_list_item_courses_details, null);
            convertView.setOnClickListener(clickListener);
		}

        // Unlike getItem, this has no null check. That is safe only because getCount reports 0
        // rows when the list is null.
        FeedEntry item = (FeedEntry) fragment.discussions.get(position);
        convertView.setOnClickListener(clickListener);
        convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(clickListener);
        // The unread marker is hidden when the layout has one. A layout without that id yields
        // null and is skipped.
        TextView unread = (TextView)convertView.findViewById(R.id.list_read_image_id);
		if(unread !=null)
			unread.setVisibility(View.GONE);


        TextView text1 = (TextView) convertView.findViewById(R.id.courses_list_item_text1_id);
        text1.setText(item.getBestDescription());

        long bestDate = item.getBestDate();

        TextView text2 = (TextView) convertView.findViewById(R.id.courses_list_item_text2_id);
        // A best date of 0 means the entry has no date, so the label is blanked instead of being
        // formatted as the epoch.
        if(bestDate == 0){
            text2.setText("");
        }else{
            text2.setText(formatDate(bestDate));
        }
        
        if ( fragment.showAvatar ) {
        	ImageView image = (ImageView) convertView.findViewById(R.id.list_image_id);
        	image.setVisibility(View.VISIBLE);

            // A non-blank image field that starts with http wins. Otherwise an enclosure whose
            // type contains "image", for example image/jpeg, supplies the URL.
            if(! HttpUtil.isBlank(item.getString("image")) && item.getString("image").startsWith("http")){
                fragment.directoryListener.loadImage(item.getString("image"),image);
            }
            else if(! HttpUtil.isBlank(item.getEnclosureUrl()) && ! HttpUtil.isBlank(item.getEnclosureType()) && item.getEnclosureType().indexOf("image") >= 0){
                fragment.directoryListener.loadImage(item.getEnclosureUrl(),image);
            }
             
        }

		// The row is tagged with its FeedEntry, which DiscussionsClickListener reads back from the
		// parent of the tapped item.
		convertView.setTag(item);
		
		return convertView;
	}

	
}
