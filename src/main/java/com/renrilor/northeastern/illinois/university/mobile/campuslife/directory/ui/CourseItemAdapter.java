/*
 * List adapter that draws the owning discussions fragment's discussions list as rows. It reads
 * that list on every call, so the fragment only has to change the list and notify the adapter.
 * Each row shows the item's date text and its formatted creation time. When the fragment enables
 * avatars, the row also shows an image loaded through the fragment's image callback. Rows are
 * reused through convertView and tagged with their Discussion so click handlers can recover the
 * item.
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

class CourseItemAdapter extends BaseAdapter {

    final ThreadedDiscussionsFragment fragment;

    long lastRefreshTime = 0;

    LayoutInflater inflater = null;
    View.OnClickListener clickListener = null;
    View.OnLongClickListener longClickListener = null;

    public CourseItemAdapter(ThreadedDiscussionsFragment owner, LayoutInflater inflater, View.OnClickListener clickListener, View.OnLongClickListener longClickListener){
        super();
        fragment=owner;
        this.inflater = inflater;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return fragment.discussions == null ? 0 : fragment.discussions.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.discussions == null ? null : fragment.discussions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a reused convertView already holds the layout.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.widget_list_item_courses_details, null);
            convertView.setOnClickListener(clickListener);
        }


        // Unlike getCount, this assumes the list is non-null, which holds whenever getCount
        // returned more than zero.
        final Discussion item = (Discussion) fragment.discussions.get(position);
        // Listeners are set again on every bind, so reused rows and their inner item view carry
        // the current click listener.
        convertView.setOnClickListener(clickListener);
        convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(clickListener);

        TextView imageView = (TextView) convertView.findViewById(R.id.list_read_image_id);
        if(null != imageView) {
            // the read status is not shown per item
            imageView.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.courses_list_item_text1_id);

        titleView.setText(item.getDate());

        long postTime = item.getCreated();

        TextView subtitle2View = (TextView) convertView.findViewById(R.id.courses_list_item_text2_id);
        // a zero time shows no date
        subtitle2View.setText(postTime == 0 ? "" :
                DateFormatter.formatDate("MMM dd, hh:mm a zzz", postTime));

        // images are shown only when the fragment is set to show them
        if(fragment.showAvatar) {
            // The image view is shown and emptied first, so a reused row does not keep the
            // previous item's picture while the new one loads.
            ImageView picView = (ImageView) convertView.findViewById(R.id.list_image_id);
            picView.setVisibility(View.VISIBLE);
            picView.setImageDrawable(null);

            // try the item's image attribute first, if there is one:
            if (!HttpUtil.isBlank(item.getAttribute("image")) && item.getAttribute("image").startsWith("http")) {
                // Reached only for a non-blank image attribute that starts with http. Any other
                // value, such as a relative path, falls through to the enclosure branch below.
                fragment.imageCallback.loadImage(item.getAttribute("image"), picView);
            }
            // if nothing there, try an image enclosure:
            else if (!HttpUtil.isBlank(item.getEnclosureUrl())) {
                // An enclosure is used only if its type contains image anywhere, such as
                // image/png. Other types, such as audio, leave the view empty.
                if (!HttpUtil.isBlank(item.getEnclosureType()) && item.getEnclosureType().indexOf("image") >= 0) {
                    fragment.imageCallback.loadImage(item.getEnclosureUrl(), picView);
                }
            }
        }

        // The tag lets click handlers read the Discussion back from the tapped row view.
        convertView.setTag(item);

        return convertView;
    }

}
