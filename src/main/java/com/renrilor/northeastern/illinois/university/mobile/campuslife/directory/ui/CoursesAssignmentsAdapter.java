/*
 * Binds assignment records to rows of a list on the assignments screen, with the screen acting as
 * the click listener for each row. Each row shows the label, a cleaned-up HTML description and a
 * formatted due date. A badge is shown only when the assignment's course cannot be found in the
 * screen's course map. The Assignment itself is stored as the row's tag so click handling can read
 * it back.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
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

/**
 * Displays a list of course assignments.
 *
 */
class CoursesAssignmentsAdapter extends BaseAdapter {
    private Assignment[] items;
    private CoursesAssignmentsScreen screen;
    /**
     * Captured from the first inflated row only and never reset afterwards.
     */
    private Drawable backgroundDrawable;

    public CoursesAssignmentsAdapter(CoursesAssignmentsScreen screen,  Assignment[] items) {
        this.screen = screen;
        this.items = items;
    }

    public int getCount() {
        // A null array is treated as an empty list.
        return items == null ? 0 : items.length;
    }

    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep state from their last binding, so every listener, visibility and text is
     * set again on each call instead of only on inflation.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            v = screen.getLayoutInflater().inflate(R.layout.widget_list_item_courses_details, null);

            v.setOnClickListener(screen);

            if (backgroundDrawable == null) {
                backgroundDrawable = v.getBackground();
            }
        } else {
            v = convertView;
        }

        // get arrow element
        ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
        arrow.setVisibility(View.VISIBLE);
        // Set again on every bind because a recycled row may have had its listener cleared by the
        // HideDetail branch.
        v.setOnClickListener(screen);
        v.findViewById(R.id.list_item_fragment_id).setOnClickListener(screen);

        // modify view and data according to the data set.
        final Assignment data = items[position];

        String hideDetail = data.getString("HideDetail");
        // Matches "true" in any case; the inner fragment view keeps its click listener even when
        // the row's listener is removed.
        if (!HttpUtil.isBlank(hideDetail) && hideDetail.equalsIgnoreCase("true")) {
            arrow.setVisibility(View.GONE);
            // no details to open, so clear the click listener
            v.setOnClickListener(null);
        }

        TextView headerLabel = (TextView) v.findViewById(R.id.list_read_image_id);
        if (headerLabel != null) {
            // The badge drawable is loaded fresh on each bind before it is tinted.
            Drawable shape = screen.getResources().getDrawable(R.drawable.count_shape);

            // tint the badge with the current theme color
            shape.setColorFilter(ThemeColors.getBadgeBackgroundColor(screen), PorterDuff.Mode.SRC_IN);

            headerLabel.setBackgroundDrawable(shape);
            headerLabel.setShadowLayer(0.1f, 0, 0, ThemeColors.getModuleIconShadowColor(screen));
        }


        String assignmentID = data.getString(IntentExtras.assignmentKey);
        // Starts as the assignment id so that a blank id leaves courseID blank and the badge
        // shows.
        String courseID = assignmentID;
        if (!HttpUtil.isBlank(assignmentID)) {
            courseID = (String) CoursesAssignmentsScreen.getCourseMap(screen).get(assignmentID);
        }
        // A course found in the map hides the badge; a missing or blank mapping shows it.
        if (!HttpUtil.isBlank(courseID)) {
            headerLabel.setVisibility(View.GONE);
        } else {
            headerLabel.setVisibility(View.VISIBLE);
        }

        String value = data.getLabel();
        ((TextView) v.findViewById(R.id.courses_list_item_text1_id)).setText("");

        if (!HttpUtil.isBlank(value)) {
            ((TextView) v.findViewById(R.id.courses_list_item_text1_id)).setText(value);
        }

        value = data.getDescription();
        ((TextView) v.findViewById(R.id.courses_list_item_text2_id)).setText("");

        if (!HttpUtil.isBlank(value)) {
            try {
                // The single-argument decode uses the platform default charset; a decoding failure
                // leaves the raw text in place.
                value = URLDecoder.decode(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // update localized value to folder and attachments string.
                String key = screen.getString(R.string.folder_key_string);
                String attachmentsKey = screen.getString(R.string.attachments_key_string);
                // Placeholder keys in the description are swapped for their localized strings, for
                // example the folder key becomes the folder_string text.
                if (value.indexOf(key) > -1) {
                    value = value.replace(key, screen.getString(R.string.folder_string));
                }
                if (value.indexOf(attachmentsKey) > -1) {
                    value = value.replace(attachmentsKey, screen.getString(R.string.attachments_string));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Bold tags are turned into grey font tags before Html.fromHtml, so bold text
                // shows in grey instead.
                value = value.replace("<strong>", "<font color=\"#939393\">");
                value = value.replace("</strong>", "</font>");
                ((TextView) v.findViewById(R.id.courses_list_item_text2_id)).setText(Html.fromHtml(value));
            } catch (Exception e) {
                ((TextView) v.findViewById(R.id.courses_list_item_text2_id)).setText("");
            }
        }

        value = data.getString("DueDate");
        String dueDate = "";
        // The server can send the literal text "null", which is treated like a missing value.
        if(value != null && !value.equals("null"))
        {
            long temp = CoursesDetailScreen.parseDateOrZero(value);
            // A date that fails to parse gives zero, leaving the due line empty while the view
            // stays visible.
            if(temp > 0)
                dueDate = screen.getString(R.string.due_string)+": "+ EventListTask.formatDate("MMM dd, yyyy hh:mm aa zz", temp);
        }

        ((TextView)v.findViewById(R.id.courses_list_item_text3_id)).setVisibility(View.VISIBLE);
        ((TextView)v.findViewById(R.id.courses_list_item_text3_id)).setText(dueDate);

        // The click handler on the screen reads the Assignment back from this tag.
        v.setTag(data);

        return v;
    }

}
