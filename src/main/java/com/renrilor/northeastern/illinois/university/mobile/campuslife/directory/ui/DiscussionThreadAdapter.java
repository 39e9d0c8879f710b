/*
 * Backs a list of discussion posts held by the owning fragment. getCount and getItem read
 * fragment.discussions directly, and getView fills a recycled row with the post's date text, a
 * formatted creation time and, when the fragment asks for avatars, an image loaded through the
 * fragment's image callback. The click and long-click handlers passed in at construction are
 * attached to each row, and each row is tagged with its Discussion so the listeners can read it
 * back. The constructor also takes a one-time snapshot of day boundaries from the device clock.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.Discussion;
import com.net.http.util.HttpUtil;

import java.util.Calendar;

class DiscussionThreadAdapter extends BaseAdapter {
    final ThreadDiscussionFragment fragment;
    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;
    LayoutInflater inflater;
    /**
     * Millisecond timestamps set once by initDateRanges during construction; nothing recomputes
     * them, so an adapter kept past midnight still holds the earlier day's values.
     */
    long todayStart, yesterdayStart, yesterday, now;
    /**
     * Set by initDateRanges to 11:59:59 PM of the calendar day that lies 24 hours before
     * construction time.
     */
    long todayEnd = 0;

    public DiscussionThreadAdapter(ThreadDiscussionFragment f, LayoutInflater inflater, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.fragment = f;
        this.inflater = inflater;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Runs only here, so the time fields reflect the moment the adapter was built.
        initDateRanges();
    }

    /**
     * HOUR is the 12-hour field used with AM_PM, so HOUR 0 plus AM is 12 AM. MINUTE is 0, so at
     * 3:45 PM todayStart becomes 12:00:00.000 AM of the same day.
     */
    private void initDateRanges() {
        Calendar cal = Calendar.getInstance();

        // Taken before any field is cleared, so now keeps the current time of day.
        now = cal.getTimeInMillis();

        //midnight
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

        todayStart = cal.getTimeInMillis();

        //one day earlier
        yesterday = now - 86400000L;
        // yesterday is exactly 86,400,000 ms (24 hours) before now, and its 12:00 AM becomes
        // yesterdayStart.
        cal.setTimeInMillis(yesterday);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

        yesterdayStart = cal.getTimeInMillis();

        //11:59:59 PM of that same day
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.PM);

        todayEnd = cal.getTimeInMillis();
    }

    /**
     * Reads the fragment's list on every call; a null list counts as zero rows.
     */
    public int getCount() {
        return (fragment.discussions == null ? 0 : fragment.discussions.size());
    }

    public Object getItem(int position) {
        return (fragment.discussions == null ? null : fragment.discussions.get(position));
    }

    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the position and not the post if
        // the list changes order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated only when there is no view to recycle; a recycled view keeps its
        // old contents, which is why the steps below reset visibility and the image each time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_list_item_courses_details, null);

            convertView.setOnClickListener(clickListener);
        }

        // Unlike getCount this has no null check; the list widget asks only for positions below
        // getCount, so a null list yields no calls here.
        Discussion discussion = (Discussion) fragment.discussions.get(position);

        convertView.setOnClickListener(clickListener);
		
	       

        // The inner item view gets its own handlers; ThreadClickListener reads the Discussion from
        // the tag of this view's parent, which is set at the end of this method.
        convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(clickListener);
        convertView.findViewById(R.id.list_item_fragment_id).setOnLongClickListener(longClickListener);

        // The null check lets layouts without a read marker pass; where it exists it is always
        // hidden.
        TextView text = (TextView) convertView.findViewById(R.id.list_read_image_id);
        if (text != null) {
            text.setVisibility(View.GONE);
        }

        text = (TextView) convertView.findViewById(R.id.courses_list_item_text1_id);

        text.setText(discussion.getDate());
        text = (TextView) convertView.findViewById(R.id.courses_list_item_text2_id);
        long created = discussion.getCreated();
        // A created value of 0 means no timestamp and leaves the line blank; otherwise it shows
        // month, day, a 12-hour time with AM or PM and the time-zone name.
        text.setText(created == 0 ? "" : DateFormatter.formatDate("MMM dd, hh:mm a zzz", created));
        if (fragment.showAvatar) {

            ImageView image = (ImageView) convertView.findViewById(R.id.list_image_id);
            image.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row does not show the previous post's picture while the
            // new one loads.
            image.setImageDrawable(null);
            // An "image" value starting with http wins; otherwise the enclosure URL is used only
            // when both it and its type are present and the type contains "image". If neither
            // matches, the image view stays visible but empty.
            if (!HttpUtil.isBlank(discussion.getString("image")) && discussion.getString("image").startsWith("http"))
                fragment.imageCallback.loadImage(discussion.getString("image"), image);
            else if (!HttpUtil.isBlank(discussion.getEnclosureUrl()) && !HttpUtil.isBlank(discussion.getEnclosureType()))
                if (discussion.getEnclosureType().indexOf("image") >= 0)
                    fragment.imageCallback.loadImage(discussion.getEnclosureUrl(), image);
        }
        // Tagging the row lets the click listeners recover the Discussion from the view.
        convertView.setTag(discussion);

        return convertView;
    }

    public boolean isEmpty() {
        // Always reports non-empty, whatever getCount returns.
        return false;
    }

}
