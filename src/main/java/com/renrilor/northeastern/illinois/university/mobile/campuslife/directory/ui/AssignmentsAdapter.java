/*
 * Feeds the fragment's shared items list into a list view, one row per Assignment, showing its
 * label, a cleaned-up description and a due-date line. The adapter holds no data of its own:
 * getCount, getItem and getView read fragment.items on every call, so the fragment must call
 * notifyDataSetChanged after changing that list. A badge is hidden when the fragment's cache holds
 * an entry for the assignment's key. The arrow and the row click are removed when HideDetail is
 * "true". Each row carries its Assignment as its view tag for the click listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.Assignment;
import com.net.http.util.HttpUtil;

import java.net.URLDecoder;

class AssignmentsAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * Set on every bound row and its inner item view; cleared from the row again for items whose
     * details are hidden.
     */
    OnClickListener clickListener;

    OnLongClickListener longClickListener;

    final AssignmentsFragment fragment;

    public AssignmentsAdapter(final AssignmentsFragment fragment,
                              LayoutInflater inflater,
                              OnClickListener clickListener,
                              OnLongClickListener longClickListener) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows until the fragment fills it.
        return fragment.items == null ? 0 : fragment.items.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.items == null ? null : fragment.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift whenever the list is refilled or re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and wired here; recycled rows keep the views from an earlier
        // item and are reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_list_item_courses_details,
                    null);
            convertView.setOnClickListener(clickListener);
        }

        Assignment item = (Assignment) fragment.items.get(position);

        ImageView nav = (ImageView) convertView.findViewById(R.id.arrow);
        // Set again on every bind because a recycled row may still hold the null listener left by
        // a hidden-detail item, which would make a normal item unclickable.
        convertView.setOnClickListener(clickListener);
        convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(clickListener);
        final String hideDetail = item.getString("HideDetail");
        // Shown first for the same recycling reason, then hidden only when HideDetail is "true" in
        // any letter case, e.g. "TRUE"; a blank or other value keeps the arrow.
        nav.setVisibility(View.VISIBLE);
        if(!HttpUtil.isBlank(hideDetail) && hideDetail.equalsIgnoreCase("true") ) {
            nav.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.list_read_image_id);
        if (textView != null) {
            Resources res = fragment.getResources();
            // The badge shape is tinted with SRC_IN, so the shape's outline keeps its alpha and
            // takes the theme's badge colour.
            Drawable drawable = res.getDrawable(R.drawable.count_shape);
            drawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(fragment.getActivity()),
                    PorterDuff.Mode.SRC_IN);
            textView.setBackgroundDrawable(drawable);

            textView.setShadowLayer(.1f, 0, 0, ThemeColors.getModuleIconShadowColor(fragment.getActivity()));
        }

        String key = item.getString(IntentExtras.assignmentKey);

        // key is reused: it first holds the item's key and then the cached value found under it,
        // so it ends blank when the item has no key or the cache has no entry, and the badge stays
        // visible.
        if (!HttpUtil.isBlank(key)) {
            key = (String) AssignmentsFragment.loadCache(fragment.getActivity()).get(key);
        }
        // a cached entry for this assignment hides the badge
        if (!HttpUtil.isBlank(key)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        String title = item.getLabel();
        if (!HttpUtil.isBlank(title)) {
            textView = (TextView) convertView
                    .findViewById(R.id.courses_list_item_text1_id);
            textView.setText(title);
        }
        String text2 = item.getDescription();
        if (!HttpUtil.isBlank(text2)) {
            try {
                // Turns %xx sequences and '+' into their characters; a malformed sequence throws,
                // and the text is kept undecoded.
                text2 = URLDecoder.decode(text2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every occurrence of the folder and attachment key strings from resources is replaced
            // with its display string, since String.replace swaps all matches.
            try {
                String att = fragment.getActivity().getString(R.string.folder_key_string);
                String files = fragment.getActivity().getString(R.string.attachments_key_string);
                if (text2.indexOf(att) > -1) {
                    text2 = text2.replace(att,
                            fragment.getActivity().getString(
                                    R.string.folder_string));
                }
                if (text2.indexOf(files) > -1) {
                    text2 = text2.replace(files,
                            fragment.getActivity().getString(R.string.attachments_string));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Bold tags become grey font tags before Html.fromHtml, so emphasised parts show
                // grey instead of bold; if parsing fails the line is cleared.
                text2 = text2.replace("<strong>", "<font color=\"#939393\">");
                text2 = text2.replace("</strong>", "</font>");
                textView = (TextView) convertView.findViewById(R.id.courses_list_item_text2_id);
                textView.setText(Html.fromHtml(text2));
            } catch (Exception ee) {
                ((TextView) convertView.findViewById(R.id.courses_list_item_text2_id)).setText("");
            }
        } else {
            ((TextView) convertView.findViewById(R.id.courses_list_item_text2_id)).setText("");
        }

        String endDate = item.getString("DueDate");

        // The literal text "null" is treated the same as a missing due date.
        if (!HttpUtil.isBlank(endDate) && !endDate.equals("null")) {
            long millis = CoursesDetailScreen.parseDateOrZero(endDate);

            // A result of zero or less counts as unparseable and leaves the date line empty.
            if (millis > 0) {
                final String endKey = fragment.getActivity().getString(R.string.due_string) + ":";
                // The line is the due label, a colon, a space and the time formatted with the
                // month, day, year, 12-hour time, AM/PM marker and zone.
                endDate = endKey + " " + EventListTask.formatDate("MMM dd, yyyy hh:mm aa zz", millis);
            } else {
                endDate = "";
            }
        } else {
            endDate = "";
        }

        textView = (TextView) convertView
                .findViewById(R.id.courses_list_item_text3_id);
        // Forced visible on every bind so an empty string simply shows a blank line.
        textView.setVisibility(View.VISIBLE);
        textView.setText(endDate);

        // The click listeners find the Assignment through this tag.
        convertView.setTag(item);

        return convertView;
    }

}
