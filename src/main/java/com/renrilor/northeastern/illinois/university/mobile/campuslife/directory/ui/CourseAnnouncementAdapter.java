package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * The base adapter class to populate the list view for announcements
 * per course.
 */
class CourseAnnouncementAdapter extends BaseAdapter {

    /** For showing announcements of each course */
    private FeedEntry[] items;

    private CoursesAnnouncementsScreen screen;

    /**
     * Constructor.
     * 
     * @param screen
     *            the context screen.
     * @param items
     *            the list of announcements for each course.
     */
    public CourseAnnouncementAdapter (CoursesAnnouncementsScreen screen, FeedEntry[] items) {
        this.screen = screen;
        this.items = items;
    }

    /**
     * Tests if the announcement has more details to be shown, or if it can be displayed in the
     * list.
     * 
     * @param entry
     *            the {@link FeedEntry} holding the announcement.
     * @param position
     *            the position in list associated with the <code>FeedEntry</code>.
     * @return {@code true} if the announcement has more details.
     */
    private boolean hasDetails (FeedEntry entry, int position) {
        // if either link or description present then there are more details
        if (!HttpUtil.isBlank (entry.getLink ())
            || !HttpUtil.isBlank (entry.getBestDescription ())) {
            return true;
        }
        return false;
    }

    @Override
    public int getCount () {

        // A null items array is treated as an empty list.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem (int position) {

        return items == null ? null : items[position];
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    /**
     * Holds the background of the first row inflated by this adapter.
     */
    private Drawable defaultBackground;

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = screen.getLayoutInflater ().inflate (
                R.layout.widget_list_item_courses_details, null);
            // A new row gets the screen as its click listener.
            convertView.setOnClickListener (screen);
            if (defaultBackground == null)
                defaultBackground = convertView.getBackground ();
        }

        FeedEntry entry = items[position];
        

        ImageView img = (ImageView) convertView.findViewById (R.id.arrow);
        // initially make this visible as we remove it
        // later as required.
        img.setVisibility (View.VISIBLE);
        // The listener is set again on every bind, because rows without details clear it and rows
        // are recycled.
        convertView.setOnClickListener (screen);
        convertView.findViewById (R.id.list_item_fragment_id).setOnClickListener (screen);
                       
        // remove arrow view
        if (!hasDetails (entry, position)) {
            // Rows with neither a link nor a description show no arrow and ignore clicks.
            img.setVisibility (View.GONE);
            convertView.setOnClickListener (null);
            convertView.findViewById (R.id.list_item_fragment_id).setOnClickListener (null);
        }             

        TextView readTv = (TextView) convertView.findViewById (R.id.list_read_image_id);     
        if (readTv != null){
            // A count_shape drawable is loaded on every bind and tinted with the theme's accent
            // color.
            Drawable dr = screen.getResources ().getDrawable (R.drawable.count_shape);
            dr.setColorFilter (ThemeColors.getAccentColor (screen), PorterDuff.Mode.SRC_IN);
            readTv.setBackgroundDrawable (dr);
            readTv.setShadowLayer (0.1f, 0f, 0f,  ThemeColors.getShadowColor(screen));
        }
        
        TextView tv = (TextView) convertView
            .findViewById (R.id.courses_list_item_text1_id);
        // The description is rendered as HTML.
        tv.setText (Html.fromHtml (entry.getBestDescription ()));

        // hide the badge when the screen's filter cache has a value for this entry's key
        String key = entry.getString (IntentExtras.uniqueKey);
        // With a blank key, cachedValue is that blank key, so the badge shows. With a key, the
        // badge is hidden only when the screen's filter cache holds a non-blank value for it.
        String cachedValue = !HttpUtil.isBlank (key)
            ? (String) CoursesAnnouncementsScreen.getCachedFilter(screen).get (key) : key;
        if (!HttpUtil.isBlank(cachedValue)) {
            readTv.setVisibility (View.GONE);
        }
        else {
            readTv.setVisibility (View.VISIBLE);
        }

        long time = entry.getBestDate ();
        // A best date of 0 means none is known, so pubDate is parsed instead. If that also gives
        // 0, the date text is left empty.
        if (time == 0) {
            String date = entry.getString ("pubDate");
            time = AbstractScreen.parseTimestamp (date);
        }


        tv = (TextView) convertView
            .findViewById (R.id.courses_list_item_text2_id);
        // The date has no padding and a two-digit year, so a day early in a month shows as
        // "3/5/24".
        tv.setText (time == 0 ? "" : DateFormatter.format ("M/d/yy",
            time));
        // The entry is stored as the default tag and the position under R.id.INDEX, for the
        // screen's click handler.
        convertView.setTag (entry);
        convertView.setTag (R.id.INDEX, position);
        return convertView;
    }

}
